/*
 * Both engines expect the calls in this order: setCallback, prepare, start, stop, then release.
 * The listener hears errors, pauses, resumes and how the recording ended.
 */
package unnamed;

/**
 * A recording engine CaptureService drives: ScreenRecorderMediaRecorder (MediaRecorder) or
 * ScreenRecorderMediaCodec (MediaCodec and MediaMuxer, with pause).
 */
public interface ScreenRecorder {
    void setCallback(RecorderListener listener);

    void prepare();

    void start();

    void stop();

    void reset();

    void release();

    void pause();

    void resume();

    boolean isPaused();

    /**
     * The engine's inner recorder, or null when prepare could not set it up.
     */
    Object getRecorder();

    interface RecorderListener {
        /**
         * Codes used: 6 when prepare fails, 7 when start fails and 8 for an encoder error. A
         * MediaRecorder error passes its own what value.
         */
        void onError(Exception e, int errorCode);

        /**
         * The recording has ended; success tells whether the file was finished.
         */
        void onComplete(boolean success);

        void onPause();

        void onResume();
    }
}
