/*
 * Shows a small draggable overlay above other apps. Tapping it starts a countdown, after which the
 * overlay is hidden and a screenshot is written to a new file in the screenshot directory. The
 * touch listener moves the overlay window by editing the shared layout params, and it returns true
 * after a drag so the tap handler does not also fire. Capture runs the screencap binary through a
 * root shell on API 14 and up, or reads the framebuffer below that. The screencap result listener
 * posts a notification or an error toast and then stops the service, whose teardown removes the
 * overlay.
 */
package com.ixvevex.screenrecorder.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ixvevex.screenrecorder.App;
import com.ixvevex.screenrecorder.AppHelper;
import com.ixvevex.screenrecorder.R;
import com.ixvevex.screenrecorder.helper.AppSoundEffectManager;
import com.ixvevex.screenrecorder.helper.Notifications;
import com.ixvevex.screenrecorder.helper.RawFrameHandler;

import eu.chainfire.libsuperuser.Shell;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class ScreenShotService extends Service {
    String tag = getClass().getName();
    WindowManager wm;
    /**
     * Filled in by onCreate and shifted by the touch listener; with centre gravity, x and y are
     * offsets from the screen centre.
     */
    WindowManager.LayoutParams params;
    LinearLayout screenhotLayout;
    Context mContext;
    ImageView screenShotButton;
    /**
     * Set while a countdown or capture is pending, so further taps are ignored until captureScreen
     * has run.
     */
    boolean waitingToStart = false;
    /**
     * Kept in a field so the screencap result listener, which runs later, can attach the written
     * file to the notification.
     */
    File mOutputVideoFile;

    /**
     * Becomes true once a touch has dragged the overlay; returning true from onTouch bypasses the
     * view's own click handling, so a drag does not also trigger a screenshot.
     */
    boolean touchconsumedbyMove = false;
    int screenShotButtonLastX, screenShotButtonLastY, screenShotButtonFirstX, screenShotButtonFirstY;
    View.OnTouchListener screenShotButtonOnTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            final int X = (int) event.getRawX();
            final int Y = (int) event.getRawY();
            // The totals use the position stored by the previous event, before this event updates
            // it.
            int totalDeltaX = screenShotButtonLastX - screenShotButtonFirstX;
            int totalDeltaY = screenShotButtonLastY - screenShotButtonFirstY;
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // A new touch starts as a tap, whatever the previous touch was.
                    touchconsumedbyMove = false;
                    screenShotButtonLastX = (int) event.getRawX();
                    screenShotButtonLastY = (int) event.getRawY();
                    screenShotButtonFirstX = screenShotButtonLastX;
                    screenShotButtonFirstY = screenShotButtonLastY;
                    break;
                case MotionEvent.ACTION_MOVE:
                    int deltaX = X - screenShotButtonLastX;
                    int deltaY = Y - screenShotButtonLastY;
                    screenShotButtonLastX = (int) event.getRawX();
                    screenShotButtonLastY = (int) event.getRawY();

                    // Example: a down at (100,100) followed by moves to (108,100) and (112,100)
                    // keeps the totals under 15 px, so the touch still counts as a tap; movement
                    // made under the threshold is not applied to the window.
                    if (Math.abs(totalDeltaX) < 15 && Math.abs(totalDeltaY) < 15) {

                        touchconsumedbyMove = false;
                        // represents a click, we aren't moving much
                    } else if (event.getPointerCount() == 1) {
                        // deltaX and deltaY are per-event steps, so the window follows the finger
                        // step by step rather than jumping to the raw position.
                        params.x = params.x + deltaX;
                        params.y = params.y + deltaY;
                        touchconsumedbyMove = true;
                        try {
                            wm.updateViewLayout(screenhotLayout, params);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(mContext, mContext.getString(R.string.error_moving_button), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        touchconsumedbyMove = false;
                    }
                    break;
            }
            return touchconsumedbyMove;
        }

    };
    View.OnClickListener screenShotButtonnOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            touchconsumedbyMove = false;
            if (!waitingToStart) {
                startCountDown();

            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
        wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        params = new WindowManager.LayoutParams();
        params.gravity = Gravity.CENTER | Gravity.CENTER;
        // An overlay window drawn above other apps, which needs the system-alert-window
        // permission. From Android 8 on only the application-overlay type is accepted.
        params.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.format = PixelFormat.TRANSLUCENT;
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        Toast.makeText(mContext, R.string.take_screenshot, Toast.LENGTH_SHORT).show();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A second start while the overlay is showing acts as a toggle and shuts the service down,
        // and onDestroy then removes the overlay.
        if (screenhotLayout != null) {
            stopSelf();
        } else {
            wm.addView(getScreenshotLayout(), params);
        }

        // With START_NOT_STICKY the system does not recreate the service after killing it, so the
        // overlay only returns on a new start.
        return START_NOT_STICKY;
    }

    private void startCountDown() {
        waitingToStart = true;
        // The delay is a setting stored as a string, defaulting to "5"; a non-numeric value makes
        // parseInt throw.
        int delay = Integer.parseInt(App.getAppSettings().getSettingString("RECORDING_START_DELAY", "5"));
        String toastMessage = getString(R.string.screenshot_in);
        final Toast toast = Toast.makeText(mContext, String.format(toastMessage, delay), Toast.LENGTH_SHORT);
        toast.show();

        // Ticks once a second, and millisUntilFinished / 1000 truncates, so with a delay of 5 a
        // tick at about 4990 ms left shows 4.
        new CountDownTimer(delay * 1000, 1000) {
            public void onTick(long millisUntilFinished) {
                toast.setText(String.format(toastMessage, millisUntilFinished / 1000));
                toast.show();
            }

            public void onFinish() {
                android.os.Handler handler = new android.os.Handler();
                // Waits an extra 500 ms after the countdown before capturing, and clears
                // waitingToStart only after captureScreen returns.
                handler.postDelayed(new Runnable() {
                    public void run() {
                        captureScreen();
                        waitingToStart = false;
                    }
                }, 500);
            }
        }.start();
    }

    protected void captureScreen() {
        File destinationFolder = AppHelper.getScreenshotDirectory();
        if (destinationFolder.canWrite()) {
            // Hidden first so the overlay itself is not in the screenshot.
            screenhotLayout.setVisibility(View.GONE);
            mOutputVideoFile = AppHelper.getNewScreenshotFile(destinationFolder.getAbsolutePath());
            AppSoundEffectManager.getInstance(mContext).play(R.raw.shutter);
            if (Build.VERSION.SDK_INT >= 14) {
                useScreencap(mOutputVideoFile);
            } else {
                useFrameBuffer(mOutputVideoFile);
            }
        } else {
            // cant write to screenshot folder!, Post to user!
            AppHelper.Log(tag, "Cannot write to screenshot path. It is not present. Tell user");
            Toast.makeText(App.getContext(), String.format(getString(R.string.unableto_write_storage), destinationFolder), Toast.LENGTH_LONG).show();
        }

    }

    Shell.OnCommandResultListener screenshotCommandResultListener = new Shell.OnCommandResultListener() {
        @Override
        public void onCommandResult(int commandCode, int exitCode, List<String> output) {
            AppHelper.Log(tag, "mScreenRecordingStartCommandListener Command " + commandCode);
            AppHelper.Log(tag, "mScreenRecordingStartCommandListener Exit code " + exitCode);
            for (String msg : output) {
                AppHelper.Log(tag, msg);
            }
            if (exitCode != 0) {
                Toast.makeText(mContext, R.string.take_screenshot_failed, Toast.LENGTH_SHORT).show();
                AppHelper.Log(tag, "Screenshot binary failed");
            } else {
                // Posted under the fixed id 24342, so each new screenshot notification replaces
                // the previous one.
                Notification notification = Notifications.screenshotCapturedNotification(App.getContext(), mOutputVideoFile);
                ((NotificationManager) App.getContext().getSystemService(Context.NOTIFICATION_SERVICE)).notify(24342, notification);
                AppHelper.Log(tag, "Screenshot binary exited successfully");
            }
            // Stopping also removes the overlay in onDestroy, so a screencap capture ends the
            // session whether or not it succeeded.
            stopSelf();
        }
    };

    private void useScreencap(File mOutputVideoFile) {
        String fileout = mOutputVideoFile.getAbsolutePath();
        // Opens a root shell with the watchdog disabled (timeout 0), so a slow capture is not cut
        // off. The result arrives later through the listener, and the shell closes once idle.
        Shell.Interactive shell = new Shell.Builder().useSU().setWantSTDERR(true).setWatchdogTimeout(0).setMinimalLogging(true).open();
        // -p writes PNG. The path is appended unquoted, so it must be a single shell word, and
        // code 0 comes back to the listener as commandCode.
        shell.addCommand("/system/bin/screencap -p " + fileout, 0, screenshotCommandResultListener);
        shell.closeWhenIdle();
    }

    private void useFrameBuffer(File mOutputVideoFile) {
        try {
            RawFrameHandler mFrameBufferHelper = new RawFrameHandler(mContext);
            Bitmap b = mFrameBufferHelper.getFrameStreamBitmapRawImage();
            FileOutputStream fos = new FileOutputStream(mOutputVideoFile);
            // PNG is lossless, so the quality argument of 100 does not change the output.
            b.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(App.getContext(), R.string.take_screenshot_failed, Toast.LENGTH_LONG).show();
        }
    }

    private LinearLayout getScreenshotLayout() {
        // Inflated once and reused; the listeners sit on the whole layout, so any part of it acts
        // as the button.
        if (screenhotLayout == null) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Service.LAYOUT_INFLATER_SERVICE);
            // With a null root, layout params from the XML root are dropped; size and position
            // come from the window params used in onStartCommand.
            screenhotLayout = (LinearLayout) inflater.inflate(R.layout.screenshot_overlay, null);
            screenShotButton = (ImageView) screenhotLayout.findViewById(R.id.screenshot_button);
            screenhotLayout.setOnClickListener(screenShotButtonnOnClickListener);
            screenhotLayout.setOnTouchListener(screenShotButtonOnTouchListener);
        }
        return screenhotLayout;
    }

    @Override
    public void onDestroy() {
        if (screenhotLayout != null) {
            final WindowManager wm = (WindowManager) getSystemService(Service.WINDOW_SERVICE);
            wm.removeView(screenhotLayout);
        }
        super.onDestroy();
    }
}
