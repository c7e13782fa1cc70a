/*
 * Push data arrives as a Firebase RemoteMessage, and fromRemoteMessage turns it into a
 * PushMessage. That object then travels in a Bundle as a Parcelable. NotificationMessage holds the
 * shown text, the extra string and the audience, and PushMessage adds the type. writeToParcel
 * writes type, subject, message, extra and audience in that order, and createFromParcel reads them
 * back in the same order, so the two must change together.
 */
package unnamed

import android.os.Parcel
import android.os.Parcelable
import com.google.firebase.messaging.RemoteMessage

/** A message the app's push handlers take; each handler reads it as a [NotificationMessage]. */
abstract class BaseMessage

enum class AudienceType { All, ProOnly, FreeOnly }

enum class PushMessageType { LegacyAlert, Notification, AlertWithNotification, NewVersionIconInTheMenu, Ping, Update }

open class NotificationMessage(val subject: String, val message: String, val extra: String, val audience: AudienceType) : BaseMessage() {
    /**
     * javaClass.simpleName names the runtime class, so a PushMessage prints as PushMessage(...)
     * rather than NotificationMessage(...).
     */
    override fun toString() = "${javaClass.simpleName}(subject=$subject, message=$message, extra=$extra, audience=$audience)"
}

/** A push as it reaches the command provider, in a Bundle. */
class PushMessage(val type: PushMessageType, subject: String, message: String, extra: String, audience: AudienceType) :
    NotificationMessage(subject, message, extra, audience), Parcelable {

    override fun toString() = "${super.toString()} type=$type"

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(type.name)
        parcel.writeString(subject)
        parcel.writeString(message)
        parcel.writeString(extra)
        parcel.writeString(audience.name)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<PushMessage> {
            // Enums travel by name, and valueOf throws on a name with no matching constant, so
            // writer and reader must share the same constants.
            override fun createFromParcel(parcel: Parcel) = PushMessage(PushMessageType.valueOf(parcel.readString()!!),
                parcel.readString()!!, parcel.readString()!!, parcel.readString()!!, AudienceType.valueOf(parcel.readString()!!))

            override fun newArray(size: Int) = arrayOfNulls<PushMessage>(size)
        }

        /**
         * Reads the data keys Type, Subject, Body, ExtraString (optional) and SendFor ("all", "pro" or
         * "free"; any other value reaches all). Without a known Type or a SendFor there is no message.
         */
        fun fromRemoteMessage(remoteMessage: RemoteMessage): PushMessage? {
            val data = remoteMessage.data
            // The value Alert maps to LegacyAlert. Every other Type must match an enum name
            // exactly, case included: Ping gives Ping, but ping gives no message.
            val type = when (val name = data["Type"]) {
                "Alert" -> PushMessageType.LegacyAlert
                else -> PushMessageType.values().firstOrNull { it.name == name } ?: return null
            }
            val audience = when (data["SendFor"] ?: return null) {
                "pro" -> AudienceType.ProOnly
                "free" -> AudienceType.FreeOnly
                else -> AudienceType.All
            }
            // A missing Subject, Body or ExtraString becomes an empty string instead of dropping
            // the message.
            return PushMessage(type, data["Subject"] ?: "", data["Body"] ?: "", data["ExtraString"] ?: "", audience)
        }
    }
}
