/*
 * Runs one screen recording session as an Android service. A bound client gets the service through
 * LocalBinder and calls startRecording with a RecordingConfig. The service then starts itself,
 * posts a foreground notification, builds a recorder on the MediaProjection, adds on-screen
 * overlays and arms the shake, screen-off, low-storage and max-duration triggers. Every stop
 * trigger calls stopRecording, which tears down the overlays, recorder and wake lock and renames
 * the temp file to the target file. The recorder's onComplete sets the state to FINISHED, which
 * messages the client's Handler and broadcasts to the widget, and on success posts a completion
 * notification. Notification buttons send intents back through onStartCommand to toggle face cam
 * or drawing, or to stop.
 */
package com.ixvevex.screenrecorder.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.ixvevex.screenrecorder.App;
import com.ixvevex.screenrecorder.R;
import com.ixvevex.screenrecorder.activity.RouterActivity;
import com.ixvevex.screenrecorder.onscreen.FloatingCameraLayout;
import com.ixvevex.screenrecorder.onscreen.TextureViewFaceCam;
import com.ixvevex.screenrecorder.provider.AttachmentProvider;

import org.acra.ACRA;

import unnamed.AppPreferences;
import unnamed.BackgroundExecutor;
import unnamed.BannerTextView;
import unnamed.CameraPermissionHelper;
import unnamed.CreatedBySplashView;
import unnamed.DeviceHelper;
import unnamed.DrawingOverlay;
import unnamed.FloatingView;
import unnamed.NotificationChannelHelper;
import unnamed.PauseButtonView;
import unnamed.RecordedVideo;
import unnamed.RecordingConfig;
import unnamed.ScreenOnOffReceiver;
import unnamed.ScreenRecorder;
import unnamed.ScreenRecorderMediaCodec;
import unnamed.ScreenRecorderMediaRecorder;
import unnamed.ShakeDetector;
import unnamed.ShakeListener;
import unnamed.StorageInfo;
import unnamed.StorageMonitor;

/**
 * Keeps one session's state in public fields. startRecording overwrites them and stopRecording
 * reads them. The static helpers below let inner callbacks reach the same fields.
 */
public class CaptureService extends Service {
    public String tag = "CaptureService";
    public MediaProjectionManager mMediaProjectionManager;
    public MediaProjection mMediaProjection;
    public ScreenRecorder mScreenRecorder;
    public WindowManager mWindowManager;
    /**
     * Set by a bound client through setMessageHandler. updateRecordingState sends it every state
     * change. While it is null, no client is told.
     */
    public Handler mMessageHandler;
    public CreatedBySplashView mSplashOverlay;
    /**
     * Holds the service itself from onCreate on. getContext returns it for use inside callbacks.
     */
    public Context ctx;
    public BackgroundExecutor executor;
    /**
     * Set true by updateRecordingState(RECORDING) at the very start of startRecording, and set
     * false by any other state. stopRecording and onUnbind both check it.
     */
    public boolean isRecording = false;
    public FloatingCameraLayout mFaceCamLayout;
    public RecordingConfig mRecordingConfig;
    public ShakeDetector mShakeDetector;
    public BannerTextView mBannerOverlay;
    public DrawingOverlay mDrawingOverlay;
    public PauseButtonView mPauseButton;
    public NotificationManager mNotificationManager;
    /**
     * Flipped by showFaceCam and hideFaceCam. The ACTION_FACECAM handler reads it to choose
     * between showing and hiding the face cam.
     */
    public boolean mFaceCamActive = false;
    public boolean mDrawingActive;
    public PowerManager powerManager;
    /**
     * acquireWakeLock replaces this with a new lock on each call. releaseWakeLock releases it only
     * while it is held.
     */
    public PowerManager.WakeLock wakeLock;
    public ScreenOnOffReceiver screenStateReceiver;
    public StorageMonitor storageMonitor;
    /**
     * Registered on mainHandler in startRecording and unregistered in stopRecording. onStop fires
     * when the projection ends outside this service.
     */
    public MediaProjection.Callback mProjectionCallback = new MediaProjection.Callback() {
        @Override
        public void onStop() {
            DeviceHelper.log(tag, "MediaProjection stopped. Call stop recording");
            stopRecording();
        }
    };
    public ScreenRecorder.RecorderListener mScreenRecorderListener = new ScreenRecorder.RecorderListener() {
        @Override
        public void onError(final Exception e, int errorCode) {
            DeviceHelper.log(tag, "Error what: " + errorCode);
            stopRecording();
            e.printStackTrace();
        }

        @Override
        public void onComplete(final boolean success) {
            // The delay applies only to the failure toast: 500 ms when App.pro is true, otherwise
            // 5000 ms. The success path always waits a fixed 500 ms.
            final long delay = App.pro ? 500 : 5000;
            if (success) {
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    DeviceHelper.log(tag, "Encoding finished. Build recording file and show notification");
                    // mRecordingConfig is read when the runnable runs, not when onComplete fires,
                    // so it uses whatever config is current 500 ms later.
                    final RecordedVideo recording = new RecordedVideo(getContext(CaptureService.this), mRecordingConfig.targetFile);
                    // Passing a null thumbnail with false posts a notification without a picture.
                    // showCompleteNotification then schedules the thumbnail and media-scan work.
                    showRecordingComplete(CaptureService.this, recording, null, false);
                }, 500);
            } else {
                new Handler(Looper.getMainLooper()).postDelayed(() -> Toast.makeText(getContext(CaptureService.this), R.string.error, Toast.LENGTH_LONG).show(), delay);
            }
            // Runs right away, before either posted runnable. It clears isRecording, tells the
            // bound client and broadcasts UPDATE_STOPPED to the widget.
            updateRecordingState(RecordingConfig.RecordingState.FINISHED);
        }

        @Override
        public void onPause() {
            DeviceHelper.log(tag, "mIScreenRecorderListener called onPause()");
        }

        @Override
        public void onResume() {
            DeviceHelper.log(tag, "mIScreenRecorderListener called onResume()");
        }
    };
    /**
     * Attached to a ShakeDetector only when the config has stopOnShake set. See addOverlays.
     */
    public ShakeListener shakeListener = new ShakeListener() {
        @Override
        public void onShake() {
            DeviceHelper.log(tag, "ShakeListener shook");
            stopRecording();

        }
    };
    /**
     * Main-thread handler for the projection callback, the splash removal, the delayed start-error
     * toast, the paused toast and the max-duration stop.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());
    // One instance, so stopRecording can cancel the max-duration stop it posted.
    public final Runnable stopAfterDurationTask = this::stopAfterDuration;

    @Override
    public void onCreate() {
        super.onCreate();
        DeviceHelper.log(tag, "onCreate()");
        ctx = this;
        mMediaProjectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        executor = new BackgroundExecutor();
        // startRecording registers this receiver and stopRecording unregisters it. Screen-on
        // events are only logged.
        screenStateReceiver = new ScreenOnOffReceiver(this, new ScreenOnOffReceiver.ScreenStateCallback() {
            @Override
            public void onScreenOn() {
                DeviceHelper.log(tag, "SCREEN_ON");
            }

            @Override
            public void onScreenOff() {
                // When the preference was never saved, the default of true makes turning the
                // screen off stop an active recording.
                boolean stopOnScreenSleep = AppPreferences.getInstance().getBoolean(AppPreferences.PrefKey.STOP_ON_SLEEP, true);
                DeviceHelper.log(tag, "ACTION_SCREEN_OFF, stopOnScreenSleep is " + stopOnScreenSleep);
                if (isServiceRecording(CaptureService.this) && stopOnScreenSleep) {
                    DeviceHelper.log(tag, "Stop recording");
                    stopRecording();
                }
            }
        });
        // Started by startRecording and stopped by stopRecording and onDestroy. Its callback,
        // onOutOfSpace, posts a notification and stops the recording.
        storageMonitor = new StorageMonitor(storageInfo -> CaptureService.this.onOutOfSpace(storageInfo));
    }

    @Override
    public void onDestroy() {
        DeviceHelper.log(tag, "Destroyed");
        // Stops the monitor even when the service is destroyed without stopRecording having
        // stopped it.
        storageMonitor.stop();
        super.onDestroy();
    }

    @Override
    public void onRebind(Intent intent) {
        DeviceHelper.log(tag, "Activity rebind to service");
    }

    @Override
    public boolean onUnbind(Intent intent) {
        DeviceHelper.log(tag, "Activity unbind from service");
        //unbind from service, if not recording, call stop self
        if (!isRecording) {
            DeviceHelper.log(tag, "Service wasn't recording. Call self stop");
            stopSelf();
        }
        // Returning true makes the system call onRebind, not onBind, when a client binds again
        // later.
        return true;
    }

    /**
     * Replaces any previously set handler. Only the latest handler gets state messages.
     */
    public void setMessageHandler(Handler mHandler) {
        this.mMessageHandler = mHandler;
    }

    public boolean isRecording() {
        return isRecording;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // A new binder on each bind. Its getService hands back this same service object, for
        // callers in the same process.
        return new LocalBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        DeviceHelper.log(tag, "onStartCommand()");
        if (intent != null) {
            final String action = intent.getAction();
            if (action != null) {
                DeviceHelper.log(tag, "Action is " + action);
                switch (action) {
                    case "com.ixvevex.screenrecorder.widget.RecordWidget.ACTION_FACECAM":
                        if (mFaceCamActive) {
                            //close systems dialogs so notification menu is also closed when we update notifications and enable/disable PendingIntent
                            sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
                            //if front camera active, turn it off, otherwise turn it on
                            hideFaceCam();
                        } else {
                            // The camera permission is checked only when turning the face cam on.
                            // Turning it off needs none.
                            CameraPermissionHelper cameraPermissionHelper = new CameraPermissionHelper(ctx);
                            if (cameraPermissionHelper.hasCameraPermission()) {
                                //close systems dialogs so notification menu is also closed when we update notifications and enable/disable PendingIntent
                                sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
                                showFaceCam();
                            } else {
                                Toast.makeText(ctx, R.string.camera_permission_error, Toast.LENGTH_SHORT).show();
                                // Without the permission, no overlay is shown. The user gets a
                                // toast and a permission notification instead.
                                CameraPermissionHelper.showPermissionNotification(ctx, ctx.getString(R.string.camera_permission_error), R.string.camera_permission_error, 3);
                            }

                        }
                        break;
                    case "com.ixvevex.screenrecorder.widget.RecordWidget.ACTION_DRAW":
                        DeviceHelper.log(tag, "Received draw request action");

                        //close systems dialogs so notification menu is also closed when we update notifications and enable/disable PendingIntent
                        sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
                        //if drawing active, turn it off. otherwise turn it on
                        if (mDrawingActive) {
                            sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
                            stopDrawing();
                        } else {
                            //close systems dialogs so notification menu is also closed when we update notifications and enable/disable PendingIntent
                            sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
                            startDrawing();
                        }
                        break;
                    case "com.ixvevex.screenrecorder.widget.RecordWidget.ACTION_STOP":
                        DeviceHelper.log(tag, "Received stop recording request action from widget");
                        // Goes through the same guarded stopRecording as every other stop trigger.
                        stopRecording();
                        break;
                    case "com.ixvevex.screenrecorder.widget.RecordWidget.ACTION_PAUSE":
                        DeviceHelper.log(tag, "Received pause  recording request action from widget");
                        pauseRecording();
                        break;
                    case "com.ixvevex.screenrecorder.widget.RecordWidget.ACTION_RESUME":
                        DeviceHelper.log(tag, "Received resume recording request action from widget");
                        resumeRecording();
                        break;
                }
            }
        }
        // Hands back the default start mode of Service for every action.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Order matters here. The state is set to RECORDING first, so if any step below fails, the
     * stopRecording call in the failure branch runs the full teardown instead of returning early.
     * startService turns the bound service into a started one. showForegroundNotification then
     * calls startForeground.
     */
    public void startRecording(RecordingConfig recordingConfig) {
        mRecordingConfig = recordingConfig;
        storageMonitor.start();
        screenStateReceiver.register();
        updateRecordingState(RecordingConfig.RecordingState.RECORDING);
        startService(new Intent(ctx, getClass()));
        showForegroundNotification(true);
        // The projection comes from the config. Its stop callback goes on mainHandler so that
        // onStop runs on the main thread.
        mMediaProjection = recordingConfig.getMediaProjection(mMediaProjectionManager);
        mMediaProjection.registerCallback(mProjectionCallback, mainHandler);

        // The engine preference is stored as a string. "0" selects ScreenRecorderMediaRecorder, any other
        // number selects ScreenRecorderMediaCodec, and a non-numeric value makes parseInt throw
        // NumberFormatException.
        int captureEngine = Integer.parseInt(AppPreferences.getInstance().getString(AppPreferences.PrefKey.CAPTURE_ENGINE, "0"));
        if (captureEngine == 0) {
            DeviceHelper.log(tag, "Using ScreenRecorderAndroid");
            mScreenRecorder = new ScreenRecorderMediaRecorder(mRecordingConfig, mMediaProjection);
        } else {
            DeviceHelper.log(tag, "Using ScreenRecorderMediaCodec");
            mScreenRecorder = new ScreenRecorderMediaCodec(mRecordingConfig, mMediaProjection);
        }

        // The listener is attached before prepare and start, so errors and completion from either
        // the MediaRecorder or the MediaCodec engine reach mScreenRecorderListener.
        mScreenRecorder.setCallback(mScreenRecorderListener);
        mScreenRecorder.prepare();

        // When prepare leaves no underlying recorder, the video size preference is reset to the
        // device default before stopping. The next attempt then starts from the default size.
        if (mScreenRecorder != null && mScreenRecorder.getRecorder() == null) {
            final String msg = getString(R.string.error) + ". Media recorder cannot be initialised";
            Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
            AppPreferences.getInstance().putInt(AppPreferences.PrefKey.VIDEO_SIZE_PERCENT_NEW, DeviceHelper.getDefaultScreenSizePercentage(this));
            stopRecording();
            return;
        }

        // Overlays go up before start. If start throws, stopRecording removes the pause button,
        // banner, face cam and drawing. The already posted removeSplashOverlay still takes the
        // splash down after its delay.
        addOverlays();
        try {
            mScreenRecorder.start();
        } catch (Exception ex) {
            // The exception is reported silently through ACRA and not rethrown. The user sees only
            // the toast from showStartError.
            ACRA.getErrorReporter().handleSilentException(ex);
            stopRecording();
            //wait for delayed recording before reporting
            if (mRecordingConfig.delayedStart) {
                // With a delayed start, the toast waits until after the splash is gone. For
                // example, with a startDelay of 3000 it shows at 4000 ms.
                mainHandler.postDelayed(() -> showStartError(ex), RecordingConfig.startDelay + 1000);
            } else {
                showStartError(ex);
            }
            ex.printStackTrace();
            return;
        }

        // With the default of true, the screen is kept on through a dim wake lock for the whole
        // recording.
        if (AppPreferences.getInstance().getBoolean(AppPreferences.PrefKey.KEEP_SCREEN_ON, true)) {
            acquireWakeLock();
        }

        // A max duration of 0 or less means no limit. A value of 60000 stops the recording after
        // 60 s, unless stopRecording has already removed the task.
        if (mRecordingConfig.getMaxDuration() > 0L) {
            mainHandler.postDelayed(stopAfterDurationTask, mRecordingConfig.getMaxDuration());
        }
    }

    /**
     * This and the static helpers below only read or write the given service's fields or call its
     * instance methods. The inner callbacks use them to reach the service.
     */
    public static FloatingCameraLayout getFaceCamLayout(CaptureService ctx) {
        return ctx.mFaceCamLayout;
    }

    /**
     * Sets the face cam layout of the given service
     *
     * @param mFaceCamLayout FloatingCameraLayout instance
     * @param ctx            Service
     */
    public static FloatingCameraLayout setFaceCamLayout(CaptureService ctx, FloatingCameraLayout mFaceCamLayout) {
        ctx.mFaceCamLayout = mFaceCamLayout;
        return mFaceCamLayout;
    }

    public static Context getContext(CaptureService ctx) {
        return ctx.ctx;
    }

    public static RecordingConfig getRecordingConfig(CaptureService ctx) {
        return ctx.mRecordingConfig;
    }

    public static String getTag(CaptureService ctx) {
        return ctx.tag;
    }

    /**
     * Delegates to updateRecordingState, so it has all the side effects that method has: the
     * isRecording flag, show touches, the client message and the widget broadcast.
     */
    public static void setRecordingState(CaptureService ctx, RecordingConfig.RecordingState state) {
        ctx.updateRecordingState(state);
    }

    public static boolean isServiceRecording(CaptureService ctx) {
        return ctx.isRecording;
    }

    public static void showMessage(CaptureService ctx, String message) {
        ctx.showToast(message);
    }

    public static void showRecordingComplete(CaptureService ctx, RecordedVideo recording, Bitmap thumbnail, boolean thumbnailCreated) {
        ctx.showCompleteNotification(recording, thumbnail, thumbnailCreated);
    }

    /**
     * getThumbnail runs on the calling thread, which is the io executor when called from
     * showCompleteNotification. The scan itself moves on to the background executor.
     */
    private void scanInBackground(RecordedVideo recording) {
        final Bitmap thumbnail = recording.getThumbnail();
        executor.backgroundExecutor().execute(() -> scanRecording(recording,thumbnail));
    }

    /**
     * This is done in background
     */
    private void scanRecording(RecordedVideo recording,Bitmap thumbnail) {
        //show complete notification again , now with thumnail if creation succeeded
        showCompleteNotification(recording, thumbnail, true);

        //ask the media scanner to scan the recording
        DeviceHelper.log(tag, "Broadcast ACTION_MEDIA_SCANNER_SCAN_FILE");
        // Announces the recording's attachment URI to the media scanner by broadcast.
        final Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScanIntent.setData(AttachmentProvider.getAttachmentUri(recording));
        sendBroadcast(mediaScanIntent);

        DeviceHelper.log(tag, "Try to insert to media database");
        // Also scans the file path directly. The null mime types and null callback let the scanner
        // infer the type and report nothing back.
        MediaScannerConnection.scanFile(App.getAppContext(), new String[]{mRecordingConfig.targetFile.getAbsolutePath()}, null, null);
    }

    //Callback from StorageMonitor
    private void onOutOfSpace(final StorageInfo storageInfo) {
        // Both sizes are formatted the same way. The format string receives the available space
        // first and the recording size second.
        final String avaliSpace = DeviceHelper.formatFileSize(storageInfo.getAvailableSpace(), true);
        final String recordingSize = DeviceHelper.formatFileSize(storageInfo.getRecordingSize(), true);
        String message = String.format(getString(R.string.runout_of_space), avaliSpace, recordingSize);
        // The explanatory notification (id 13) is posted before the stop, so it stays after the
        // foreground notification is removed.
        showStoppedNotification(message);
        stopRecording();
    }

    private void showPausedToast() {
        Toast.makeText(ctx, R.string.recording_paused, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows a toast explaining why recording could not start
     */
    public final void showStartError(Exception e) {
        // With an exception message of "codec busy", this builds the error string followed by ".
        // codec busy". A null message leaves just the error string and ". ".
        String message = getString(R.string.error) + ". " + (e.getMessage() == null ? "" : e.getMessage());
        // When audio recording is enabled, the whole message is replaced by the microphone error,
        // whatever the exception was.
        if (AppPreferences.getInstance().getBoolean(AppPreferences.PrefKey.RECORD_AUDIO, false)) {
            message = getString(R.string.mic_access_error);
        }
        Toast.makeText(ctx, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Target of stopAfterDurationTask. It goes through the same guarded stopRecording as every
     * other trigger.
     */
    private void stopAfterDuration() {
        stopRecording();
    }

    /**
     * The pause button exists only with the MediaCodec engine. Each click flips the state
     * according to what the recorder reports.
     */
    private void onPauseClicked(View view) {
        if (mScreenRecorder.isPaused()) {
            resumeRecording();
        } else {
            pauseRecording();
        }
    }

    private void removeSplashOverlay() {
        // The attached check lets this run after the splash is already gone. The field is cleared
        // so it is not removed twice.
        if (mSplashOverlay != null && mSplashOverlay.isAttachedToWindow()) {
            mWindowManager.removeView(mSplashOverlay);
            mSplashOverlay = null;
            // This is the deferred face cam from addOverlays for delayed starts, unless the
            // recording was stopped during the delay.
            if (mRecordingConfig.recordFace && isRecording) {
                showFaceCam();
            }
        }
    }

    public final void acquireWakeLock() {
        // SCREEN_DIM_WAKE_LOCK keeps the screen on, dimmed, while the lock is held. Each call
        // creates and acquires a new lock object.
        wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "scr:ScreenRecorder5WakeLock");
        wakeLock.acquire();
        DeviceHelper.log(tag, "Wakelock acquired");
    }

    public final void addOverlays() {

        // The pause button is added only for the MediaCodec engine. stopRecording removes it under
        // the same instanceof condition.
        if (mScreenRecorder instanceof ScreenRecorderMediaCodec) {
            mPauseButton = new PauseButtonView(ctx);
            mPauseButton.setOnClickListener(this::onPauseClicked);
            mWindowManager.addView(mPauseButton, mPauseButton.getLayoutParams());
        }

        if (mRecordingConfig.delayedStart) {
            mSplashOverlay = new CreatedBySplashView(ctx);
            mWindowManager.addView(mSplashOverlay, mSplashOverlay.getLayoutParams());
            // Schedules the splash removal for after startDelay. removeSplashOverlay then also
            // shows any deferred face cam.
            mainHandler.postDelayed(this::removeSplashOverlay, RecordingConfig.startDelay);
        }
        if (mRecordingConfig.showBanner) {
            mBannerOverlay = new BannerTextView(ctx);
            mWindowManager.addView(mBannerOverlay, mBannerOverlay.getLayoutParams());
        }

        if (mRecordingConfig.stopOnShake) {
            // The detector is created and started only for this session. stopRecording stops it
            // when stopOnShake is set.
            mShakeDetector = new ShakeDetector(ctx);
            mShakeDetector.setListener(shakeListener);
            mShakeDetector.start();
        }

        // With a delayed start the face cam is not shown here. removeSplashOverlay shows it once
        // the splash is gone.
        if (mRecordingConfig.recordFace && !mRecordingConfig.delayedStart) {
            showFaceCam();
        }

        //reset drawing mode status
        mDrawingActive = false;
    }

    /**
     * Shows the recording complete notification
     *
     * @param thumbnailCreated true if thumbnail created already. if not created then basic notification will be shown without thumbnail and then thumbnail
     *                         generation will be run as background task and notification updated again with that thumbnail
     */
    public final void showCompleteNotification(final RecordedVideo recordingFile, Bitmap thumbnail, boolean thumbnailCreated) {
        DeviceHelper.log(tag, "showCompleteNotification thumbnailCreated:" + thumbnailCreated);
        // Tapping the notification plays the recording. The share action opens the share intent.
        // Auto-cancel removes the notification after a tap.
        final PendingIntent pendingIntent = PendingIntent.getActivity(ctx, 0, recordingFile.createPlayIntent(ctx), PendingIntent.FLAG_UPDATE_CURRENT);
        final PendingIntent sharePendingIntent = PendingIntent.getActivity(ctx, 0, recordingFile.createShareIntent(ctx), PendingIntent.FLAG_UPDATE_CURRENT);
        final String notificationTit = getString(R.string.app_name);
        final String notificationText = getString(R.string.sendMail_subject);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx);
        builder.setContentTitle(notificationTit);
        builder.setContentText(notificationText);
        builder.setWhen(System.currentTimeMillis());
        builder.setShowWhen(true);
        builder.setVisibility(Notification.VISIBILITY_PUBLIC);
        builder.setSmallIcon(R.drawable.ic_record_white_24dp);
        builder.setColor(ContextCompat.getColor(ctx, R.color.notificationBgColor));
        builder.setContentIntent(pendingIntent);
        builder.setAutoCancel(true);
        builder.setWhen(System.currentTimeMillis());
        builder.setShowWhen(true);
        builder.addAction(R.drawable.ic_share_gray_24dp, getString(R.string.share), sharePendingIntent);
        builder.setPriority(Notification.PRIORITY_HIGH);
        // A one-element pattern holds only an initial 0 ms wait, so no vibration is played.
        builder.setVibrate(new long[]{0});

        // The picture appears only on the second, thumbnail pass. The large icon is a square crop
        // and the big picture is the full bitmap.
        if (thumbnail != null && thumbnailCreated) {
            builder.setLargeIcon(DeviceHelper.cropToSquare(thumbnail));
            NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle();
            style.setBigContentTitle(notificationTit);
            style.setSummaryText(notificationText);
            style.bigPicture(thumbnail);
            builder.setStyle(style);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannelHelper notificationChannelHelper = new NotificationChannelHelper(mNotificationManager);
            builder.setChannelId(notificationChannelHelper.getDefaultChannel().getId());
        }
        // Reposting with id 4 replaces the plain notification with the one that carries the
        // thumbnail.
        mNotificationManager.notify(4, builder.build());

        // First pass: the io executor runs scanInBackground, which runs scanRecording, which calls
        // back here with true. The second call does not schedule again, so the chain ends.
        if (!thumbnailCreated) {
            executor.ioExecutor().execute(() -> scanInBackground(recordingFile));
        }
    }

    /**
     * The paused toast appears 1 s later. The foreground notification is reposted with the paused
     * icon and text.
     */
    public final void pauseRecording() {
        DeviceHelper.log(tag, "Pausing recording");
        mScreenRecorder.pause();
        mainHandler.postDelayed(this::showPausedToast, 1000);
        showForegroundNotification(false);
    }

    public final void resumeRecording() {
        DeviceHelper.log(tag, "Recording was paused. Resuming");
        mScreenRecorder.resume();
        showForegroundNotification(true);
    }

    public final void showToast(String message) {
        Toast.makeText(ctx, message, Toast.LENGTH_LONG).show();
    }

    public final void showStoppedNotification(String message) {

        // Uses the same request code and intent as the foreground notification's content intent,
        // so both resolve to one PendingIntent opening RouterActivity.
        final Intent intent = new Intent(ctx, RouterActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        final PendingIntent pendingIntent = PendingIntent.getActivity(ctx, 3, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx);
        builder.setSmallIcon(R.drawable.ic_scr_icon);
        builder.setContentTitle(getString(R.string.app_name));
        builder.setContentText(message);

        NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
        bigText.bigText(message);
        builder.setStyle(bigText);
        builder.setAutoCancel(true);

        builder.setColor(ContextCompat.getColor(ctx, R.color.notificationBgColor));
        builder.setContentIntent(pendingIntent);
        builder.setPriority(Notification.PRIORITY_HIGH);
        builder.setDefaults(Notification.DEFAULT_VIBRATE);
        final NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannelHelper notificationChannelHelper = new NotificationChannelHelper(notificationManager);
            builder.setChannelId(notificationChannelHelper.getDefaultChannel().getId());
        }

        // Id 13 keeps this notification apart from the foreground one (1) and the completion one
        // (4).
        notificationManager.notify(13, builder.build());

    }

    /**
     * The parameter shadows the isRecording field and only picks the icon and text. Each call
     * replaces the foreground notification with id 1 through startForeground.
     */
    public final void showForegroundNotification(boolean isRecording) {

        final Intent face_cam_intent = new Intent(CaptureService.this, CaptureService.class);
        face_cam_intent.setAction("com.ixvevex.screenrecorder.widget.RecordWidget.ACTION_FACECAM");
        // Request codes 11, 9 and 10 and the distinct actions keep the three service
        // PendingIntents apart. Each one routes back to onStartCommand.
        final PendingIntent face_cam_pi = PendingIntent.getService(CaptureService.this, 11, face_cam_intent, PendingIntent.FLAG_UPDATE_CURRENT);


        final Intent stop_intent = new Intent(CaptureService.this, CaptureService.class);
        stop_intent.setAction("com.ixvevex.screenrecorder.widget.RecordWidget.ACTION_STOP");
        final PendingIntent stop_pi = PendingIntent.getService(CaptureService.this, 9, stop_intent, PendingIntent.FLAG_UPDATE_CURRENT);


        final Intent draw_intent = new Intent(CaptureService.this, CaptureService.class);
        draw_intent.setAction("com.ixvevex.screenrecorder.widget.RecordWidget.ACTION_DRAW");
        final PendingIntent draw_pi = PendingIntent.getService(CaptureService.this, 10, draw_intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // What happens when the notification is touched
        final Intent contentIntent = new Intent(ctx, RouterActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        final PendingIntent pendingIntent = PendingIntent.getActivity(ctx, 3, contentIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx);

        // Set pending intent
        builder.setContentIntent(pendingIntent);
        builder.setOngoing(true);
        builder.setVisibility(Notification.VISIBILITY_PUBLIC);
        builder.setSmallIcon(isRecording ? R.drawable.screen_recording_flash_new : R.drawable.notification_rec_on);
        builder.setContentTitle(getString(R.string.app_name));
        builder.setContentText(getString(isRecording ? R.string.recording_started : R.string.recording_paused));
        builder.setColor(ContextCompat.getColor(ctx, R.color.notificationBgColor));

        // No when value is set, so the builder's creation time is used. Each repost on pause or
        // resume restarts the displayed chronometer.
        builder.setUsesChronometer(true);

        builder.setCategory(Notification.CATEGORY_SERVICE);

        builder.addAction(R.drawable.ic_camera_front_gray_24dp, getString(R.string.record_face_tit), face_cam_pi);
        builder.addAction(R.drawable.ic_stop_white_24dp, getString(R.string.stop), stop_pi);
        builder.addAction(R.drawable.ic_brush_white_24dp, getString(R.string.draw), draw_pi);

        final boolean showProrityIconInNotification = AppPreferences.getInstance().getBoolean(AppPreferences.PrefKey.SHOW_NOTIFICATION_ICON_ON_RECORD, true);
        // The same preference picks both the priority and, on Android 8.0 and later, the default
        // or silent channel. With the default of true, the notification is high priority.
        builder.setPriority(showProrityIconInNotification ? Notification.PRIORITY_HIGH : Notification.PRIORITY_MIN);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannelHelper notificationChannelHelper = new NotificationChannelHelper(mNotificationManager);
            builder.setChannelId(showProrityIconInNotification ? notificationChannelHelper.getDefaultChannel().getId() : notificationChannelHelper.getSilentChannel().getId());
        }

        startForeground(1, builder.build());
    }

    /**
     * When no overlay exists, only the flag is cleared. This is why stopRecording can call it
     * without checking.
     */
    public final void stopDrawing() {
        DeviceHelper.log(tag, "stopDrawing()");
        if (mDrawingOverlay != null) {
            mDrawingOverlay.hide();
            mDrawingOverlay.destroy();
            mDrawingOverlay = null;
        }
        mDrawingActive = false;
    }

    public final void startDrawing() {
        DeviceHelper.log(tag, "startDrawing()");
        // Each start creates a new overlay. The ACTION_DRAW toggle relies on mDrawingActive to
        // avoid starting a second one.
        mDrawingOverlay = new DrawingOverlay(ctx);
        mDrawingOverlay.show();
        mDrawingActive = true;
    }

    public final void showFaceCam() {
        mFaceCamActive = true;
        // The size preference is stored as a string. The default "1" becomes the int passed to
        // inflateForSize, and a non-numeric value makes parseInt throw.
        int faceCamSizeSelection = Integer.parseInt(AppPreferences.getInstance().getString(AppPreferences.PrefKey.FACECAM_SIZE_SELECTION, "1"));
        mFaceCamLayout = FloatingCameraLayout.inflateForSize(ctx, faceCamSizeSelection);

        mFaceCamLayout.setOnFloatingViewCallback(new FloatingView.FloatingViewCallback() {
            @Override
            public void onClick(FloatingView floatingView) {
                // clicks on the face cam need no handling
            }
        });

        mFaceCamLayout.setTextureViewCamCallBack(new TextureViewFaceCam.TextureViewCamCallback() {
            @Override
            public void onCameraError(Exception e) {
                //something went wrong and cannot change front cam view, remove from screen and tell user
                if (getRecordingConfig(CaptureService.this).recordFace) {
                    getFaceCamLayout(CaptureService.this).removeView();
                    setFaceCamLayout(CaptureService.this, null);
                    getRecordingConfig(CaptureService.this).recordFace = false;
                    showMessage(CaptureService.this, getString(R.string.camera_error));
                }
            }

            @Override
            public void onFrontCameraMissing() {
                //if this device does not have front camera the disable facecam
                if (getRecordingConfig(CaptureService.this).recordFace) {
                    // Unlike a camera error, a missing front camera also turns off the saved
                    // RECORD_FACE preference, so later sessions start without the face cam.
                    AppPreferences.getInstance().putBoolean(AppPreferences.PrefKey.RECORD_FACE, false);
                    getFaceCamLayout(CaptureService.this).removeView();
                    setFaceCamLayout(CaptureService.this, null);
                    getRecordingConfig(CaptureService.this).recordFace = false;
                    showMessage(CaptureService.this, getString(R.string.no_front_cam_found));
                }
            }
        });
        int alpha = AppPreferences.getInstance().getInt(AppPreferences.PrefKey.FACECAMERA_TRANSPARENCY, 100);
        // Transparency is a percentage. A stored 75 becomes an alpha of 0.75f, and the default of
        // 100 is fully opaque.
        mFaceCamLayout.setAlpha(alpha * 0.01f);

        mFaceCamLayout.addView();
    }

    public final void hideFaceCam() {
        // The flag is cleared even when no layout exists, for example after a camera error has
        // already removed it.
        mFaceCamActive = false;
        if (mFaceCamLayout != null) {
            // destroy stops the face cam's camera before removing its window.
            mFaceCamLayout.destroy();
            mFaceCamLayout = null;
        }
    }

    public void stopRecording() {
        DeviceHelper.log(tag, "Stop called");

        // Runs before the isRecording check, so even an early return drops the foreground
        // notification.
        stopForeground(true);

        // Many paths call this: projection end, recorder error, shake, screen off, the widget, low
        // storage and the max-duration timer. Only the first call while isRecording is true runs
        // the teardown. The flag is cleared through updateRecordingState, which the recorder's
        // onComplete calls with FINISHED, or the teardown below when the recorder cannot stop.
        if (!isRecording) {
            DeviceHelper.log(tag, "Stop called while not recording! Service must have been terminated! Cleanup");
            return;
        }

        if (mMediaProjection != null) {
            // The callback is unregistered before the recorder is stopped. The projection ending
            // during teardown therefore does not call this method again.
            mMediaProjection.unregisterCallback(mProjectionCallback);
        }
        screenStateReceiver.unregister();
        //remove shake listener
        if (mRecordingConfig.stopOnShake && mShakeDetector != null) {
            mShakeDetector.stop();
        }

        if (mScreenRecorder instanceof ScreenRecorderMediaCodec) {
            if (mPauseButton != null && mPauseButton.isAttachedToWindow()) {
                mWindowManager.removeView(mPauseButton);
            }
        }
        try {
            // The recorder is stopped, reset and released in that order, then dropped. Only after
            // that is the temp file renamed to the target file.
            mScreenRecorder.stop();
            mScreenRecorder.reset();
            mScreenRecorder.release();
            mScreenRecorder = null;
            DeviceHelper.log(tag, "Rename temp file");
            mRecordingConfig.tempFile.renameTo(mRecordingConfig.targetFile);
            DeviceHelper.log(tag, "Stored recording file: " + mRecordingConfig.targetFile.getAbsolutePath());
        } catch (RuntimeException ex) {
            ex.printStackTrace();
            // The recorder never reaches onComplete, so the recording is marked ended here.
            updateRecordingState(RecordingConfig.RecordingState.FINISHED);
        }

        // The banner is removed only while it is still attached.
        if (mRecordingConfig.showBanner && mBannerOverlay != null && mBannerOverlay.isAttachedToWindow()) {
            mWindowManager.removeView(mBannerOverlay);
        }

        // Covers both the configured face cam and one turned on from the notification button.
        if (mRecordingConfig.recordFace || mFaceCamActive) {
            hideFaceCam();
        }

        stopDrawing();
        storageMonitor.stop();
        // Cancels any pending max-duration stop so that it cannot fire during a later session.
        mainHandler.removeCallbacks(stopAfterDurationTask);
        releaseWakeLock();

        //close systems dialogs,so notification menu is also closed
        sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

    }

    public final void releaseWakeLock() {
        // The held check lets this run when no lock was taken, for example when KEEP_SCREEN_ON is
        // off.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
            DeviceHelper.log(tag, "Wakelock released");
        }
    }

    /**
     * Reads mRecordingConfig.showTouches, so a config must already be set. startRecording assigns
     * it before its first call here.
     */
    public final void updateRecordingState(RecordingConfig.RecordingState state) {
        //update flags
        if (state == RecordingConfig.RecordingState.RECORDING) {
            isRecording = true;
            if (mRecordingConfig.showTouches) {
                DeviceHelper.setShowTouches(ctx, true);
            }
        } else {
            isRecording = false;
            if (mRecordingConfig.showTouches) {
                DeviceHelper.setShowTouches(ctx, false);
            }
        }

        //update bound clients
        if (mMessageHandler != null) {
            // The state travels as msg.obj. The client's Handler must cast it back to
            // RecordingState.
            Message msg = new Message();
            msg.obj = state;
            mMessageHandler.sendMessage(msg);
        }

        DeviceHelper.log(tag, "Sending broadcast to widget about recording status");
        // The widget hears UPDATE_RECORDING only for RECORDING. Every other state is reported as
        // UPDATE_STOPPED. The package makes it reach the widget's manifest receiver on API 26+.
        sendBroadcast(new Intent(state == RecordingConfig.RecordingState.RECORDING ? "com.ixvevex.screenrecorder.widget.RecordWidget.UPDATE_RECORDING" : "com.ixvevex.screenrecorder.widget.RecordWidget.UPDATE_STOPPED").setPackage(getPackageName()));
    }

    /**
     * Gives bound clients in the same process direct access to this service instance.
     */
    public class LocalBinder extends Binder {
        public CaptureService getService() {
            return CaptureService.this;
        }
    }
}
