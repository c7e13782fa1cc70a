/*
 * Fixed names and small helpers for the push-messaging code: the command provider's method names
 * and Bundle keys, its authority's resource id, the topic names, and a stored version number.
 */
package unnamed

import android.content.Context
import com.ixvevex.screenrecorder.R

/** The methods FCMAppCommandProvider.call() runs and the Bundle keys they use. */
class ProviderCommands private constructor() {
    val processMessageMethod = "METHOD_PROCESS_MESSAGE"
    val saveToServerMethod = "METHOD_SAVE_TO_SERVER"
    val messageKey = "message"
    val resultKey = "result"

    companion object {
        /**
         * The constructor is private, so this single instance is the way to reach the names.
         */
        val commands = ProviderCommands()
    }
}

object MessagingConstants {
    /** The string resource holding FCMAppCommandProvider's authority (the manifest names the same). */
    val providerAuthorityRes = R.string.fcm_provider_authority
}

/** The FCM topics every install subscribes to: all users, and this app's own. */
object TopicsProvider {
    /**
     * The package name serves as the app's own topic, so each app using this code subscribes to a
     * topic of its own.
     */
    fun topics(context: Context) = listOf("all", context.packageName)
}

/** Keeps the newest app version a NewVersionIconInTheMenu push announced. */
class VersionStore(context: Context) {
    /**
     * Backed by the preference key new-version with default 0, so savedVersion returns 0 until a
     * version is saved.
     */
    private var version by preference(context, "new-version", 0)

    fun saveVersion(version: Int) {
        this.version = version
    }

    fun savedVersion() = version
}
