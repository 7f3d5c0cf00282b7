/*
 * Registers this device with the backend, then asks whether a newer version exists and builds an
 * UpdateInfo from the JSON reply. Both network calls run on the caller's dispatcher. Only the
 * update dialog and the follow-up sync switch to Dispatchers.Main, and they run in that order.
 */
package app.ui

import ir.syrovia.app.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.FormBody
import okhttp3.Request
import update.UpdateInfo

suspend fun appStartupCheck(activity: MainActivity) {
    val sm = activity.syncManager
    val did = sm.session.deviceId()
    // register this device
    sm.api.post(FormBody.Builder().add("action","app_register_device").add("device_id",did).add("platform","android").add("version_code","5").add("version_name","1.3.1").build())
    // check update
    val resp = activity.syncManager.api.execute(Request.Builder().url("https://api.example/api.php?action=app_check_update&version_code=5&platform=android").get().build())
    val j = resp.json
    // A failed response or a reply without JSON leaves u null, so no dialog is shown. Absent
    // fields default to no update, not forced, and the default store page.
    val u = if (j==null||!resp.ok) null else UpdateInfo(j.optBoolean("update_available",false),j.optBoolean("force_update",false),j.optString("version_name",""),j.optString("changelog",""),j.optString("bazaar_url","https://cafebazaar.ir/app/com.example.app"),j.optBoolean("bazaar_only",true))
    if (u!=null&&u.available){withContext(Dispatchers.Main){showUpdateDialog(activity,u)}}
    withContext(Dispatchers.Main){syncAfterCheck(activity)}
}
