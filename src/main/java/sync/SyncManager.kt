/*
 * Owns the app's one ApiClient and SessionManager and copies the user's plan from the server,
 * asking by device id.
 */
package sync

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import network.ApiClient
import okhttp3.FormBody
import session.SessionManager

class SyncManager(val context: Context) {
    val session = SessionManager(context)
    val api = ApiClient()

    /** Stores the signed-in user's plan, when the reply carries one. */
    suspend fun sync() {
        // The blocking send runs on the IO dispatcher, so sync may be called from the main thread.
        val res = withContext(Dispatchers.IO) {
            api.send(FormBody.Builder().add("action", "app_sync").add("device_id", session.deviceId()).build())
        }
        // A reply without a user object, such as a failure, leaves the stored plan unchanged. A
        // user without plan_slug stores an empty string.
        res.data?.optJSONObject("user")?.let {
            session.preferences.edit().putString("plan", it.optString("plan_slug")).apply()
        }
    }
}
