/*
 * Drives a home-screen widget with a single button that starts or stops screen recording.
 * updateWidgetState picks the button's icon and click broadcast from a recording flag and pushes
 * the result to the widget. onReceive handles the button's own broadcasts by opening
 * WidgetDialogActivity, or MainActivity when permissions are lacking. It handles the two update
 * broadcasts by calling updateWidgetState. onUpdate seeds the widget from the capture service's
 * recording flag.
 */
package com.ixvevex.screenrecorder.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.ixvevex.screenrecorder.R;
import com.ixvevex.screenrecorder.activity.MainActivity;
import com.ixvevex.screenrecorder.activity.WidgetDialogActivity;
import com.ixvevex.screenrecorder.service.CaptureService;

import unnamed.CameraPermissionHelper;
import unnamed.DeviceHelper;

public class RecordWidget extends AppWidgetProvider {


    /**
     * Static so any code holding a Context can redraw the widget without a provider instance. The
     * RemoteViews is rebuilt from scratch on each call, so the flag alone fixes both the icon and
     * the click target.
     */
    public static void updateWidgetState(Context context, boolean isRecording) {

        RemoteViews view = new RemoteViews(context.getPackageName(),
                R.layout.widget_layout_new);

        Intent intentStop = new Intent("com.ixvevex.screenrecorder.widget.RecordWidget.ACTION_STOP");
        // An explicit component sends the click broadcast to this provider only, so it arrives in
        // onReceive below.
        intentStop.setComponent(new ComponentName(context.getPackageName(), RecordWidget.class.getName()));

        Intent intentStart = new Intent("com.ixvevex.screenrecorder.widget.RecordWidget.ACTION_RECORD");
        intentStart.setComponent(new ComponentName(context.getPackageName(), RecordWidget.class.getName()));

        // Both PendingIntents use request code 0, but their actions differ, so they stay two
        // separate intents rather than one replacing the other.
        PendingIntent pendingIntentStop = PendingIntent.getBroadcast(context, 0, intentStop, 0);
        PendingIntent pendingIntentStart = PendingIntent.getBroadcast(context, 0, intentStart, 0);


        // For example, isRecording true makes a tap broadcast ACTION_STOP and shows the stop icon,
        // while false makes it broadcast ACTION_RECORD.
        view.setOnClickPendingIntent(R.id.widget_record, isRecording ? pendingIntentStop : pendingIntentStart);

        view.setImageViewResource(R.id.widget_record, isRecording ? R.drawable.ic_stop_white_24dp : R.drawable.ic_record_white_24dp);


        ComponentName comp = new ComponentName(context, RecordWidget.class);
        // Updating by ComponentName applies the views to every placed instance of this widget at
        // once.
        AppWidgetManager.getInstance(context).updateAppWidget(comp, view);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        DeviceHelper.log("RecordWidget", "Intent action is: " + action);

        switch (action) {
            case "com.ixvevex.screenrecorder.widget.RecordWidget.ACTION_RECORD":
                DeviceHelper.log("RecordWidget", "Start recording click");
                Intent startIntent;
                // Below Android 6.0 the permission check is skipped and the dialog opens directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    CameraPermissionHelper cameraPermissionHelper = new CameraPermissionHelper(context);
                    // Without the needed permissions the user is sent to the main screen instead
                    if (cameraPermissionHelper.hasPermissions()) {
                        startIntent = new Intent(context, WidgetDialogActivity.class);
                        // The new-task flag is needed because a broadcast receiver's Context is
                        // not an Activity.
                        startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // The dialog gets the same action string that the stop branch sends with
                        // ACTION_STOP, which lets it tell a start request from a stop request.
                        startIntent.setAction("com.ixvevex.screenrecorder.widget.RecordWidget.ACTION_RECORD");
                        context.startActivity(startIntent);
                    } else {
                        startIntent = new Intent(context, MainActivity.class);
                        startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(startIntent);
                    }
                } else {
                    startIntent = new Intent(context, WidgetDialogActivity.class);
                    startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startIntent.setAction("com.ixvevex.screenrecorder.widget.RecordWidget.ACTION_RECORD");
                    context.startActivity(startIntent);
                }
                break;

            case "com.ixvevex.screenrecorder.widget.RecordWidget.ACTION_STOP":
                DeviceHelper.log("RecordWidget", "Stop recording click");
                Intent stopIntent = new Intent(context, WidgetDialogActivity.class);
                stopIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                stopIntent.setAction("com.ixvevex.screenrecorder.widget.RecordWidget.ACTION_STOP");
                context.startActivity(stopIntent);


                break;


            // These update actions only redraw the widget and start no activity.
            case "com.ixvevex.screenrecorder.widget.RecordWidget.UPDATE_STOPPED":
                DeviceHelper.log("RecordWidget", "Update widget interface to pending");
                updateWidgetState(context, false);
                break;

            case "com.ixvevex.screenrecorder.widget.RecordWidget.UPDATE_RECORDING":
                DeviceHelper.log("RecordWidget", "Update widget interface to recording");
                updateWidgetState(context, true);
                break;
            default:
                // Standard widget broadcasts fall through to the base class, which dispatches them
                // to onUpdate.
                super.onReceive(context, intent);

        }
    }


    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        // New or refreshed widgets show the current recording state, read from the capture
        // service when it is running.
        IBinder binder = peekService(context, new Intent(context, CaptureService.class));
        // peekService does not start or bind the service, so a null binder yields the idle state;
        // otherwise the binder is cast to CaptureService.LocalBinder to read isRecording.
        updateWidgetState(context, binder != null && ((CaptureService.LocalBinder) binder).getService().isRecording());
    }

}
