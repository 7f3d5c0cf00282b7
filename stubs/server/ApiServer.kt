// Stand-in for the app's API server, which can't be had here: listens on 127.0.0.1 and keeps its
// state in memory. Its SMS gateway is the sms map, where the codes it sends can be read.
package server

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.random.Random
import org.json.JSONObject

class ApiServer {
    class User(var name: String, var plan: String)

    /** The update on offer, as app_check_update tells of it: version_code, force_update, version_name… */
    val update: JSONObject = JSONObject().put("version_code", 5)
    val actions = CopyOnWriteArrayList<String>()
    val devices: MutableSet<String> = ConcurrentHashMap.newKeySet()
    val sms = ConcurrentHashMap<String, String>()
    val users = ConcurrentHashMap<String, User>()
    private val sessions = ConcurrentHashMap<String, String>()
    private val http = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    val url get() = "http://127.0.0.1:${http.address.port}/api.php"

    init {
        http.createContext("/", ::handle)
        http.start()
    }

    fun stop() = http.stop(0)

    private fun handle(exchange: HttpExchange) {
        val p = params(exchange.requestURI.rawQuery) + params(exchange.requestBody.readBytes().decodeToString())
        val phone = p["phone"].orEmpty()
        val sid = exchange.requestHeaders.getFirst("Cookie").orEmpty().substringAfter("sid=").substringBefore(";")
        actions += p["action"].orEmpty()
        val reply = when (p["action"]) {
            "app_register_device" -> reply(true, "").also { devices += p["device_id"].orEmpty() }
            "app_check_update" -> JSONObject(update.toString()).put("success", true)
                .put("update_available", update.getInt("version_code") > (p["version_code"]?.toIntOrNull() ?: 0))
            "send_otp" -> if (!phone.matches(Regex("09\\d{9}"))) reply(false, "شماره موبایل نامعتبر است") else {
                sms[phone] = "%06d".format(Random.nextInt(1_000_000))
                reply(true, "کد برای شما پیامک شد")
            }
            "verify_otp" -> if (!sms.remove(phone, p["code"].orEmpty())) reply(false, "کد نادرست است") else {
                sessions[UUID.randomUUID().toString().also { exchange.responseHeaders.add("Set-Cookie", "sid=$it") }] = phone
                reply(true, "خوش آمدید", userOf(phone))
            }
            "start_subscription" -> reply(true, "اشتراک فعال شد").also { user(phone).plan = p["plan"]!! }
            "app_sync" -> sessions[sid]?.let { reply(true, "", userOf(it)) } ?: reply(false, "وارد نشده‌اید")
            else -> reply(false, "درخواست نامعتبر")
        }
        val body = reply.toString().toByteArray()
        exchange.sendResponseHeaders(200, body.size.toLong())
        exchange.responseBody.use { it.write(body) }
    }

    private fun user(phone: String) = users.getOrPut(phone) { User("", "free") }

    private fun userOf(phone: String) = JSONObject().put("user",
        JSONObject().put("name", user(phone).name).put("phone", phone).put("plan_slug", user(phone).plan))

    private fun reply(success: Boolean, message: String, data: JSONObject? = null) =
        JSONObject().put("success", success).put("message", message).put("data", data ?: JSONObject.NULL)

    private fun params(text: String?) = text.orEmpty().split('&').filter { '=' in it }.associate {
        val (key, value) = it.split('=', limit = 2).map { part -> URLDecoder.decode(part, "UTF-8") }
        key to value
    }
}
