/*
 * Generic reply envelope that Gson fills from upper- or lower-case keys. isSuccess counts a result
 * of "SUCCESS" or "1", ignoring case, as success. failure builds a local envelope whose result is
 * "FAIL" and whose data is null.
 */
package app.api

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ApiResponse<T> {
    @SerializedName(value = "RESULT", alternate = ["result"])
    @Expose
    var result: String? = null

    @SerializedName(value = "MSG", alternate = ["message", "MESSAGE"])
    @Expose
    var message: String? = null
        get() = field ?: ""
        private set

    @SerializedName(value = "DATA", alternate = ["data"])
    @Expose
    var data: T? = null
        private set

    companion object ApiResponseFactory {
        fun <T> failure(): ApiResponse<T> {
            val response = ApiResponse<T>()
            response.result = "FAIL"
            return response
        }


    }


   /** Java-style name some callers use for [data]. */
   @JvmName("dataOf") fun getData(): T? = data
   @JvmName("messageOf") fun getMessage(): String? = message

   fun isSuccess(): Boolean {
       // When result is null, equals returns false, so a missing result counts as failure.
       return result.equals("SUCCESS", true) || result.equals("1", true)
   }

}

/** Property form of [ApiResponse.isSuccess], as most callers read it (`response.isSuccess`). */
val ApiResponse<*>.isSuccess: Boolean
    get() = isSuccess()
