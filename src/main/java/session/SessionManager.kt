/*
 * Wraps the private session preferences file and hands out a stable device id.
 */
package session

import android.content.Context
import android.content.SharedPreferences
import java.util.UUID

class SessionManager(context: Context) {
    /**
     * Exposed as is: other code reads and writes keys such as plan and logged_in here directly.
     */
    val preferences: SharedPreferences = context.getSharedPreferences("session", Context.MODE_PRIVATE)

    /** A random id made on first use and kept from then on. */
    fun deviceId(): String = preferences.getString("device_id", null)
        ?: UUID.randomUUID().toString().also { preferences.edit().putString("device_id", it).apply() }
}
