/*
 * A Kotlin property delegate over the default SharedPreferences. getValue picks the typed getter
 * from the runtime type of default, and setValue picks the putter from the type of the assigned
 * value. The preference function builds one for use with by, as VersionStore does.
 */
package unnamed

import android.content.Context
import android.preference.PreferenceManager
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * A value kept in the app's default preferences under [key]; each assignment writes it through.
 * The type of [default] (String, Long, Int or Boolean) is the stored type.
 */
class PreferenceDelegate<T>(context: Context, private val key: String, private val default: T) : ReadWriteProperty<Any?, T> {
    private val preferences = PreferenceManager.getDefaultSharedPreferences(context)

    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: Any?, property: KProperty<*>): T = when (default) {
        is Long -> preferences.getLong(key, default)
        is Int -> preferences.getInt(key, default)
        is Boolean -> preferences.getBoolean(key, default)
        else -> preferences.getString(key, default as String?)
    } as T

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        // The first apply is Kotlin's scope function around the editor. The final apply() is the
        // Editor's, which updates the in-memory value at once and writes to disk in the
        // background.
        preferences.edit().apply {
            when (value) {
                is Long -> putLong(key, value)
                is Int -> putInt(key, value)
                is Boolean -> putBoolean(key, value)
                else -> putString(key, value as String?)
            }
        }.apply()
    }
}

fun <T> preference(context: Context, key: String, default: T) = PreferenceDelegate(context, key, default)

/** The stored FCM token's key, read by the registration service and FcmAppInterface alike. */
object FcmPrefKeys {
    const val fcmToken = "fcm-token"
}
