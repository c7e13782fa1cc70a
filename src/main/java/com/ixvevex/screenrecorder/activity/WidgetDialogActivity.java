/*
 * Turns a widget's record or stop action into calls on CaptureService, then closes. A record
 * action asks the system for screen-capture consent with request code 2. onActivityResult then
 * checks free storage and builds a RecordingConfig from the consent result. It starts recording on
 * the bound service, or, if there is no binding yet, sets startAfterBind and binds so that
 * onServiceConnected starts the recording and finishes. A stop action reaches the service through
 * startService. onResume binds whenever not bound, and without App.pro each intent goes to the pro
 * launcher instead.
 */
package com.ixvevex.screenrecorder.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.Toast;

import com.ixvevex.screenrecorder.App;
import com.ixvevex.screenrecorder.R;
import com.ixvevex.screenrecorder.service.CaptureService;

import unnamed.DeviceHelper;
import unnamed.ProVersionLauncher;
import unnamed.RecordingConfig;
import unnamed.StorageHelper;
import unnamed.StorageInfo;

public class WidgetDialogActivity extends Activity implements DialogInterface.OnClickListener, DialogInterface.OnDismissListener {
    private final static String TAG = "WidgetClickDialog";
    public Context activityContext;
    public MediaProjectionManager projectionManager;
    /**
     * Only the connection callbacks change bound: true on connect, false on disconnect. onResume
     * and onDestroy read it to decide whether to bind or unbind.
     */
    public boolean bound = false;
    public CaptureService captureService;
    public RecordingConfig recordingParams;
    /**
     * onActivityResult sets this when consent arrives without a live binding. It makes
     * onServiceConnected start recording and finish, and it stops onActivityResult from finishing
     * first.
     */
    public boolean startAfterBind = false;
    /**
     * Starts as FINISHED and becomes RECORDING only when a connection finds the service already
     * recording; handleIntent asks for consent only while it is FINISHED.
     */
    public RecordingConfig.RecordingState recordingState = RecordingConfig.RecordingState.FINISHED;
    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            WidgetDialogActivity.this.captureService = ((CaptureService.LocalBinder) service).getService();
            bound = true;
            DeviceHelper.log(TAG, "Service is connected, mCaptureService.isRecording() ? " + captureService.isRecording());
            if (captureService.isRecording()) {
                recordingState = RecordingConfig.RecordingState.RECORDING;
            } else {
                recordingState = RecordingConfig.RecordingState.FINISHED;
                //start recording
                if (startAfterBind) {
                    DeviceHelper.log(TAG, "onServiceConnected mStartRecodingAfterBounded was true and captureservice was not recording, start recording");
                    // Uses the recordingParams stored by onActivityResult before it bound.
                    captureService.startRecording(recordingParams);
                }

            }
            // The recording deferred by onActivityResult has its service now; the activity closes.
            if (startAfterBind) {
                finish();
            }


        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            bound = false;
            captureService = null;
            recordingState = RecordingConfig.RecordingState.FINISHED;
        }
    };

    public final void handleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (action != null) {
                if (action.equals("com.ixvevex.screenrecorder.widget.RecordWidget.ACTION_RECORD")) {
                    //start recording
                    if (recordingState == RecordingConfig.RecordingState.FINISHED) {
                        DeviceHelper.log(TAG, "Start recording");
                        try {
                            // Request code 2 ties this consent screen to the branch in
                            // onActivityResult; the activity stays open until that result comes
                            // back.
                            startActivityForResult(projectionManager.createScreenCaptureIntent(), 2);
                        } catch (ActivityNotFoundException e) {
                            // If no activity handles the capture intent, a toast is shown and the
                            // activity is left open.
                            Toast.makeText(activityContext, R.string.no_media_projection, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        DeviceHelper.log(TAG, "Already recording");
                    }
                } else if (action.equals("com.ixvevex.screenrecorder.widget.RecordWidget.ACTION_STOP")) {
                    //Stop recording
                    DeviceHelper.log(TAG, "Stop recording");
                    final Intent stopIntent = new Intent(this, CaptureService.class);
                    stopIntent.setAction("com.ixvevex.screenrecorder.widget.RecordWidget.ACTION_STOP");
                    // The stop is delivered through startService with the same action string, so
                    // it reaches the service whether or not this activity holds a binding.
                    startService(stopIntent);
                    finish();
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result, including other request codes, ends with finish() below, except a start
        // deferred until the binding arrives, which onServiceConnected finishes.
        if (requestCode == 2) {
            DeviceHelper.log(TAG, "requestCode : " + requestCode);
            // A non-OK result or missing data leads to the permission toast.
            if (resultCode == RESULT_OK && data != null) {
                StorageInfo storageInfo = new StorageInfo(StorageHelper.getStorageRoot());
                // Recording is prepared only when StorageInfo reports enough space at the storage
                // root; otherwise the toast shows the available and required sizes.
                if (storageInfo.hasEnoughSpace()) {
                    // The builder takes the consent result code and data from the capture screen.
                    RecordingConfig.Builder paramsBuilder = new RecordingConfig.Builder(activityContext, resultCode, data);
                    paramsBuilder.setMaxDuration(-1L);
                    recordingParams = paramsBuilder.build();
                    // This branch and the next one do the same thing: a null service and an
                    // unbound connection both bind and defer the start.
                    if (captureService == null) {
                        //reconnect and start recording after service is bound
                        DeviceHelper.log(TAG, "onActivityResult mCaptureServiceConnection was not established, reconnect and record");
                        startAfterBind = true;
                        //bind
                        bindService(new Intent(this, CaptureService.class), serviceConnection, Context.BIND_AUTO_CREATE);
                    } else if (!bound) {
                        //reconnect and start recording after service is bound
                        DeviceHelper.log(TAG, "onActivityResult mCaptureServiceConnection was not established, reconnect and record");
                        startAfterBind = true;
                        //bind
                        bindService(new Intent(this, CaptureService.class), serviceConnection, Context.BIND_AUTO_CREATE);
                    } else {
                        DeviceHelper.log(TAG, "onActivityResult start recording");
                        // With a live binding, recording starts at once and startAfterBind is not
                        // set here, so the check below finishes the activity.
                        captureService.startRecording(recordingParams);
                    }

                } else {

                    Toast.makeText(this, String.format(getString(R.string.runout_of_space), DeviceHelper.formatFileSize(storageInfo.getAvailableSpace(), true), DeviceHelper.formatFileSize(storageInfo.getRequiredSpace(), true)), Toast.LENGTH_LONG).show();

                }

            } else {
                Toast.makeText(activityContext, R.string.permission_error, Toast.LENGTH_SHORT).show();
            }
        }
        //Close activity
        if (!startAfterBind) {
            finish();
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Every click finishes the activity; only the positive button first opens the pro version.
        if (which == DialogInterface.BUTTON_POSITIVE) ProVersionLauncher.launchProVersion(activityContext);
        finish();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The selected locale is applied before super.onCreate, ahead of any resource lookup in
        // this activity.
        App.setLocale(this, App.getSelectedLocale());
        super.onCreate(savedInstanceState);
        activityContext = this;
        projectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);

        DeviceHelper.log(TAG, "onCreate");
        // The launch intent takes the same path as later ones, so the pro check and the action
        // handling both run from onNewIntent.
        onNewIntent(getIntent());

    }

    @Override
    public void onDestroy() {

        // unbindService is called only while connected; after onServiceDisconnected it is skipped.
        if (bound) {
            unbindService(serviceConnection);
        }
        super.onDestroy();
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {

        finish();
    }


    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent() in step with the newest intent.
        setIntent(intent);
        if (App.pro) {
            handleIntent(intent);
        } else {
            ProVersionLauncher.launchProVersion(this);
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        DeviceHelper.log(TAG, "onResume");
        // Binds on each resume that finds no live connection, so onServiceConnected reads the
        // service's recording state again; BIND_AUTO_CREATE creates the service if needed.
        if (!bound) {
            DeviceHelper.log(TAG, "Capture service was not connected, connecting");
            //bind
            bindService(new Intent(this, CaptureService.class), serviceConnection, Context.BIND_AUTO_CREATE);
        } else {
            DeviceHelper.log(TAG, "Capture service was connected");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
    }


}
