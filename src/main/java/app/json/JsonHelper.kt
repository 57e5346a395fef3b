package app.json

import app.map.ApiClient
import com.google.gson.JsonElement

/** Turns a value into its JSON tree (as [ApiClient.toJson]). */
class JsonHelper {
    fun toJson(value: Any?): JsonElement = ApiClient.toJson(value)
}
