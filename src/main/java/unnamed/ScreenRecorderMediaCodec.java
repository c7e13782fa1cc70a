/*
 * Builds an H.264 encoder that takes its input from a surface and points a virtual display of the
 * projection at that surface; a drain thread started by start() then moves the encoded output into
 * the muxer. The muxer gets its track, and is started, only when the encoder reports its output
 * format; muxerStarted records that, and release() uses it to decide whether the file is kept.
 * pause() and resume() run on the caller's thread while the drain thread reads paused and
 * pausedUs, which is why those are volatile. stop() ends the input and joins the drain thread
 * before stopping the encoder, display, projection and muxer; release() then frees them and
 * reports the outcome.
 */
package unnamed;

import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.media.projection.MediaProjection;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import java.nio.ByteBuffer;

/**
 * Records the projected screen as H.264 through MediaCodec into config.tempFile with MediaMuxer.
 * While paused the encoded frames are dropped, and later frames are moved back by the time spent
 * paused, so the video runs on without a gap.
 */
public class ScreenRecorderMediaCodec implements ScreenRecorder {
    public static final String MIME_TYPE = MediaFormat.MIMETYPE_VIDEO_AVC;
    public final RecordingConfig config;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public MediaProjection mediaProjection;
    public ScreenRecorder.RecorderListener callback;
    public MediaCodec encoder;
    public MediaMuxer muxer;
    public Surface inputSurface;
    public VirtualDisplay virtualDisplay;
    public Thread drainThread;
    public volatile boolean running;
    public volatile boolean paused;
    /**
     * Microseconds taken from System.nanoTime when pause() ran; only resume() reads it, and only
     * the difference matters.
     */
    public long pauseStartUs;
    /**
     * Running total of time spent paused, subtracted from every written sample's timestamp.
     */
    public volatile long pausedUs;
    /**
     * -1 until the output format arrives; writeSample uses it only after muxerStarted is set.
     */
    public int track = -1;
    /**
     * Written on the drain thread; stop() reads it after join(), so the join makes that write
     * visible.
     */
    public boolean muxerStarted;

    public ScreenRecorderMediaCodec(RecordingConfig config, MediaProjection mediaProjection) {
        this.config = config;
        this.mediaProjection = mediaProjection;
    }

    @Override
    public void setCallback(ScreenRecorder.RecorderListener listener) {
        callback = listener;
    }

    @Override
    public void prepare() {
        CameraConfig cc = config.cameraConfig;
        try {
            // Size, bitrate and frame rate come from cameraConfig as they are; no defaults are
            // applied here for non-positive values.
            MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, cc.screenWidth, cc.screenHeight);
            // COLOR_FormatSurface makes the encoder take its frames from the input surface instead
            // of queued buffers.
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
            format.setInteger(MediaFormat.KEY_BIT_RATE, cc.videoBitrate);
            format.setInteger(MediaFormat.KEY_FRAME_RATE, cc.frameRate);
            // Asks for a key frame at least every second.
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
            encoder = MediaCodec.createEncoderByType(MIME_TYPE);
            encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            // createInputSurface is allowed only after configure and before start, so this order
            // is fixed.
            inputSurface = encoder.createInputSurface();
            muxer = new MediaMuxer(config.tempFile.getAbsolutePath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            // The display renders straight into the encoder's input surface, so every screen frame
            // becomes encoder input without passing through this code.
            virtualDisplay = mediaProjection.createVirtualDisplay("NLLSCR_", cc.screenWidth, cc.screenHeight,
                    cc.screenDpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_PRESENTATION, inputSurface, null, null);
        } catch (Exception e) {
            // Every failure reports code 6 and clears encoder, so getRecorder() returns null, as
            // the interface describes.
            callback.onError(e, 6);
            e.printStackTrace();
            encoder = null;
        }
    }

    @Override
    public void start() {
        encoder.start();
        // Set before the thread starts, so the drain loop counts idle polls only after stop()
        // clears it.
        running = true;
        drainThread = new Thread(this::drain, "ScreenRecorderMediaCodec");
        drainThread.start();
    }

    /**
     * Moves the encoded frames into the muxer until the end of stream, or until a second passes
     * without output after stop.
     */
    private void drain() {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        int idle = 0;
        try {
            while (true) {
                // Waits up to 10 ms (10000 µs) for output. INFO_TRY_AGAIN_LATER and the other
                // negative codes fall through to the idle check.
                int index = encoder.dequeueOutputBuffer(info, 10000);
                if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    // The output format carries the codec config, so the track can only be added
                    // now, and muxer.start() must follow addTrack before any sample is written.
                    track = muxer.addTrack(encoder.getOutputFormat());
                    muxer.start();
                    muxerStarted = true;
                } else if (index >= 0) {
                    writeSample(index, info);
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        break;
                    }
                } else if (!running && ++idle > 100) {
                    break;
                }
            }
        } catch (Exception e) {
            // An exception raised after stop() has cleared running is dropped; one raised during
            // recording is reported on the main thread.
            if (running) {
                mainHandler.post(() -> onEncoderError(e));
            }
        }
    }

    private void writeSample(int index, MediaCodec.BufferInfo info) {
        ByteBuffer data = encoder.getOutputBuffer(index);
        // The codec config went to the muxer with the output format.
        boolean codecConfig = (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0;
        // A sample is dropped while paused, before the muxer has started, and when it is empty.
        if (!codecConfig && info.size > 0 && muxerStarted && !paused) {
            // Shifting by the paused total keeps timestamps continuous. Example: after 3 s of
            // pause, a frame stamped at 12 s is written at 9 s.
            info.presentationTimeUs -= pausedUs;
            // Narrows the buffer to exactly the bytes the encoder reported for this sample.
            data.position(info.offset);
            data.limit(info.offset + info.size);
            muxer.writeSampleData(track, data, info);
        }
        // Every dequeued buffer goes back to the codec, written or not; otherwise the encoder runs
        // out of output buffers.
        encoder.releaseOutputBuffer(index, false);
    }

    /**
     * Reports the error and the failed end, as ScreenRecorderMediaRecorder does for MediaRecorder errors.
     */
    private void onEncoderError(Exception e) {
        callback.onError(e, 8);
        callback.onComplete(false);
    }

    @Override
    public void stop() {
        // Cleared first, so the drain loop starts its idle count and drops any late exception.
        running = false;
        // Makes the encoder emit an end-of-stream buffer, which ends the drain loop.
        encoder.signalEndOfInputStream();
        try {
            // Joined before encoder.stop(), so the drain thread is no longer touching the codec or
            // the muxer when they stop.
            drainThread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        encoder.stop();
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }
        if (mediaProjection != null) {
            mediaProjection.stop();
            mediaProjection = null;
        }
        // muxer.stop() is valid only after muxer.start(), so it is skipped when no output format
        // ever arrived.
        if (muxerStarted) {
            muxer.stop();
        }
    }

    @Override
    public void reset() {
        encoder.reset();
    }

    @Override
    public void release() {
        encoder.release();
        muxer.release();
        if (inputSurface != null) {
            inputSurface.release();
        }
        // Without a frame there is no video: no empty file reaches the recordings folder.
        if (!muxerStarted) {
            config.tempFile.delete();
        }
        // Reports true only when the muxer was started, that is, when the output format arrived.
        callback.onComplete(muxerStarted);
    }

    @Override
    public void pause() {
        // Uses the monotonic clock, so changing the wall clock does not change the measured pause
        // length.
        pauseStartUs = System.nanoTime() / 1000;
        paused = true;
        callback.onPause();
    }

    @Override
    public void resume() {
        // Example: a pause at 5 000 000 µs and a resume at 7 000 000 µs add 2 000 000 µs to
        // pausedUs.
        pausedUs += System.nanoTime() / 1000 - pauseStartUs;
        // The frames after the pause may refer to dropped ones; a key frame starts them afresh.
        Bundle params = new Bundle();
        params.putInt(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME, 0);
        encoder.setParameters(params);
        paused = false;
        callback.onResume();
    }

    @Override
    public boolean isPaused() {
        return paused;
    }

    @Override
    public Object getRecorder() {
        return encoder;
    }
}
