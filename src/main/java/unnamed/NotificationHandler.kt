/*
 * Lists the app-specific work that push-message code calls back into: which activities to open,
 * whether this is the pro app, the update-notification setting, and acting on each incoming
 * message. It also covers registering with the server. saveTokenToServer suspends and reports
 * success as a Boolean.
 */
package unnamed

/** What the push commands ask of the app (FcmAppInterface). */
interface NotificationHandler {
    fun getNotificationActivity(): Class<*>
    fun getMainActivityClass(): Class<*>
    fun isProApp(): Boolean
    fun isUpdateNotificationEnabled(): Boolean
    fun setUpdateNotificationEnabled(isEnabled: Boolean)
    fun shouldMessageBeProcessed(baseMessage: BaseMessage): Boolean
    fun generateLegacyNotificationAlert(baseMessage: BaseMessage)
    fun generateNotification(baseMessage: BaseMessage, showGcmActivityAsAlertOnClick: Boolean)
    fun saveNewVersionInfo(baseMessage: BaseMessage)
    fun sendPingToEndPoint(baseMessage: BaseMessage)
    fun registerAutomatically()
    fun registerManually()
    fun deRegister()
    fun updateRegistrationOnTheServer()
    suspend fun saveTokenToServer(token: String): Boolean
}
