/*
 * Shows a floating mini control panel for the recorder and sends each button tap either to an
 * activity or, as an action intent, to CaptureService. The shared `recording` flag picks what the
 * record button does. It is set by two broadcast receivers and, once the binding connects, by
 * asking CaptureService directly, and every change is pushed into the floating layout. onCreate
 * shows the layout, registers the receivers and binds; onDestroy undoes each of those. A start
 * intent with action "FINISH" stops the service.
 */
package com.ixvevex.screenrecorder.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.view.LayoutInflater;

import com.ixvevex.screenrecorder.R;
import com.ixvevex.screenrecorder.activity.MainActivity;
import com.ixvevex.screenrecorder.activity.SettingsActivity;
import com.ixvevex.screenrecorder.activity.WidgetDialogActivity;
import com.ixvevex.screenrecorder.onscreen.FloatingMiniLayout;

import unnamed.AppLogger;

public class MiniScrLayoutService extends Service {
    public String logTag = "MiniScrLayoutService";
    public FloatingMiniLayout floatingLayout;
    /**
     * Read by onRecordClick to choose between stopping and starting. Written only by the two
     * receivers and by onServiceConnected.
     */
    public boolean recording = false;
    public Context context;
    public boolean captureConnected = false;
    /**
     * Null until onServiceConnected runs, and set back to null by onServiceDisconnected.
     */
    public CaptureService captureService;


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        context = this;
        // Inflated with no parent view, because the layout is shown on its own through show()
        // rather than inside an activity.
        floatingLayout = (FloatingMiniLayout) LayoutInflater.from(this).inflate(R.layout.floating_mini_scr_layout, null);

        floatingLayout.setCallBack(new FloatingMiniLayout.MiniLayoutCallback() {
            @Override
            public void onSettingsClick() {
                //first we start settings activity then we close the mini recorder
                Intent intent = new Intent(context, SettingsActivity.class);
                // NEW_TASK is needed because a Service has no activity task to launch into.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                // Stopping after the launch makes onDestroy run, which dismisses the floating
                // panel while the settings screen opens.
                stopSelf();

            }

            @Override
            public void onRecordClick() {
                AppLogger.log(logTag, "onRecordClick isRecording? ? " + recording);
                // A stop request goes straight to CaptureService. A start goes through
                // WidgetDialogActivity, launched in its own task.
                if (recording) {
                    Intent intent = new Intent(context, CaptureService.class);
                    intent.setAction("com.ixvevex.screenrecorder.widget.RecordWidget.ACTION_STOP");
                    startService(intent);
                } else {


                    Intent intentRecord = new Intent(context, WidgetDialogActivity.class);
                    intentRecord.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intentRecord.setAction("com.ixvevex.screenrecorder.widget.RecordWidget.ACTION_RECORD");
                    startActivity(intentRecord);

                }
            }

            @Override
            public void onDrawClick() {
                Intent intent = new Intent(context, CaptureService.class);
                intent.setAction("com.ixvevex.screenrecorder.widget.RecordWidget.ACTION_DRAW");
                startService(intent);
            }

            @Override
            public void onExitClick() {
                stopSelf();
            }

            @Override
            public void onRecordingsClick() {
                //first we start main activity then we close the mini recorder
                Intent intent = new Intent(context, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                stopSelf();
            }
        });
        floatingLayout.show();

        // These receivers keep the button state in step with recordings started or stopped
        // elsewhere. They must be unregistered in onDestroy.
        registerReceiver(mRecieverRecordingStarted, new IntentFilter("com.ixvevex.screenrecorder.widget.RecordWidget.UPDATE_RECORDING"));
        registerReceiver(mRecieverRecordingStopped, new IntentFilter("com.ixvevex.screenrecorder.widget.RecordWidget.UPDATE_STOPPED"));

        if (!captureConnected) {
            AppLogger.log(logTag, "Capture service was not connected, connecting");
            Intent intentCaptureService = new Intent(this, CaptureService.class);
            // BIND_AUTO_CREATE starts CaptureService if it is not running. The binder arrives
            // later, on mCaptureConnection.
            bindService(intentCaptureService, mCaptureConnection, Context.BIND_AUTO_CREATE);
        } else {
            AppLogger.log(logTag, "Capture service was connected");
        }
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // Removes the floating panel first, so it never outlives the service.
        floatingLayout.dismiss();
        unregisterReceiver(mRecieverRecordingStarted);
        unregisterReceiver(mRecieverRecordingStopped);
        // onCreate always binds, so the binding is released whether or not it has connected.
        unbindService(mCaptureConnection);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent is null when the system restarts this sticky service after killing it.
        if (intent != null) {
            String action = intent.getAction();
            if (action != null) {
                AppLogger.log(logTag, "Intent action is: " + action);
                if (action.equals("FINISH")) {
                    AppLogger.log(logTag, "Stopping service");
                    stopSelf();
                }
            }

        }
        // START_STICKY asks the system to recreate the service after it is killed. Because of
        // that, the intent can later be null.
        return START_STICKY;
    }

    final public BroadcastReceiver mRecieverRecordingStarted = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AppLogger.log(logTag, "mRecieverRecordingStarted");
            recording = true;
            // Runs on the main thread, so updating the layout's state here is allowed.
            floatingLayout.setRecording(recording);
        }
    };

    final public BroadcastReceiver mRecieverRecordingStopped = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AppLogger.log(logTag, "mRecieverRecordingStopped");
            recording = false;
            floatingLayout.setRecording(recording);
        }
    };
    final public ServiceConnection mCaptureConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder binder) {
            captureService = ((CaptureService.LocalBinder) binder).getService();
            captureConnected = true;
            AppLogger.log(logTag, "Service is connected, mCaptureService.isRecording() ? " + captureService.isRecording());
            // Matches the initial button state to a recording that may already be running when the
            // panel opens.
            if (captureService.isRecording()) {
                recording = true;
                floatingLayout.setRecording(recording);
            } else {
                recording = false;
                floatingLayout.setRecording(recording);
            }


        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Drops the stale service reference; onDestroy still unbinds.
            captureConnected = false;
            captureService = null;
        }
    };
}
