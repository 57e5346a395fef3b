package app.api

import ma.a_2
import ma.c_2
import ng.l_2

class ApiResponse<T> {
    @c_2(value = "RESULT", alternate = ["result"])
    @a_2
    var result: String? = null

    @c_2(value = "MSG", alternate = ["message", "MESSAGE"])
    @a_2
    var message: String? = null
        get() = field ?: ""
        private set

    @c_2(value = "DATA", alternate = ["data"])
    @a_2
    var data: T? = null
        private set

    companion object ApiResponseFactory {
        fun <T> failure(): ApiResponse<T> {
            val response = ApiResponse<T>()
            response.result = "FAIL"
            return response
        }


    }


   /**
    * Both "SUCCESS" and "1" count as success, so servers that send either form are accepted.
    */
   fun isSuccess(): Boolean {
       return l_2.s(result, "SUCCESS", true) || l_2.s(result, "1", true)
   }

}
