/*
 * Handles incoming Firebase data messages and keeps only those that carry both Type and SendFor
 * and whose SendFor matches the current free or pro build. Matching messages are dispatched by
 * Type to a notification, an alert activity, an HTTP ping to the URL in Body, or a GCM update sent
 * to the backend. Unknown types are dropped silently. Subject, Body and ExtraString are passed on
 * as they arrived, which may be null.
 */
package com.ixvevex.gcm;

import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import unnamed.GcmHelper;
import unnamed.HttpClient;
import unnamed.HttpRequest;
import unnamed.HttpResponse;
import unnamed.IncomingMessage;
import unnamed.Settings;

/**
 Message from server will always contain configuration(all,free,pro), type of the message and body of the message
 
 <p>
 Type can be:
 AlertWithNotification, Notification, Alert, Ping, Update
 </p>
 
 <p>
 Example:
 {
 "data": {
 "SendFor":"all",
 "Subject":"AlertWithNotification Subject",
 "Body":"AlertWithNotification Message",
 "Type":"AlertWithNotification"
 },
 "to":"<registration-token>"
 }
 */
public class FirebaseMessagingIntentService extends FirebaseMessagingService {


    /**
     * Starts the configured alert activity with the message fields as extras;
     * FLAG_ACTIVITY_NEW_TASK is needed because the caller is a service, not an activity.
     */
    private static void showAlertActivity(Context context, String subject, String msg, String extraString) {


        Intent alertIntent = new Intent(context, Settings.getAlertActivityClass());
        alertIntent.putExtra("Subject", subject);
        alertIntent.putExtra("Message", msg);
        alertIntent.putExtra("ExtraString", extraString);
        alertIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(alertIntent);
    }

    /**
     * Performs a blocking request to the given URL and returns the response body text on success;
     * on an unsuccessful status or any exception it returns an empty string. The only caller
     * ignores the result.
     */
    private static String sendPing(String URL) {
        GcmHelper.log("FirebaseMessagingIntentService", "Sending ping to: " + URL);
        try {
            HttpClient.Builder builder = new HttpClient.Builder();


            // Each timeout is 10 * 1000 = 10000 ms, so a stalled connect, read or write gives up
            // after ten seconds.
            builder.connectTimeout(10 * 1000L, TimeUnit.MILLISECONDS);
            builder.readTimeout(10 * 1000L, TimeUnit.MILLISECONDS);
            builder.writeTimeout(10 * 1000L, TimeUnit.MILLISECONDS);

            HttpClient client = builder.build();


            HttpRequest request = new HttpRequest.Builder()
                    .url(URL)
                    .build();


            HttpResponse response = client.newCall(request).execute();

            if (response.isSuccessful()) {
                String reponseString = response.body().string();
                GcmHelper.log("FirebaseMessagingIntentService", "Response was: " + reponseString);
                return reponseString;
            }
            // The body is closed only on this path; on success it is consumed by string() instead.
            response.body().close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }


    @Override
    public void onMessageReceived(IncomingMessage message) {
        Map<String, String> data = message.getData();
        // A message with no data payload carries nothing to dispatch and is ignored.
        if (!data.isEmpty()) {
            String type = data.get("Type");
            String subject = data.get("Subject");
            String body = data.get("Body");
            String extraString = data.get("ExtraString");//optional
            String configuration = data.get("SendFor");
            // Type and SendFor are required; they are checked before the switches, since switching
            // on a null String throws.
            if (type == null) {
                return;
                //without a type there is no message for processing
            }
            if (configuration == null) {
                return;
            }
            GcmHelper.log("FirebaseMessagingIntentService", "Received message Type: " + type + " Subject: " + subject + " Body: " + body + " ExtraString: " + extraString + " SendFor: " + configuration);

            if (shouldProcessFor(configuration)) {

                // A Type matching none of these cases takes no action.
                switch (type) {
                    case "AlertWithNotification":
                        GcmHelper.log("FirebaseMessagingIntentService", "Type was AlertWithNotification. Showing notification for message");
                        Settings.showAlertWithNotification(this, subject, body, extraString);
                        break;
                    case "Notification":
                        GcmHelper.log("FirebaseMessagingIntentService", "Type was Notification. Showing notification for message");
                        Settings.showNotification(this, subject, body, extraString);
                        break;
                    case "Alert":
                        GcmHelper.log("FirebaseMessagingIntentService", "Type was Alert. Showing alert");
                        showAlertActivity(this, subject, body, extraString);
                        break;
                    case "Ping":
                        GcmHelper.log("FirebaseMessagingIntentService", "Type was ping. Sending ping to url in the message. Message should contain only the URL");
                        // For Ping the Body holds the URL; the response text is discarded.
                        sendPing(body);
                        break;
                    case "Update":
                        GcmHelper.log("FirebaseMessagingIntentService", "Type was update. Sending sending GCM update to backend");
                        // The application context is used here instead of the service.
                        GcmHelper.sendUpdateToBackend(Settings.getAppContext(), Settings.getGcmConfig());
                        break;
                }
            }
        }
    }


    /**
     * Check if we need to process for free or pro or all
     *
     * @param configuration "all", "pro" or "free"; any other value is processed too
     * @return True if the message is meant for the current build
     */
    private boolean shouldProcessFor(String configuration) {
        // Only a build mismatch rejects a message: for example "pro" on a build where isPro() is
        // false leaves checkPassed false, while "all" or an unrecognised value such as "beta"
        // returns true.
        boolean checkPassed = false;
        switch (configuration) {
            case "all":
                GcmHelper.log("FirebaseMessagingIntentService", "Received message for all, process message");
                checkPassed = true;
                break;
            case "pro":
                if (Settings.isPro()) {
                    GcmHelper.log("FirebaseMessagingIntentService", "Received message for pro, process message");
                    checkPassed = true;
                }
                break;
            case "free":
                if (!Settings.isPro()) {
                    GcmHelper.log("FirebaseMessagingIntentService", "Received message for free, process message");
                    checkPassed = true;
                }
                break;
            default:
                checkPassed = true;
                break;
        }
        return checkPassed;
    }
}
