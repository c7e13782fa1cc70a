/*
 * Looks up process ids by running ps once in the constructor and keeping the pid column of each
 * output line that contains the given name. The ids are kept as strings in the order ps printed
 * them, and are read back as a list or as one joined string.
 */
package com.ixvevex.screenrecorder.helper;

import com.ixvevex.screenrecorder.AppHelper;

import eu.chainfire.libsuperuser.Debug;
import eu.chainfire.libsuperuser.Shell;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ProcessIdFinder {
	private static final String tag = "ProcessIdFinder";
	/**
	 * Skips the first non-space column and captures the digits of the second, so a line starting
	 * "root 812 1" yields 812.
	 */
	private static final String PS_REGEX = "^\\S+\\s+([0-9]+).*$";
	private static Pattern psPattern = Pattern.compile(PS_REGEX);
	private ArrayList<String> pids;

	static {
		psPattern = Pattern.compile(PS_REGEX);
	}

	public ProcessIdFinder(String processName) {
		Debug.setSanityChecksEnabled(false);
		List<String> result = Shell.SH.run("ps");

		pids = new ArrayList<String>();
		AppHelper.Log(tag, "Checking for : " + processName);

		for (String line : result) {
			// This is a plain substring test, so longer names that contain processName also match.
			if (line.contains(processName)) {
				AppHelper.Log(tag, "Line contains processName " + processName);
				Matcher psMatcher = psPattern.matcher(line);

				try {
					if (psMatcher.find()) {
						String pid = psMatcher.group(1);
						AppHelper.Log(tag, "Found pid: " + pid);
						pids.add(pid);
					}else{
						AppHelper.Log(tag, "Matching in ps command failed!");
					}
				} catch (Exception e) {
					AppHelper.Log(tag, "Error with regex!");
					e.printStackTrace();
				}
			}
		}
	}

	public ArrayList<String> getPids() {

		return pids;
	}

	public String getPidsString() {
		StringBuilder sb = new StringBuilder();
		for (String s : pids) {
			sb.append(s);
			sb.append(" ");
		}
		return sb.toString();

	}

}
