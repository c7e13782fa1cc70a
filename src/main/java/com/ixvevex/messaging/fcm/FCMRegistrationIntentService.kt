/*
 * Runs token registration as queued background work. startRegistration enqueues the job.
 * onHandleWork then fetches the current FCM token and compares it with the one kept in
 * preferences. On a change, it stores the token, asks the content provider to save it on the
 * server, and subscribes to the topics from TopicsProvider. The boolean in the provider's returned
 * Bundle decides whether the saved token is kept. Nothing happens when Google Play services are
 * unavailable.
 */
package com.ixvevex.messaging.fcm

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.app.JobIntentService
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.tasks.Tasks
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.messaging.FirebaseMessaging
import unnamed.FcmPrefKeys
import unnamed.Logger
import unnamed.MessagingConstants
import unnamed.PreferenceDelegate
import unnamed.ProviderCommands
import unnamed.TopicsProvider

class FCMRegistrationIntentService : JobIntentService() {

    override fun onHandleWork(intent: Intent) {
        // Every read and write of fcmToken goes straight to preferences through PreferenceDelegate
        // under FcmPrefKeys.fcmToken.
        var fcmToken: String by PreferenceDelegate(applicationContext, FcmPrefKeys.fcmToken, "")

        Logger.instance().apply {
            if (isLoggable()) Logger.instance().log(TAG, "onHandleWork")
        }

        if (isGooglePlayServicesAvailable()) {
            try {
                // Tasks.await blocks this worker thread until the instance ID task finishes, and
                // throws if the task fails or is interrupted, which lands in the catch below.
                val result = Tasks.await(FirebaseInstanceId.getInstance().instanceId)
                if (Logger.instance().isLoggable()) Logger.instance().log(TAG, "Instance ID FCM token: ${result.token}. Saved FCM token: $fcmToken")
                // An unchanged token ends the work with no server call and no topic subscriptions.
                if (result.token != fcmToken) {
                    // The token is saved before the server call, so a failed call must reset it
                    // for the next run to see a difference and retry.
                    fcmToken = result.token
                    if (Logger.instance().isLoggable()) Logger.instance().log(TAG, "Save token to the server because FCM token is different than ${result.token} saved token $fcmToken")
                    //Save or update on the server
                    if (Logger.instance().isLoggable()) Logger.instance().log(TAG, "Save or update on the server")
                    val requestResultBundle = contentResolver.call(Uri.parse("content://${applicationContext.getString(MessagingConstants.providerAuthorityRes)}"), ProviderCommands.commands.saveToServerMethod, fcmToken, null)
                    // A null Bundle or a missing resultKey counts as failure, the same as an
                    // explicit false.
                    if (!(requestResultBundle?.getBoolean(ProviderCommands.commands.resultKey, false) ?: false)) {
                        if (Logger.instance().isLoggable()) Logger.instance().log(TAG, "Server request failed. Clear saved token")
                        fcmToken = ""
                    }

                    if (Logger.instance().isLoggable()) Logger.instance().log(TAG, "Subscribe to common topics")
                    // Runs after the server call whatever its result, so topics are subscribed
                    // even when the token was cleared.
                    subscribeToTopics()

                    if (Logger.instance().isLoggable()) Logger.instance().log(TAG, "Let UI know")
                }
            } catch (e: Exception) {
                e.printStackTrace()
                // A failure clears the stored token, as a failed server request does, so the next
                // run sends the token again.
                fcmToken = ""
            }

        } else Logger.instance().apply {
            if (isLoggable()) Logger.instance().log(TAG, "Cannot find Google Play services! Do nothing")
        }
    }

    private fun isGooglePlayServicesAvailable() = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this@FCMRegistrationIntentService) == ConnectionResult.SUCCESS

    /**
     * Each topic has its own try, so an exception thrown while subscribing to one topic does not
     * stop the rest.
     */
    private fun subscribeToTopics() {
        TopicsProvider.topics(applicationContext).forEach { topic ->
            Logger.instance().apply {
                if (isLoggable()) Logger.instance().log(TAG, "Subscribing to topic ==> $topic")
                try {
                    FirebaseMessaging.getInstance().subscribeToTopic(topic)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    companion object {
        @JvmStatic
        private val TAG = "FcmRegistrationIntentService"
        @JvmStatic
        private val jobId = 1947995060

        /**
         * Uses the application context so a short-lived caller, such as the messaging service, is
         * not held. The call evaluates to Unit.
         */
        fun startRegistration(context: Context) = Logger.instance().run {
            if (isLoggable()) log(TAG, "startRegistration")
            Intent(context.applicationContext, FCMRegistrationIntentService::class.java).also {
                if (isLoggable()) log(TAG, "enqueueWork")
                enqueueWork(context.applicationContext, FCMRegistrationIntentService::class.java, jobId, it)
            }
            Unit
        }

    }
}
