/*
 * Envelope that holds the payload as a list of raw JSON objects. Success requires result
 * "SUCCESS", ignoring case, so "1" counts as failure here.
 */
package app.api

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

class ListResponse {
    @SerializedName("RESULT")
    var result: String? = null

    @SerializedName("DATA")
    var data: ArrayList<JsonObject>? = null
        private set

    var ok = false


    fun isSuccess(): Boolean {
        return result.equals("SUCCESS", true)
    }

    companion object ListResponseFactory {
        fun failure(): ListResponse {
            val response = ListResponse()
            response.ok = true
            response.result = "FAIL"
            return response
        }


    }
}
