/*
 * Sends form posts to one configured server and turns replies into JSON. execute never throws: a
 * failed call, or a body that isn't JSON, gives a Result with null json. send builds on post to
 * make an ApiResponse, and uses a fixed connection-error message when no JSON came back.
 */
package network

import data.ApiResponse
import java.net.CookieManager
import java.net.CookiePolicy
import okhttp3.FormBody
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.JavaNetCookieJar
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject

class ApiClient {
    /** Shared with the web page, so that it is signed in as the API is. */
    val cookieManager = CookieManager(null, CookiePolicy.ACCEPT_ALL)
    /**
     * Cookies set by replies, such as a session id, are kept in cookieManager and sent on later
     * calls.
     */
    private val client = OkHttpClient.Builder().cookieJar(JavaNetCookieJar(cookieManager)).build()

    class Result(val ok: Boolean, val json: JSONObject?)

    // Every request goes to the configured server, whatever host it names.
    fun execute(request: Request): Result = runCatching {
        val target = request.url.newBuilder().scheme(url.scheme).host(url.host).port(url.port).build()
        client.newCall(request.newBuilder().url(target).build()).execute().use {
            // ok follows the HTTP status, but the body is parsed whatever the status, so an error
            // status with a JSON body still yields json.
            Result(it.isSuccessful, runCatching { JSONObject(it.body!!.string()) }.getOrNull())
        }
    }.getOrElse { Result(false, null) }

    fun post(body: FormBody) = execute(Request.Builder().url(url).post(body).build())

    fun send(body: FormBody): ApiResponse {
        // The HTTP status is not consulted; the reply's own success field decides. A missing
        // success gives false, and a missing message gives an empty string.
        val json = post(body).json ?: return ApiResponse(false, "خطا در ارتباط با سرور", null)
        return ApiResponse(json.optBoolean("success"), json.optString("message"), json.optJSONObject("data"))
    }

    companion object {
        /**
         * Read from the api.url system property on every access, so setting the property redirects
         * all later calls. Otherwise the fallback is used.
         */
        val url: HttpUrl get() = System.getProperty("api.url", "https://api.example/api.php").toHttpUrl()
    }
}
