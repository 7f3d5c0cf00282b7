/*
 * Holds an API reply's success flag, message and optional data object.
 */
package data

import org.json.JSONObject

data class ApiResponse(val success: Boolean, val message: String, val data: JSONObject?)
