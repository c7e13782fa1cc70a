/*
 * Data shapes for registering a device token with the backend and reporting the result.
 * RegistrationParameters becomes the request's string map, and ServiceEndpoints holds the URLs.
 * RegistrationResult carries the type and success through a Parcel inside the Intent that
 * RegistrationNotifier broadcasts locally.
 */
package unnamed

import android.content.Context
import android.content.Intent
import android.os.Parcel
import android.os.Parcelable
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import java.util.Locale

/** The JSON fields of a RegisterNew / UnRegister request: the token, the app and the user's language. */
class RegistrationParameters(private val token: String, private val app: String, private val language: String) {
    /**
     * The token is sent under the key deviceId.
     */
    fun toMap(): Map<String, String> = mapOf("deviceId" to token, "app" to app, "language" to language)

    companion object {
        fun create(context: Context, token: String) =
            RegistrationParameters(token, context.packageName, Locale.getDefault().getDisplayLanguage(Locale.ENGLISH).ifEmpty { "N/A" })
    }
}

/** The base URL of the registration backend and its two methods. */
data class ServiceEndpoints(val baseUrl: String, val registerUrl: String, val unregisterUrl: String)

enum class RegistrationType { REGISTRATION, UN_REGISTRATION }

/** The outcome of a manual registration or de-registration, as the settings screen receives it. */
class RegistrationResult(val type: RegistrationType, val isSuccess: Boolean) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(type.name)
        // The Boolean is written as an int, 1 or 0, and read back as true only for 1.
        parcel.writeInt(if (isSuccess) 1 else 0)
    }

    override fun describeContents() = 0

    override fun toString() = "RegistrationResult(type=$type, isSuccess=$isSuccess)"

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<RegistrationResult> {
            // Reads the type and then the success flag, the order writeToParcel wrote them.
            override fun createFromParcel(parcel: Parcel) = RegistrationResult(RegistrationType.valueOf(parcel.readString()!!), parcel.readInt() == 1)
            override fun newArray(size: Int) = arrayOfNulls<RegistrationResult>(size)
        }
    }
}

/** Sends each [RegistrationResult] as the local broadcast "request-completed" (extra "key-for-bundle"). */
object RegistrationNotifier {
    fun send(context: Context, result: RegistrationResult) {
        // LocalBroadcastManager delivers only within this process, to receivers registered with it
        // for request-completed.
        LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("request-completed").putExtra("key-for-bundle", result))
    }
}
