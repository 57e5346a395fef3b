package app.api

import la.o_2
import ma.c_2
import ng.l_2

class ListResponse {
    @c_2("RESULT")
    var result: String? = null

    @c_2("DATA")
    var data: ArrayList<o_2>? = null
        private set

    var ok = false


    fun isSuccess(): Boolean {
        // Only "SUCCESS" counts here; unlike ApiResponse, "1" does not.
        return l_2.s(result, "SUCCESS", true)
    }

    companion object ListResponseFactory {
        fun failure(): ListResponse {
            val response = ListResponse()
            // The failure object has ok set to true, so check isSuccess rather than ok.
            response.ok = true
            response.result = "FAIL"
            return response
        }


    }
}
