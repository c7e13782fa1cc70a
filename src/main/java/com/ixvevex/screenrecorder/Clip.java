/*
 * Holds a recording's path, file and duration, and orders clips by the number parsed from
 * characters 2 to 14 of the file name, returning -1 when parsing fails.
 */
package com.ixvevex.screenrecorder;

import java.io.File;

public class Clip implements Comparable<Clip> {
	public String path;
	public File file;
	public Long duration;

	public Clip() {
	}

	public Clip(String path) {
		this.path = path;
	}

	@Override
	public int compareTo(Clip clip) {
		int result = -1;
		try {
			final Long date1 = Long
					.valueOf(this.file.getName().substring(2, 15));
			final Long date2 = Long.valueOf(clip.file.getName().substring(2,
					15));
			result = date1 >= date2 ? date2.equals(date1) ? 0 : 1 : -1;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
