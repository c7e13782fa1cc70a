/*
 * Installs the ffmpeg and screenrecorder binaries from the app's assets into /system/bin through a
 * root shell. extract skips all work only when both files already exist there and the
 * BINARIES_EXTRACTED setting is true. Otherwise it copies each asset to a temporary file. One su
 * session then remounts /system writable, cats each file into place, sets mode 777 on it and
 * remounts read-only. The context and listener are static and set by the constructor, so the
 * static extract needs an instance to have been built first.
 */
package com.ixvevex.screenrecorder.helper;

import android.content.Context;
import android.os.AsyncTask;

import com.ixvevex.screenrecorder.App;
import com.ixvevex.screenrecorder.AppHelper;
import com.ixvevex.screenrecorder.AppSettings;

import eu.chainfire.libsuperuser.Shell;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/*
 * FFmpeg and screenrecorder binaries are extracted from assets
 * and copied to /system/bin through a root shell.
 */
public abstract class BinaryExtractor extends AsyncTask<Void, Void, Void> {
	private static final String tag = "BinaryExtractor";
	/**
	 * Static, so the most recent constructor call decides which listener and context every later
	 * extract uses.
	 */
	private static Shell.OnCommandResultListener mListener;
	private static Context mContext;

	public BinaryExtractor(Context ctx, Shell.OnCommandResultListener listener) {
		mContext = ctx;
		mListener = listener;
	}

	@Override
	protected Void doInBackground(Void... voids) {
		extract();
		return null;
	}

	public static void extract() {
		String ffmpeg = AppSettings.FFMPEG_BINARY_NAME_IN_ASSETS;
		String screenrecorder = AppSettings.SCREENRECORDER_BINARY_NAME_IN_ASSETS;

		boolean isFFMpegExists = isExists(ffmpeg);
		boolean isScreenRecorderExists = isExists(screenrecorder);

		// If this flag was never set, the binaries are installed again even when both already
		// exist in /system/bin.
		boolean binariesExtractedBefore = App.getAppSettings().getSettingBoolean("BINARIES_EXTRACTED", false);
		boolean dontExtract = isFFMpegExists && isScreenRecorderExists && binariesExtractedBefore;

		if (!dontExtract) {

			try {
				// copy ffmpeg binary from assets to temporary path so we can cat it over to system/bin
				String ffmpegTempPath = AppHelper.getTemporaryBinaryExtractPath(ffmpeg);
				File ffmpegTargetFile = new File(ffmpegTempPath);
				InputStream ffmpegStream = mContext.getAssets().open(ffmpeg);
				moveAssetToTargetFile(ffmpegStream, ffmpegTargetFile);
				AppHelper.Log(tag, ffmpeg + " copied to " + ffmpegTargetFile.getAbsolutePath());

				// Copy screenrecorder binary from assets to temporary path
				String screenrecorderTempPath = AppHelper.getTemporaryBinaryExtractPath(screenrecorder);
				File screenrecorderTargetFile = new File(screenrecorderTempPath);
				InputStream screenrecorderStream = mContext.getAssets().open(screenrecorder);
				moveAssetToTargetFile(screenrecorderStream, screenrecorderTargetFile);
				AppHelper.Log(tag, screenrecorder + " copied to " + screenrecorderTargetFile.getAbsolutePath());

				// Copy binaries to system
				{
					String mountSystemWritable = "/system/bin/mount -o remount,rw /system";
					String catFFMpeg = "/system/bin/cat " + ffmpegTargetFile.getAbsolutePath() + " > /system/bin/" + ffmpeg;
					StringBuilder chmodFFMpeg = new StringBuilder();
					chmodFFMpeg.append("/system/bin/chmod 777 /system/bin/");
					chmodFFMpeg.append(ffmpeg);

					StringBuilder copyScreenRecorder = new StringBuilder();
					copyScreenRecorder.append("/system/bin/cat");
					copyScreenRecorder.append(' ');
					copyScreenRecorder.append(screenrecorderTargetFile.getAbsolutePath());
					copyScreenRecorder.append(' ');
					copyScreenRecorder.append('>');
					copyScreenRecorder.append(' ');
					copyScreenRecorder.append("/system/bin/");
					copyScreenRecorder.append(screenrecorder);

					StringBuilder chmodScreenRecorder = new StringBuilder();
					chmodScreenRecorder.append("/system/bin/chmod 777 /system/bin/");
					chmodScreenRecorder.append(screenrecorder);

					String reMountSystemReadOnly = "/system/bin/mount -o remount,ro /system";
					// The order matters: /system must be writable before the cat and chmod
					// commands, and the last command restores read-only.
					String[] commands = new String[] { mountSystemWritable, catFFMpeg, chmodFFMpeg.toString(), copyScreenRecorder.toString(), chmodScreenRecorder.toString(), reMountSystemReadOnly };

					Shell.Builder sb = new Shell.Builder();
					// The session has a five-second watchdog timeout. The whole array is queued
					// under code 0, so the listener receives a single callback for the batch.
					Shell.Interactive s = sb.useSU().setWantSTDERR(true).setWatchdogTimeout(5).setMinimalLogging(true).open();
					s.addCommand(commands, 0, mListener);
					// The commands run asynchronously, so extract can return before the binaries
					// are in place. closeWhenIdle closes the shell only after the queue finishes.
					s.closeWhenIdle();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	private static boolean isExists(String binName) {
		// Only the file's existence is checked, not its content or mode, so any file at that path
		// counts as installed.
		boolean isExists = RootHelpers.isFileExists("/system/bin/" + binName);
		if (isExists) {
			AppHelper.Log(tag, binName + " already in /system/bin/ no need to extract");
		} else {
			AppHelper.Log(tag, binName + " not found in /system/bin/ need to extract");
		}
		return isExists;

	}

	/**
	 * Copies in 1024-byte chunks until read() returns a negative count. An existing file at the
	 * target is overwritten. Both streams are closed, also when the copy throws.
	 */
	private static void moveAssetToTargetFile(InputStream ins, File binFile) throws IOException {
		AppHelper.Log(tag, "Extracting to temp path " + binFile.getAbsolutePath());
		OutputStream os = new BufferedOutputStream(new FileOutputStream(binFile));
		try {
			byte[] buf = new byte[1024];
			while (true) {
				int numRead = ins.read(buf);
				if (numRead < 0)
					break;

				os.write(buf, 0, numRead);
			}
			os.flush();
		} finally {
			os.close();
			ins.close();
		}
	}

}
