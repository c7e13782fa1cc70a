/*
 * Runs commands that other components send through call() and hands them to FcmAppInterface. The
 * query, insert, delete, update and getType hooks do no work, so call() is the only path that does
 * anything. A process-message command carries a PushMessage parcel, is dispatched by message type,
 * and returns null. A save-to-server command carries the token as its argument and returns a
 * Bundle with a boolean under resultKey. onCreate must set up fcmAppInterface before any command
 * arrives.
 */
package com.ixvevex.messaging.fcm

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import kotlinx.coroutines.runBlocking
import unnamed.FcmAppInterface
import unnamed.Logger
import unnamed.ProviderCommands
import unnamed.PushMessage
import unnamed.PushMessageType

class FCMAppCommandProvider : ContentProvider() {

    private val tag = "FCMAppCommandProvider"
    /**
     * Assigned only in onCreate, and only when a context exists; every command in call() uses it
     * without a check.
     */
    private lateinit var fcmAppInterface: FcmAppInterface

    override fun onCreate(): Boolean {
        val context = context
        // A null context leaves fcmAppInterface unset and reports that creation failed.
        return if (context != null) {
            fcmAppInterface = FcmAppInterface(context)
            true
        } else {
            false
        }
    }

    /**
     * The data-access hooks return null or 0, so this provider serves only through call().
     */
    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor? {
        return null
    }

    override fun getType(uri: Uri): String? {
        return ""
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        return null
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        return 0
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int {
        return 0
    }

    override fun call(method: String, methodArgument: String?, messageInBundle: Bundle?): Bundle? {

        // apply returns the Logger itself, so in the run block below, the bare isLoggable() and
        // log() calls go to that same Logger.
        Logger.instance().apply {
            if (isLoggable())
                Logger.instance().log(tag, "Call method: $method, methodArgument: $methodArgument, messageInBundle: $messageInBundle")
        }.run {
            when (method) {
                ProviderCommands.commands.processMessageMethod -> {
                    if (isLoggable()) {
                        log(tag, "METHOD_PROCESS_MESSAGE")
                    }
                    // If the bundle is null, or nothing is parcelled under messageKey, all
                    // processing is skipped and the method still returns null.
                    messageInBundle?.getParcelable<PushMessage>(ProviderCommands.commands.messageKey)?.let {
                        if (fcmAppInterface.shouldMessageBeProcessed(it)) {
                            if (isLoggable())
                                log(tag, "METHOD_PROCESS_MESSAGE: shouldMessageBeProcessed is True")
                            // Each type maps to one FcmAppInterface action. Notification and
                            // AlertWithNotification both use generateNotification and differ only
                            // in the boolean flag. Update ignores the message contents.
                            when (it.type) {
                                PushMessageType.LegacyAlert -> {
                                    if (isLoggable()) log(tag, "PushMessageType.LegacyAlert")
                                    fcmAppInterface.generateLegacyNotificationAlert(it)
                                }
                                PushMessageType.Notification -> {
                                    if (isLoggable()) log(tag, "PushMessageType.Notification")
                                    fcmAppInterface.generateNotification(it, false)
                                }
                                PushMessageType.AlertWithNotification -> {
                                    if (isLoggable()) log(tag, "PushMessageType.AlertWithNotification")
                                    fcmAppInterface.generateNotification(it, true)
                                }
                                PushMessageType.NewVersionIconInTheMenu -> {
                                    if (isLoggable()) log(tag, "PushMessageType.NewVersionIconInTheMenu")
                                    fcmAppInterface.saveNewVersionInfo(it)
                                }
                                PushMessageType.Ping -> {
                                    if (isLoggable()) log(tag, "PushMessageType.Ping")
                                    fcmAppInterface.sendPingToEndPoint(it)
                                }
                                PushMessageType.Update -> {
                                    if (isLoggable()) log(tag, "PushMessageType.Update")
                                    fcmAppInterface.updateRegistrationOnTheServer()
                                }
                            }
                        }
                    }
                }
                ProviderCommands.commands.saveToServerMethod -> {
                    if (isLoggable())
                        log(tag, "METHOD_SAVE_TO_SERVER. Token is $methodArgument")

                    methodArgument?.let {
                        // runBlocking holds the calling thread until the server request finishes,
                        // so the caller gets the result back synchronously.
                        val requestResult = runBlocking { fcmAppInterface.saveTokenToServer(it) }
                        if (isLoggable())
                            log(tag, "METHOD_SAVE_TO_SERVER result is $requestResult")

                        // Returning here skips the final return null. A null token falls through
                        // to that null, which the registration service reads as a failure.
                        return Bundle().apply {
                            putBoolean(ProviderCommands.commands.resultKey, requestResult)
                        }
                    }
                }
                else -> {}
            }
        }
        // This is reached for process-message commands, a null token, and any unknown method name.
        return null
    }
}
