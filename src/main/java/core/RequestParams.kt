package core

import app.map.ApiClient
import okhttp3.RequestBody

/** A JSON request body with one member per pair (the name some view models call [ApiClient.buildRequest] by). */
object RequestParams {
    fun create(vararg pairs: Pair<String, Any?>): RequestBody = ApiClient.buildRequest(*pairs)
}
