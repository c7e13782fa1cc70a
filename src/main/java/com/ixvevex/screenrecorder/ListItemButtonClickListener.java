package com.ixvevex.screenrecorder;

import android.view.View;

/*
 * Click listener for items
 */
public class ListItemButtonClickListener {
	/**
	 * Empty default. Override it to handle clicks on a row's views by position.
	 */
	public void onClick(int position, View v) {}
}
