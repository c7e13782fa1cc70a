/*
 * Request and reply shapes for pulling messages. PullRequestParameters turns the package name and
 * version code into the request's string map. PulledMessage.parse turns a server reply into a
 * message, or null. MessageHandler names the activity that shows a saved message.
 */
package unnamed

import android.content.Context
import com.ixvevex.screenrecorder.activity.GCMAlertActivity
import org.json.JSONObject

/** The JSON fields of a MessagingNew request: the app and its version code. */
class PullRequestParameters(private val app: String, private val version: Long) {
    fun toMap(): Map<String, String> = mapOf("app" to app, "version" to version.toString())

    companion object {
        @Suppress("DEPRECATION")
        fun create(context: Context) = PullRequestParameters(context.packageName,
            try { context.packageManager.getPackageInfo(context.packageName, 0).versionCode.toLong() } catch (e: Exception) { 0L })
    }
}

/**
 * A message from the messaging server: {"d": "{...}"} (or the inner object alone) with title, body,
 * url (optional), id and permanent (shown on every start).
 */
class PulledMessage(val subject: String, val message: String, val extraString: String, val id: Long, val alwaysShow: Boolean) {
    override fun toString() = "PulledMessage(id=$id, subject=$subject, message=$message, extraString=$extraString, alwaysShow=$alwaysShow)"

    companion object {
        /** Null when [json] is not such a message. */
        fun parse(json: String): PulledMessage? = try {
            val outer = JSONObject(json)
            // The d field holds the inner object as a string, so it is parsed a second time.
            // Without d, the outer object itself is read.
            val fields = if (outer.has("d")) JSONObject(outer.getString("d")) else outer
            // title, body and id are required, and a missing one throws, which parse turns into
            // null. url falls back to an empty string and permanent to false.
            PulledMessage(fields.getString("title"), fields.getString("body"), fields.optString("url"), fields.getLong("id"), fields.optBoolean("permanent"))
        } catch (e: Exception) {
            null
        }
    }
}

/** Names the activity that shows a saved message. */
interface MessagingAppInterface {
    fun activityClass(): Class<*>
}

/** The app's MessagingAppInterface: saved messages open in GCMAlertActivity. */
class MessageHandler : MessagingAppInterface {
    override fun activityClass(): Class<*> = GCMAlertActivity::class.java
}
