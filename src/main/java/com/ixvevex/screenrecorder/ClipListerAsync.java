package com.ixvevex.screenrecorder;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Lists the clips in one directory on a background thread, newest first, and hands them to the
 * listener on the UI thread.
 */
public class ClipListerAsync extends AsyncTask<File, Void, List<Clip>> {
	String tag = getClass().getName();
	private AsyncTaskCompleteListener<Void> listener;

	public ClipListerAsync(Context cxt, AsyncTaskCompleteListener<Void> listener) {
		this.listener = listener;
	}

	protected void onPreExecute() {
		listener.onTaskStart(null);
	}

	/*
	 * class to hold file with timestamp. will be used to sort files.
	 */
	class Pair implements Comparable {
		public File f;
		public long t;

		public Pair(File file) {
			f = file;
			t = file.lastModified();
		}

		/**
		 * Orders by modification time, so with Collections.reverseOrder() in doInBackground the
		 * newest file comes first. Equal times return 0, and the stable sort keeps their listing
		 * order.
		 */
		public int compareTo(Object o) {
			long u = ((Pair) o).t;
			return t < u ? -1 : t == u ? 0 : 1;
		}
	}

	protected List<Clip> doInBackground(File... path) {
		List<Clip> lst = new ArrayList<Clip>();
		File recording_path = path[0];

		File[] allFilesInDir = recording_path.listFiles();
		// A folder that does not exist yet or cannot be read lists as empty.
		if (allFilesInDir == null) {
			allFilesInDir = new File[0];
		}

		// Each file's timestamp is read once here, not on every comparison during the sort.
		Pair[] pairs = new Pair[allFilesInDir.length];

		// 1-fill the pair array with each file and its date
		for (int i = 0; i < allFilesInDir.length; i++) {
			pairs[i] = new Pair(allFilesInDir[i]);
		}
		// 2- sort the pair array with date deascending
		Arrays.sort(pairs, Collections.reverseOrder());

		// 3- overwrite the "files[]" with the wanted order
		for (int i = 0; i < allFilesInDir.length; i++) {
			allFilesInDir[i] = pairs[i].f;
		}

		AppHelper.Log(tag, "Total " + allFilesInDir.length + " files/folders in the " + path[0]);

		// Only supported files become clips, so folders and other file types are counted in the
		// logged total but never listed.
		for (File f : allFilesInDir) {
			// Check if file type is supported by app else dont break the app
			if (isFileSupported(f.getAbsolutePath())) {
				Clip clip = new Clip();
				clip.duration = AppHelper.getDuration(f, 0L);
				clip.file = f;
				clip.path = f.getAbsolutePath();
				AppHelper.Log(tag, "Clip " + clip.path);
				lst.add(clip);
			}
		}
		return lst;
	}

	protected void onPostExecute(List<Clip> clips) {
		AppHelper.Log(tag, "Passing  " + clips.size() + " clips to adapter");
		listener.onTaskComplete(clips);
	}

	private boolean isFileSupported(String path) {
		AppHelper.Log(tag, "Checking if file supported: " + path);
		Boolean ret = false;
		// Add here more formats if you need to support
		String[] recordingFormats = { "MP4" };
		for (String format : recordingFormats) {
			// The path is upper-cased before matching, so "clip.mp4" and "CLIP.MP4" both pass.
			// Locale.ENGLISH keeps the result the same whatever the device language.
			if (path.toUpperCase(Locale.ENGLISH).endsWith(format)) {
				ret = true;
				break;
			}
		}
		return ret;
	}
}
