/*
 * Callback contract with start and completion hooks, one of them taking a list of clips.
 */
package com.ixvevex.screenrecorder;

import java.util.List;

public interface AsyncTaskCompleteListener<T> {
	public void onTaskStart(T result);

	public void onTaskComplete(T result);

	public void onTaskComplete(List<Clip> result);
}
