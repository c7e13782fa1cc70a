/*
 * Removes the ffmpeg and screenrecorder binaries from /system/bin through a root shell. clean
 * queues four commands in one su session: remount /system writable, delete each binary, then
 * remount read-only. Results go to the listener that the constructor stores statically. The shell
 * runs asynchronously, so clean returns before the files are gone.
 */
package com.ixvevex.screenrecorder.helper;

import android.os.AsyncTask;

import com.ixvevex.screenrecorder.AppHelper;
import com.ixvevex.screenrecorder.AppSettings;

import eu.chainfire.libsuperuser.Shell;

/*
 * Removes the FFmpeg and screenrecorder binaries from /system/bin
 */
public abstract class Cleaner extends AsyncTask<Void, Void, Void> {
	private static final String tag = "Cleaner";
	private static Shell.OnCommandResultListener mListener;

	public Cleaner(Shell.OnCommandResultListener listener) {
		mListener = listener;
	}

	@Override
	protected Void doInBackground(Void... voids) {
		clean();
		return null;
	}

	public static void clean() {
		AppHelper.Log(tag, "Cleaning-up ScreenRecorder files");

		String ffmpeg = AppSettings.FFMPEG_BINARY_NAME_IN_ASSETS;
		String screenrecorder = AppSettings.SCREENRECORDER_BINARY_NAME_IN_ASSETS;

		try {
			String mountSystemWritable = "/system/bin/mount -o remount,rw /system";
			String deleteFFMpeg = "rm /system/bin/" + ffmpeg;

			StringBuilder deleteScreenRecorder = new StringBuilder();
			deleteScreenRecorder.append("rm");
			deleteScreenRecorder.append(' ');
			deleteScreenRecorder.append("/system/bin/");
			deleteScreenRecorder.append(screenrecorder);
			String reMountSystemReadOnly = "/system/bin/mount -o remount,ro /system";
			// Unlike the mount commands, rm has no full path, so the root shell's PATH decides
			// which rm runs.
			String[] commands = new String[] { mountSystemWritable, deleteFFMpeg, deleteScreenRecorder.toString(), reMountSystemReadOnly };
			
			Shell.Builder sb = new Shell.Builder();
			Shell.Interactive s = sb.useSU().setWantSTDERR(true).setWatchdogTimeout(5).setMinimalLogging(true).open();
			s.addCommand(commands, 0, mListener);
			s.closeWhenIdle();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
