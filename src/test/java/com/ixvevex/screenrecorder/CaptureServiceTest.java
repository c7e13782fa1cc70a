/*
 * Exercises a recording inside CaptureService from start to stop. Each test takes the app and
 * service from RecordingHost, starts recording through record(), then drives events such as
 * screen-off broadcasts, pause clicks, ACTION_STOP start commands, recorder errors and looper
 * time. It then checks isRecording, the foreground notification and the windows added through the
 * service's window manager. MicInUse swaps in a MediaRecorder whose start and stop both throw, for
 * the one test that configures it. tearDown switches real view animations off again because one
 * test turns them on and the switch is static.
 */
package com.ixvevex.screenrecorder;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.MediaRecorder;
import android.os.Looper;
import android.os.PowerManager;
import android.util.Size;
import android.view.View;

import com.ixvevex.screenrecorder.service.CaptureService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;

import unnamed.AppPreferences;
import unnamed.CameraConfig;
import unnamed.RecordingConfig;
import unnamed.ResolutionCalculator;
import unnamed.ScreenRecorderMediaCodec;
import unnamed.ScreenRecorderMediaRecorder;

/** A recording running in CaptureService: its stops, pause and resume, errors and overlays. */
@RunWith(RobolectricTestRunner.class)
public class CaptureServiceTest {
    /** A device's recorder while another app holds the microphone: start fails, and so does stop, as nothing started. */
    @Implements(MediaRecorder.class)
    public static class MicInUse extends ShadowMediaRecorder {
        @Implementation
        protected void start() {
            // The test using this shadow expects the mic_access_error toast and no recording after
            // this throw.
            throw new IllegalStateException("start failed");
        }

        @Implementation
        protected void stop() {
            // Throwing here too means any cleanup that calls stop after a failed start meets a
            // second exception.
            throw new IllegalStateException("stop failed");
        }
    }

    private Application app;
    private CaptureService service;

    @Before
    public void setUp() {
        // 1L << 30 is 1,073,741,824.
        app = RecordingHost.setUp(1L << 30);
        service = RecordingHost.service(app);
    }

    @After
    public void tearDown() {
        // Without this reset the static switch would stay on for later tests in the same process.
        ShadowView.setUseRealViewAnimations(false);
    }

    private void record() {
        service.startRecording(new RecordingConfig.Builder(app, Activity.RESULT_OK, RecordingHost.consent()).build());
        shadowOf(Looper.getMainLooper()).idle();
        // Every caller assumes a running recording, so a failed start is reported here rather than
        // in a later assertion.
        assertTrue(service.isRecording());
    }

    private List<View> windows() {
        // Overlays are added through service.mWindowManager, so this list is what the overlay
        // tests inspect.
        return ((ShadowWindowManagerImpl) shadowOf(service.mWindowManager)).getViews();
    }

    private String notificationText() {
        // The text of the last notification passed to startForeground, which pause and resume
        // replace.
        return shadowOf(shadowOf(service).getLastForegroundNotification()).getContentText().toString();
    }

    @Test
    public void screenOffStopsOnlyWhileStopOnSleep() {
        // With STOP_ON_SLEEP false the first broadcast must leave the recording running.
        AppPreferences.getInstance().putBoolean(AppPreferences.PrefKey.STOP_ON_SLEEP, false);
        record();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(service.isRecording());

        // Flipped mid-recording: the next broadcast stops it, so the preference counts when the
        // screen goes off, not when recording starts.
        AppPreferences.getInstance().putBoolean(AppPreferences.PrefKey.STOP_ON_SLEEP, true);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(service.isRecording());
        assertTrue(shadowOf(service).isForegroundStopped());
        assertTrue(RecordingHost.projectionStopped);
    }

    @Test
    public void storageRunningOutStopsWithANotice() throws Exception {
        record();
        // 10L << 20 is 10,485,760, about a hundredth of the amount setUp was given.
        RecordingHost.freeSpace(10L << 20);
        // Ten seconds of looper time let any delayed task posted to the main looper, such as a
        // storage check, run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertFalse(service.isRecording());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification id 13 is posted through NotificationManager, apart from the foreground
        // notification.
        assertTrue(shadowOf(shadowOf(manager).getNotification(13)).getContentText().toString().startsWith("Not enough storage space"));
        RecordingHost.finishBackgroundWork(service);
    }

    @Test
    public void mediaCodecEnginePausesAndResumes() {
        // The host's H.264 encoder.
        ShadowMediaCodec.addEncoder("video/avc", new ShadowMediaCodec.CodecConfig(64, 64, (in, out) -> out.put(in)));
        // "1" selects the MediaCodec engine, as the instanceof check below confirms.
        AppPreferences.getInstance().putString(AppPreferences.PrefKey.CAPTURE_ENGINE, "1");
        record();
        assertTrue(service.mScreenRecorder instanceof ScreenRecorderMediaCodec);
        assertTrue(service.mPauseButton.isAttachedToWindow());

        // The same button toggles: the first click pauses and the second resumes, and the
        // notification text follows each change.
        service.mPauseButton.performClick();
        assertTrue(service.mScreenRecorder.isPaused());
        assertEquals(app.getString(R.string.recording_paused), notificationText());

        service.mPauseButton.performClick();
        assertFalse(service.mScreenRecorder.isPaused());
        assertEquals(app.getString(R.string.recording_started), notificationText());

        // Stop arrives as a start command, as it would from an intent, here with startId 1.
        service.onStartCommand(RecordingHost.action("ACTION_STOP"), 0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertFalse(service.isRecording());
        // The pause button's window goes with the recording.
        assertFalse(service.mPauseButton.isAttachedToWindow());
    }

    @Test
    public void recorderErrorEndsTheRecording() {
        record();
        MediaRecorder recorder = ((ScreenRecorderMediaRecorder) service.mScreenRecorder).mediaRecorder;
        // Calls the error listener the recorder registered, as a device would report an unknown
        // error.
        shadowOf(recorder).getErrorListener().onError(recorder, MediaRecorder.MEDIA_RECORDER_ERROR_UNKNOWN, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(service.isRecording());
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    @Test
    @Config(shadows = MicInUse.class)
    public void recorderFailingToStartEndsTheRecordingAndLetsTheScreenSleep() {
        // Audio on, so starting the recorder involves the microphone that MicInUse reports as
        // busy.
        AppPreferences.getInstance().putBoolean(AppPreferences.PrefKey.RECORD_AUDIO, true);
        service.startRecording(new RecordingConfig.Builder(app, Activity.RESULT_OK, RecordingHost.consent()).build());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(service.isRecording());
        assertEquals(app.getString(R.string.mic_access_error), ShadowToast.getTextOfLatestToast());
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        // Either no wake lock was taken or it was released, so a failed start does not keep the
        // screen awake.
        assertTrue(wakeLock == null || !wakeLock.isHeld());
    }

    @Test
    public void backCameraWithoutAProfileLeavesTheVideoAtTheDisplaysSize() {
        CameraCharacteristics back = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(back).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadowOf((CameraManager) app.getSystemService(Context.CAMERA_SERVICE)).addCamera("0", back);
        record();
        CameraConfig camera = service.mRecordingConfig.cameraConfig;
        // With only a back camera, the video keeps the size ResolutionCalculator gives for these
        // arguments.
        assertEquals(new ResolutionCalculator(app).calculateSize(100, 0), new Size(camera.screenWidth, camera.screenHeight));
    }

    private static void addFrontCamera() {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // A front camera at index 0 through the older Camera API, which the face cam opens.
        ShadowCamera.addCameraInfo(0, front);
    }

    @Test
    public void recordingStoppedEarlyLeavesNoTimerBehind() throws Exception {
        addFrontCamera();
        AppPreferences.getInstance().putString(AppPreferences.PrefKey.RECORDING_START_DELAY, "3");
        AppPreferences.getInstance().putBoolean(AppPreferences.PrefKey.RECORD_FACE, true);
        // The stop comes before any looper time, so the 3-second start delay and the 10,000 ms max
        // duration are both still pending.
        service.startRecording(new RecordingConfig.Builder(app, Activity.RESULT_OK, RecordingHost.consent()).setMaxDuration(10_000L).build());
        service.onStartCommand(RecordingHost.action("ACTION_STOP"), 0, 1);
        // The end of the start delay brings no face cam to a stopped recording.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(service.mFaceCamLayout);
        assertTrue(windows().isEmpty());

        // Nor does its max duration stop the next recording.
        AppPreferences.getInstance().putBoolean(AppPreferences.PrefKey.RECORD_FACE, false);
        record();
        // The first recording began at 0 s and the clock is now at 5 + 6 = 11 s, past its 10,000
        // ms limit, so a leftover timer would already have stopped this one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertTrue(service.isRecording());
        RecordingHost.finishBackgroundWork(service);
    }

    @Test
    public void overlaySettingsShowBannerSplashAndFaceCamUntilStopped() throws Exception {
        // Robolectric's stand-in view animation cannot run on a window's root view (the banner's fade).
        ShadowView.setUseRealViewAnimations(true);
        addFrontCamera();
        AppPreferences.getInstance().putBoolean(AppPreferences.PrefKey.SHOW_VIDEO_BANNER_TEXT_NEW, true);
        AppPreferences.getInstance().putString(AppPreferences.PrefKey.RECORDING_START_DELAY, "3");
        AppPreferences.getInstance().putBoolean(AppPreferences.PrefKey.RECORD_FACE, true);
        record();
        // During the start delay both banner and splash have windows, and the face cam is not
        // created yet.
        assertTrue(windows().contains(service.mBannerOverlay) && windows().contains(service.mSplashOverlay));
        assertNull(service.mFaceCamLayout);

        // The face cam follows the splash once the start delay is over.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Three seconds cover the "3" start delay, after which the splash is removed.
        assertNull(service.mSplashOverlay);
        // Polls up to 500 times, 10 ms apart (about 5 s), until the face cam and its camera are
        // set; the sleep gives other threads time between idles.
        for (int i = 0; i < 500 && (service.mFaceCamLayout.faceCam == null || service.mFaceCamLayout.faceCam.camera == null); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        View faceCam = service.mFaceCamLayout;
        Camera camera = service.mFaceCamLayout.faceCam.camera;
        assertTrue(windows().contains(faceCam) && windows().contains(service.mBannerOverlay));
        // The camera stays open while recording and must be released on stop.
        assertFalse(shadowOf(camera).isReleased());

        service.onStartCommand(RecordingHost.action("ACTION_STOP"), 0, 1);
        // The splash's window goes once its fade-out has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // Within 300 ms every overlay window, the splash included, is gone.
        assertTrue(windows().isEmpty());
        assertTrue(shadowOf(camera).isReleased());
    }
}
