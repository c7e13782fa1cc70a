/*
 * Receives push messages and dispatches them by their Type field, but only after checking that the
 * SendFor audience matches the app's pro or free state. The notification types go through
 * buildNotification, which puts the message fields into the extras of an activity Intent. Alert
 * starts GCMAlertActivity directly, Update calls GcmHelper.register, and Ping fetches the URL
 * carried in Body. Subject, Body and ExtraString reach the launched activity unchanged, under the
 * keys Subject, Message and ExtraString.
 */
package com.ixvevex.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;

import com.google.android.gms.gcm.GcmListenerService;
import com.ixvevex.screenrecorder.App;
import com.ixvevex.screenrecorder.R;
import com.ixvevex.screenrecorder.activity.GCMAlertActivity;
import com.ixvevex.screenrecorder.activity.MainActivity;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.util.Random;

import unnamed.BigTextStyle;
import unnamed.GcmHelper;
import unnamed.NotificationBuilder;
import unnamed.ResourceColors;

/**
 * GCMintentService is a normal Google Play service.
 * If receive message process it and alert user
 */

public class GCMintentService extends GcmListenerService {

    /**
     * Starts GCMAlertActivity immediately; FLAG_ACTIVITY_NEW_TASK is required because the context
     * here is a service, not an activity.
     */
    private static void showAlertActivity(Context context, String subject, String body, String extraString) {
        Intent dialogIntent = new Intent(context, GCMAlertActivity.class);
        dialogIntent.putExtra("Subject", subject);
        dialogIntent.putExtra("Message", body);
        dialogIntent.putExtra("ExtraString", extraString);
        dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(dialogIntent);

    }

    private static void showAlertNotification(Context context, String subject, String body, String extraString) {

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Alert variant: tapping it opens GCMAlertActivity, it blinks the LED, and it is
        // auto-cancelled on tap.
        Notification notification = buildNotification(context, GCMAlertActivity.class, subject, subject, body, extraString, true, false, true);
        // The id is random in 1000..9998 (nextInt(8999) returns 0..8998), so separate messages
        // normally post separate notifications rather than replacing one another.
        nm.notify(new Random().nextInt(8999) + 1000, notification);

    }

    private static void showMessageNotification(Context context, String subject, String body, String extraString) {

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Plain message variant: tapping it opens MainActivity, with no lights and without
        // FLAG_AUTO_CANCEL.
        Notification notification = buildNotification(context, MainActivity.class, subject, subject, body, extraString, false, false, false);
        nm.notify(new Random().nextInt(8999) + 1000, notification);

    }

    public static Notification buildNotification(Context context, Class<?> cls, String ticker, String subject, String body, String extraString, boolean showLights, boolean keepShowing, boolean autocancel) {

        Intent notificationIntent = new Intent(context, cls);
        // Adding these two distinct single-bit flags gives the same value as OR-ing them: an
        // instance already on top is reused, and activities above an existing instance are
        // cleared.
        int flags = Intent.FLAG_ACTIVITY_SINGLE_TOP + Intent.FLAG_ACTIVITY_CLEAR_TOP;
        notificationIntent.setFlags(flags);
        notificationIntent.putExtra("Subject", subject);
        notificationIntent.putExtra("Message", body);
        notificationIntent.putExtra("ExtraString", extraString);
        // The request code is the hash of the three strings, so with FLAG_UPDATE_CURRENT a repeat
        // of the same content refreshes one PendingIntent, while different content gets its own
        // PendingIntent with its own extras; null fields concatenate as "null".
        PendingIntent contentIntent = PendingIntent.getActivity(context, (subject + body + extraString).hashCode(), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationBuilder notifBuilder = new NotificationBuilder(context)
                .setContentIntent(contentIntent)
                .setContentTitle(subject)
                .setContentText(body)
                .setTicker(ticker)
                .setSmallIcon(R.drawable.ic_launcher)
                .setWhen(System.currentTimeMillis())
                .setColor(ResourceColors.getColor(context, R.color.notificationBgColor));

        if (showLights) {
            // Red LED, on for 1000 ms and off for 2000 ms.
            notifBuilder.setLights(Color.RED, 1000, 2000);

        }
        Notification notification = new BigTextStyle(notifBuilder).bigText(body).build();
        // The auto-cancel bit is OR-ed into the already built Notification, because build() on the
        // style produces the final object.
        if (autocancel) {
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
        }


        return notification;
    }


    /**
     * Performs a blocking GET and returns the response body as text; a non-2xx status or any
     * exception yields the empty string.
     */
    private static String sendPing(String pingURL) {
        String result = "";
        GcmHelper.log("GCM", "Sending ping to: " + pingURL);
        try {

            OkHttpClient httpClient = new OkHttpClient();
            Request request = new Request.Builder()
                    .url(pingURL)
                    .build();

            Response response = httpClient.newCall(request).execute();
            if (response.isSuccessful()) {
                result = response.body().string();
                GcmHelper.log("GCM", "Response was: " + result);
            } else {
                // On failure the unread body is closed so the connection is released.
                response.body().close();
            }

        } catch (Exception e) {
            e.printStackTrace();

        }
        return result;
    }


    @Override
    public void onMessageReceived(String from, Bundle data) {

        // A message with no data is ignored entirely.
        if (!data.isEmpty()) {

            String type = data.getString("Type");
            String subject = data.getString("Subject");
            String body = data.getString("Body");
            String extraString = data.getString("ExtraString");
            String sendFor = data.getString("SendFor");
            // Type and SendFor are required; subject, body and extraString may be null and are
            // passed on as they are.
            if ((type != null && sendFor != null)) {
                GcmHelper.log("GCMintentService", "Received message Type: " + type + " Subject: " + subject + " Body: " + body + " ExtraString: " + extraString + " SendFor: " + sendFor);
                // Messages for the other audience are logged above but then dropped here.
                if (shouldProcess(sendFor)) {


                    // Type values matching no case are ignored.
                    switch (type) {
                        case "Notification":
                            GcmHelper.log("GCMintentService", "Type was Notification. Showing notification for message");
                            showMessageNotification(this, subject, body, extraString);
                            break;
                        case "Update":
                            GcmHelper.log("GCMintentService", "Type was update. Sending sending GCM update to backend");
                            GcmHelper.register(App.getContext(), "YOUR_GCM_SENDER_ID");
                            break;
                        case "Alert":
                            GcmHelper.log("GCMintentService", "Type was Alert. Showing alert");
                            showAlertActivity(this, subject, body, extraString);

                            break;
                        case "AlertWithNotification":
                            GcmHelper.log("GCMintentService", "Type was AlertWithNotification. Showing notification for message");
                            showAlertNotification(this, subject, body, extraString);
                            break;

                        case "Ping":
                            GcmHelper.log("GCMintentService", "Type was ping. Sending ping to url in the message. Message hould contain only the URL");
                            sendPing(body);
                        default:


                    }
                }
            }


        }

    }

    /**
     * "all" and any unrecognized value are processed, "pro" only when App.isPro is set, and "free"
     * only when it is not; for example, SendFor "pro" on a free install returns false. sendFor
     * must be non-null, since switching on a null String throws NullPointerException;
     * onMessageReceived checks this first.
     */
    private boolean shouldProcess(String sendFor) {


        boolean shouldProcess = true;

        switch (sendFor) {
            case "all":
                GcmHelper.log("GCMintentService", "Received message for all, process message");
                break;
            case "pro":
                if (App.isPro) {
                    GcmHelper.log("GCMintentService", "Received message for pro, process message");

                } else
                    shouldProcess = false;

                break;
            case "free":
                if (!App.isPro) {
                    GcmHelper.log("GCMintentService", "Received message for free, process message");

                } else
                    shouldProcess = false;
                break;
        }


        return shouldProcess;
    }


}
