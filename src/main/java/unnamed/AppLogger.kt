package unnamed

import com.ixvevex.screenrecorder.BuildConfig

/**
 * The debug logger of the messaging and service code, under the names its callers use
 * (AppLogger.instance, Logger.instance(), MessagingLogger.get()). Lines go to DeviceHelper.log.
 */
object AppLogger {
    val instance get() = this
    fun instance() = this
    fun get() = this
    fun isLoggable() = BuildConfig.DEBUG
    fun isEnabled() = isLoggable()
    fun debug(tag: String, message: String) = log(tag, message)

    @JvmStatic
    fun log(tag: String, message: String) = DeviceHelper.log(tag, message)
}

typealias Logger = AppLogger
typealias MessagingLogger = AppLogger
