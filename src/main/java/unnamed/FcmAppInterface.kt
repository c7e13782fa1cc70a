/*
 * Handles push-message work for the app: it fetches the Firebase instance token, registers or
 * unregisters it with a backend, and turns incoming messages into notifications, alert activities,
 * a stored version number or a ping. The registration methods run on background coroutines because
 * Tasks.await blocks. Each of them refreshes the stored fcmToken, builds RegistrationParameters
 * and posts them to a register or unregister URL derived from one base endpoint. A preference flag
 * gates both user-facing notification paths, and saveTokenToServer writes that flag from the
 * server's answer. Every message handler casts its BaseMessage to NotificationMessage, so callers
 * must pass that type or a ClassCastException is thrown.
 */
package unnamed

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.google.android.gms.tasks.Tasks
import com.google.firebase.iid.FirebaseInstanceId
import com.ixvevex.messaging.fcm.FCMRegistrationIntentService
import com.ixvevex.screenrecorder.App
import com.ixvevex.screenrecorder.R
import com.ixvevex.screenrecorder.activity.GCMAlertActivity
import com.ixvevex.screenrecorder.activity.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class FcmAppInterface(val context: Context) : NotificationHandler {
    private val tagFcm = "FCMAppInterface"
    private val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    private val versionPrefs = VersionStore(context.applicationContext)

    // The system property "messaging.backend" points runs at another backend.
    private val mEndPoint = System.getProperty("messaging.backend", "https://fcm-backend.example/GCMServer/GCMRegistartionReceiverService.asmx")
    /**
     * The register and unregister URLs are the base endpoint plus a method name, for example base
     * + "/RegisterNew". All three are fixed when this object is constructed, so the system
     * property must be set before that.
     */
    private val endpoints = ServiceEndpoints(
        baseUrl = mEndPoint,
        registerUrl = "$mEndPoint/RegisterNew",
        unregisterUrl = "$mEndPoint/UnRegister"
    )

    override fun getNotificationActivity(): Class<*> = GCMAlertActivity::class.java

    /**
     * Delegated to preference() under FcmPrefKeys.fcmToken with an empty default.
     * registerAutomatically treats the empty value as meaning no token has been obtained yet.
     */
    var fcmToken: String by preference(context.applicationContext, FcmPrefKeys.fcmToken, "")

    /**
     * Do the actual de-registration.
     */
    override fun deRegister() {
        if (AppLogger.instance.isEnabled()) {
            AppLogger.instance.log(tagFcm, "deRegister")
        }
        // Runs off the main thread because Tasks.await blocks, and it throws if called on the main
        // thread. The caller returns at once and learns the outcome only through
        // RegistrationNotifier.
        CoroutineScope(Dispatchers.IO).launch {
            val registrationResult = try {
                //Do get current id
                val token = Tasks.await(FirebaseInstanceId.getInstance().instanceId).token
                fcmToken = token
                val registrationRequest = RegistrationParameters.create(context, fcmToken)
                val result = FCMHelper.talkToBackendServer(endpoints.unregisterUrl, registrationRequest)
                if (AppLogger.instance.isEnabled()) {
                    AppLogger.instance.log(tagFcm, "UnRegister result to be broadcast is $result")
                }
                //Return the result
                RegistrationResult(RegistrationType.UN_REGISTRATION, result)
            } catch (e: Exception) {
                e.printStackTrace()
                // Any failure, including the token fetch itself, becomes a false result. This
                // means the notifier below is reached exactly once per call whether the work
                // succeeded or not.
                RegistrationResult(RegistrationType.UN_REGISTRATION, false)
            }
            RegistrationNotifier.send(context.applicationContext, registrationResult)
        }
    }

    override fun generateLegacyNotificationAlert(baseMessage: BaseMessage) {
        if (AppLogger.instance.isEnabled()) {
            AppLogger.instance.log(tagFcm, "generateLegacyNotificationAlert isUpdateNotificationEnabled: ${isUpdateNotificationEnabled()}, message: $baseMessage")
        }
        val message = (baseMessage as NotificationMessage)
        // Activities are only started directly up to API 28
        if (isUpdateNotificationEnabled() && Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            val intent = Intent(context, getNotificationActivity())
            intent.putExtra("Subject", message.subject)
            intent.putExtra("Message", message.message)
            intent.putExtra("ExtraString", message.extra)
            // NEW_TASK is required when the context is not an Activity; an application or service
            // context would otherwise make startActivity fail.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        }
    }

    override fun generateNotification(baseMessage: BaseMessage, showGcmActivityAsAlertOnClick: Boolean) {
        if (AppLogger.instance.isEnabled()) {
            AppLogger.instance.log(tagFcm, "generateNotification isUpdateNotificationEnabled: ${isUpdateNotificationEnabled()}, showGcmActivityAsAlertOnClick $showGcmActivityAsAlertOnClick, message: $baseMessage")
        }
        val message = (baseMessage as NotificationMessage)
        if (isUpdateNotificationEnabled()) {
            // A tap opens the alert activity when requested and otherwise opens the main activity.
            // Both receive the same Subject, Message and ExtraString extras from
            // buildNotification.
            val activity = if (showGcmActivityAsAlertOnClick) getNotificationActivity() else getMainActivityClass()
            val notification = buildNotification(activity, message.subject, message.subject, message.message, message.extra)
            // The id comes from the message's string form, so a repeat of a message with the same
            // string replaces the shown notification instead of adding a second one.
            notificationManager.notify(message.toString().hashCode(), notification)
        }
    }

    override fun saveNewVersionInfo(baseMessage: BaseMessage) {
        val message = (baseMessage as NotificationMessage)
        if (AppLogger.instance.isEnabled()) {
            AppLogger.instance.log(tagFcm, "saveNewVersionInfo version: ${message.message}")
        }
        // Stays 0 when the message text is not an integer (for example "abc"), and 0 is then saved
        // as the version.
        var receivedVersion = 0
        try {
            receivedVersion = message.message.toInt()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        versionPrefs.saveVersion(receivedVersion)
    }

    override fun sendPingToEndPoint(baseMessage: BaseMessage) {
        //ping the url
        val message = (baseMessage as NotificationMessage)
        if (AppLogger.instance.isEnabled()) {
            AppLogger.instance.log(tagFcm, "sendPingToEndPoint URL : ${message.message}")
        }
        // Fire-and-forget on GlobalScope: the ping is not tied to any lifecycle, and its outcome
        // is neither returned nor logged here.
        GlobalScope.launch(Dispatchers.IO) {
            FCMHelper.sendPing(message.message)
        }
    }

    override fun shouldMessageBeProcessed(baseMessage: BaseMessage): Boolean {
        if (AppLogger.instance.isEnabled()) {
            AppLogger.instance.log(tagFcm, "shouldMessageBeProcessed message: $baseMessage")
        }
        val message = (baseMessage as NotificationMessage)
        // Exhaustive over the three audience values. For example, a ProOnly message on a non-pro
        // build yields false, and an All message is always processed.
        return when (message.audience) {
            AudienceType.All -> true
            AudienceType.ProOnly -> isProApp()
            AudienceType.FreeOnly -> !isProApp()
        }
    }

    override fun getMainActivityClass(): Class<*> = MainActivity::class.java

    override fun isProApp(): Boolean = App.pro

    /**
     * check if updates notifications are enabled
     */
    override fun isUpdateNotificationEnabled(): Boolean {
        return AppPreferences.getInstance().getBoolean(AppPreferences.PrefKey.PROMO_NOTIFICATION, false)
    }

    /**
     * Will check if we have a token. If we don't it will call the registration service otherwise it will do nothing
     */
    override fun registerAutomatically() {
        if (AppLogger.instance.isEnabled()) {
            AppLogger.instance.log(tagFcm, "registerAutomatically fcmToken: $fcmToken")
        }
        // Only an empty stored token triggers registration, so once any token is saved, later
        // calls do nothing, even if that token has since changed on the Firebase side.
        if (fcmToken.isEmpty()) {
            if (AppLogger.instance.isEnabled()) {
                AppLogger.instance.log(tagFcm, "Token was null. Starting registration")
            }
            FCMRegistrationIntentService.startRegistration(context)
        } else {
            if (AppLogger.instance.isEnabled()) {
                AppLogger.instance.log(tagFcm, "We already have a token. Do not start registration")
            }
        }
    }

    /**
     * Manual registration
     */
    override fun registerManually() {
        if (AppLogger.instance.isEnabled()) {
            AppLogger.instance.log(tagFcm, "registerManually")
        }
        // Unlike registerAutomatically, this path always fetches the token and posts it, whether
        // or not one is stored, then broadcasts the outcome as a REGISTRATION result.
        CoroutineScope(Dispatchers.IO).launch {
            val registrationResult = try {
                //Do get current id
                val token = Tasks.await(FirebaseInstanceId.getInstance().instanceId).token
                fcmToken = token
                val registrationRequest = RegistrationParameters.create(context, fcmToken)
                val result = FCMHelper.talkToBackendServer(endpoints.registerUrl, registrationRequest)
                if (AppLogger.instance.isEnabled()) {
                    AppLogger.instance.log(tagFcm, "UnRegister result to be broadcast is $result")
                }
                //Return the result
                RegistrationResult(RegistrationType.REGISTRATION, result)
            } catch (e: Exception) {
                e.printStackTrace()
                RegistrationResult(RegistrationType.REGISTRATION, false)
            }
            RegistrationNotifier.send(context.applicationContext, registrationResult)
        }
    }

    /**
     * Does save the new token to our remote server
     * @param token The token to be saved
     */
    override suspend fun saveTokenToServer(token: String): Boolean {
        // Uses the token passed in rather than fcmToken, and does not store it, so the saved token
        // is left unchanged.
        val registrationRequest = RegistrationParameters.create(context = context, token)
        val result = FCMHelper.talkToBackendServer(endpoints.registerUrl, registrationRequest)
        // A false result therefore turns promo notifications off, and any later
        // generateNotification call shows nothing until the flag is set again.
        setUpdateNotificationEnabled(result)//if saved to server is true, then notifications are enabled
        return result
    }

    /**
     * Saves the value to main preferences
     * @param isEnabled true to enable and false to disable
     */
    override fun setUpdateNotificationEnabled(isEnabled: Boolean) {
        if (AppLogger.instance.isEnabled()) {
            AppLogger.instance.log(tagFcm, "setUpdateNotificationEnabled isEnabled: $isEnabled")
        }
        AppPreferences.getInstance().putBoolean(AppPreferences.PrefKey.PROMO_NOTIFICATION, isEnabled)
    }

    /**
     * Always returns a non-null notification, though the type allows null.
     */
    fun buildNotification(activityClass: Class<*>, ticker: String, title: String, text: String, extra: String): Notification? {
        val notificationIntent = Intent(context, activityClass)
        // CLEAR_TOP with SINGLE_TOP reuses an existing instance of the target activity at the top
        // of the stack, which then receives the new extras through onNewIntent.
        notificationIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        notificationIntent.putExtra("Subject", title)
        notificationIntent.putExtra("Message", text)
        notificationIntent.putExtra("ExtraString", extra)
        // The request code follows the extras, so each different message keeps its own
        // PendingIntent and a repeated identical message reuses its earlier one.
        val pendingIntent = PendingIntent.getActivity(context, (title + text + extra).hashCode(), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT)
        val builder = NotificationCompat.Builder(context)
        // From API 26 on, a notification without a channel is not shown, so a channel is created
        // and attached only on those versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannelHelper(notificationManager).createChannel()
            builder.setChannelId(channel.id)
        }
        builder.apply {
            setContentIntent(pendingIntent)
            setContentTitle(title)
            setContentText(text)
            setTicker(ticker)
            setSmallIcon(R.drawable.ic_scr_icon)
            setWhen(System.currentTimeMillis())
            setColor(ContextCompat.getColor(context, R.color.notificationBgColor))
        }
        // The big-text style lets the full message be read when the notification is expanded. Its
        // build() produces the final Notification from the builder configured above.
        val bigText = NotificationCompat.BigTextStyle(builder)
        bigText.bigText(text)
        val notification = bigText.build()!!
        // Auto-cancel removes the notification from the shade once the user taps it.
        notification.flags = notification.flags or Notification.FLAG_AUTO_CANCEL
        return notification
    }

    /**
     * Update registration so data is current
     */
    override fun updateRegistrationOnTheServer() {
        if (AppLogger.instance.isEnabled()) {
            AppLogger.instance.log(tagFcm, "updateRegistrationOnTheServer")
        }
        // Posts the current token to the register URL but ignores the result and broadcasts
        // nothing. Failures are only printed, so callers cannot tell whether the update reached
        // the server.
        GlobalScope.launch(Dispatchers.IO) {
            try {
                val token = Tasks.await(FirebaseInstanceId.getInstance().instanceId).token
                fcmToken = token
                val registrationRequest = RegistrationParameters.create(context = context, fcmToken)
                FCMHelper.talkToBackendServer(endpoints.registerUrl, registrationRequest)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
