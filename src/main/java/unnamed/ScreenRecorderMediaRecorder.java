/*
 * Sets MediaRecorder up to read from a surface, and also from an audio source when
 * config.audioEnabled is set, then has the projection draw into that surface through a virtual
 * display. Calls go prepare, start, stop, release; stop also ends the projection, and release
 * reports onComplete(true). A prepare failure reports 6 and nulls the recorder, a start failure
 * reports 7 and rethrows, and an error MediaRecorder reports while running goes to onRecorderError
 * with its what code. Non-positive size and audio values in cameraConfig are replaced with
 * defaults, and those defaults are written back into config.
 */
package unnamed;

import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;

/**
 * Records the projected screen through MediaRecorder into config.tempFile. Pause and resume do
 * nothing, and isPaused is always false.
 */
public class ScreenRecorderMediaRecorder implements ScreenRecorder {
    /**
     * Static, so setCallback on any instance replaces the listener for every instance.
     */
    public static ScreenRecorder.RecorderListener callback;
    /**
     * Null after a failed prepare or start, and getRecorder() returns it as it is.
     */
    public MediaRecorder mediaRecorder;
    public MediaProjection mediaProjection;
    public RecordingConfig config;
    public VirtualDisplay virtualDisplay;

    public ScreenRecorderMediaRecorder(RecordingConfig config, MediaProjection mediaProjection) {
        this.config = config;
        this.mediaProjection = mediaProjection;
    }

    /**
     * Reports the error, marks recording off and releases the display and projection.
     * mediaRecorder itself is left as it is.
     */
    private void onRecorderError(MediaRecorder mr, int what, int code) {
        DeviceHelper.log("ScreenRecorderAndroid", "somehow prepare failed errors don't reach here!");
        // The exception carries no detail of its own; MediaRecorder's what code is passed as
        // errorCode.
        callback.onError(new Exception("MediaRecorder error"), what);
        // The failed end is reported at once, without waiting for stop or release.
        callback.onComplete(false);

        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }
        if (mediaProjection != null) {
            mediaProjection.stop();
            mediaProjection = null;
        }
    }

    @Override
    public void setCallback(ScreenRecorder.RecorderListener listener) {
        callback = listener;
    }

    /**
     * MediaRecorder requires this order: sources, then output format, then encoders, rates and
     * sizes, then output file, then prepare(). Reordering throws IllegalStateException.
     */
    @Override
    public void prepare() {

        mediaRecorder = new MediaRecorder();
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        // The audio source has to be set before setOutputFormat, just like the video source.
        if (config.audioEnabled) {
            mediaRecorder.setAudioSource(config.cameraConfig.audioSource);
        }
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);

        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        if (config.audioEnabled) {
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            String tag = "ScreenRecorderAndroid";

            // A non-positive sampling rate or bitrate becomes 44100 Hz or 128000 bps. The default
            // is written back into config, so later readers see it too.
            if (config.cameraConfig.audioSamplingRate <= 0) {
                DeviceHelper.log(tag, "audioSamplingRate " + config.cameraConfig.audioSamplingRate + " , set default val " + 44100);
                config.cameraConfig.audioSamplingRate = 44100;
            }
            if (config.cameraConfig.audioBitrate <= 0) {
                DeviceHelper.log(tag, "audioBitrate " + config.cameraConfig.audioBitrate + " , set default val " + 128000);
                config.cameraConfig.audioBitrate = 128000;
            }
            mediaRecorder.setAudioSamplingRate(config.cameraConfig.audioSamplingRate);
            mediaRecorder.setAudioEncodingBitRate(config.cameraConfig.audioBitrate);
            // audioChannels is passed without a check or a default.
            mediaRecorder.setAudioChannels(config.cameraConfig.audioChannels);
        }

        // Frame rate and video bitrate are passed without checks or defaults.
        mediaRecorder.setVideoFrameRate(this.config.cameraConfig.frameRate);
        String tag = "ScreenRecorderAndroid";
        // If either dimension is non-positive, both are reset to width 720 and height 1280.
        if (config.cameraConfig.screenWidth <= 0 || config.cameraConfig.screenHeight <= 0) {
            DeviceHelper.log(tag, "screenWidth " + config.cameraConfig.screenWidth + " , screenHeight " + config.cameraConfig.screenHeight + ", set default val 1280x720");
            // Both dimensions are replaced even when only one of them is bad, so the default size
            // is used as a whole.
            config.cameraConfig.screenWidth = 720;
            config.cameraConfig.screenHeight = 1280;
        }
        mediaRecorder.setVideoSize(config.cameraConfig.screenWidth, config.cameraConfig.screenHeight);

        mediaRecorder.setVideoEncodingBitRate(config.cameraConfig.videoBitrate);

        mediaRecorder.setOutputFile(config.tempFile.getAbsolutePath());
        DeviceHelper.log(tag, "Temporary recording file: " + config.tempFile.getAbsolutePath());

        try {
            // prepare() validates the settings; a bad combination throws here and lands in the
            // catch.
            mediaRecorder.prepare();

            // The virtual display draws into mediaRecorder.getSurface(), which exists only after
            // prepare(), so this must follow it.
            virtualDisplay = createVirtualDisplay(config.cameraConfig);

            // The error listener is set only after prepare and the display have both succeeded; an
            // exception earlier leaves it unset.
            mediaRecorder.setOnErrorListener((mr, what, extra) -> onRecorderError(mr, what, extra));
        } catch (Exception e) {
            callback.onError(e, 6);
            e.printStackTrace();
            // A null display from createVirtualDisplay does not reach this catch, because that
            // method returns null instead of throwing.
            mediaRecorder.release();
            // With the recorder cleared, a later start() hits null and reports code 7.
            mediaRecorder = null;
        }
    }

    @Override
    public void start() {
        try {
            mediaRecorder.start();
        } catch (Exception e) {
            callback.onError(e, 7);
            e.printStackTrace();
            mediaRecorder = null;
            // The caller must not go on as if recording had started.
            throw e;
        }
    }

    @Override
    public void stop() {
        // MediaRecorder.stop() throws a RuntimeException when no valid data was recorded; the
        // exception leaves this method before the display and projection are released.
        mediaRecorder.stop();
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }
        // After stop the projection is gone, so a second prepare() on this instance cannot create
        // a display and reports code 6.
        if (mediaProjection != null) {
            mediaProjection.stop();
            mediaProjection = null;
        }
    }

    @Override
    public void reset() {
        // Returns the recorder to its idle state, after which the whole setup in prepare() is
        // needed again.
        mediaRecorder.reset();
    }

    @Override
    public void release() {
        mediaRecorder.release();
        // Reports success whenever release() returns, without checking the file.
        callback.onComplete(true);
    }

    /**
     * Does nothing and sends no onPause, so the listener never hears of a pause from this engine.
     */
    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }


    @Override
    public boolean isPaused() {
        return false;
    }

    /**
     * Returns null if the projection throws IllegalStateException. Size and density come from cc,
     * and the display renders into the recorder's surface.
     */
    public final VirtualDisplay createVirtualDisplay(CameraConfig cc) {
        VirtualDisplay virtualDisplay;
        try {

            // Same name, size, density and flags as the MediaCodec engine; only the target surface
            // differs.
            virtualDisplay = mediaProjection.createVirtualDisplay("NLLSCR_", cc.screenWidth, cc.screenHeight,
                    cc.screenDpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_PRESENTATION, mediaRecorder.getSurface(), null, null);
        } catch (IllegalStateException ex) {
            virtualDisplay = null;
        }

        return virtualDisplay;
    }

    @Override
    public Object getRecorder() {
        return mediaRecorder;
    }

}
