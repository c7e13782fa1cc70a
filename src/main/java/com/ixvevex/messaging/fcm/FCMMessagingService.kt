/*
 * Receives FCM callbacks and forwards them. Each incoming message is converted to a PushMessage,
 * parcelled into a Bundle and passed to the content provider's process-message command through
 * contentResolver.call. Each new token starts the registration job. The provider authority is read
 * from a string resource, so it must match the authority the provider declares.
 */
package com.ixvevex.messaging.fcm

import android.net.Uri
import android.os.Bundle
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import unnamed.Logger
import unnamed.MessagingConstants
import unnamed.ProviderCommands
import unnamed.PushMessage

class FCMMessagingService : FirebaseMessagingService() {
    private val tag = "FCMMessagingService"

    override fun onDeletedMessages() {
        Logger.instance().apply {
            if (isLoggable()) Logger.instance().log(tag, "onDeletedMessages")
        }
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        Logger.instance().apply {
            if (isLoggable()) Logger.instance().log(tag, "Message received: ${remoteMessage.data}")

            // this@run is the converted PushMessage, stored under the same messageKey the provider
            // reads back.
            PushMessage.fromRemoteMessage(remoteMessage).run {
                val bundle = Bundle().apply {
                    putParcelable(ProviderCommands.commands.messageKey, this@run)

                }
                if (isLoggable()) log(tag, "Message was Not null. Calling content provider command METHOD_PROCESS_MESSAGE")
                contentResolver.call(Uri.parse("content://${applicationContext.getString(MessagingConstants.providerAuthorityRes)}"), ProviderCommands.commands.processMessageMethod, null, bundle)
            }
        }
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        Logger.instance().apply {
            if (isLoggable()) Logger.instance().log(tag, "New token received: $token. Calling FcmRegistrationIntentService.startRegistration")
        }
        // The registration work compares this token with the saved one and sends it to the server
        // only when they differ.
        FCMRegistrationIntentService.startRegistration(this@FCMMessagingService)
    }
}
