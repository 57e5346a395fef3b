package app.map

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Builds the JSON bodies of server requests from "key" to value pairs.
 */
object ApiClient {
    private val gson = Gson()
    private val jsonType = "application/json; charset=utf-8".toMediaType()

    /**
     * Each pair becomes one member of a JSON object. Values are written as Gson writes them, so
     * lists and beans become JSON arrays and objects, and null becomes JSON null.
     */
    @JvmStatic
    fun buildRequest(vararg pairs: Pair<String, Any?>): RequestBody {
        val body = JsonObject()
        for ((key, value) in pairs) {
            body.add(key, toJson(value))
        }
        return body.toString().toRequestBody(jsonType)
    }

    @JvmStatic
    fun toJson(value: Any?): JsonElement =
        if (value == null) JsonNull.INSTANCE else value as? JsonElement ?: gson.toJsonTree(value)

    @JvmStatic
    fun createRequest(vararg pairs: Pair<String, Any?>): RequestBody = buildRequest(*pairs)
    fun createParams(vararg pairs: Pair<String, Any?>): RequestBody = buildRequest(*pairs)
}
