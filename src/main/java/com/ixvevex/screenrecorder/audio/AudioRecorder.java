/*
 * Wraps a MediaRecorder that captures the default audio source as AAC in an MPEG-4 file at 128
 * kbps and 44.1 kHz. Each startAudioRecording call creates a new recorder. stopAudioRecording must
 * only follow a start that returned true, because it stops, releases and then clears that
 * recorder.
 */
package com.ixvevex.screenrecorder.audio;

import android.media.MediaRecorder;

import com.ixvevex.screenrecorder.AppHelper;

import java.io.IOException;

/*
 * Records audio from the default source to a separate file.
 */
public class AudioRecorder {
	private MediaRecorder mAudioRecorder;
	String tag = getClass().getName();

	public boolean startAudioRecording(String file) {
		boolean ret = false;
		mAudioRecorder = new MediaRecorder();

		// MediaRecorder requires the source before the output format, and the format before the
		// encoder. All of them must be set before prepare.
		mAudioRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
		mAudioRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
		mAudioRecorder.setAudioEncodingBitRate(128000);
		mAudioRecorder.setAudioSamplingRate(44100);
		mAudioRecorder.setOutputFile(file);

		mAudioRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

		try {
			mAudioRecorder.prepare();
			mAudioRecorder.start();
			ret = true;
			AppHelper.Log(tag, "Started to record audio to file: " + file);
		} catch (IOException e) {
			AppHelper.Log(tag, "Cannot start to record audio");
			ret = false;
			e.printStackTrace();
		}
		return ret;
	}

	public void stopAudioRecording() {
		AppHelper.Log(tag, "Stopping audio recording");
		mAudioRecorder.stop();
		mAudioRecorder.release();
		mAudioRecorder = null;
	}
}
