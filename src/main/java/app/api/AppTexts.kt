/*
 * Gson-bound envelope with a result, a message and a generic payload, plus title, update, exit and
 * language-code texts. The annotations target the backing fields, and the private setters mean
 * values arrive only through Gson's reflective field writes.
 */
package app.api

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class AppTexts<T> {
    @field:SerializedName("RESULT")
    @field:Expose
    var result: String? = null
        private set

    /**
     * Unlike ApiResponse, only "MSG" and "MESSAGE" are accepted here, not lower-case "message".
     */
    @field:SerializedName(value = "MSG", alternate = ["MESSAGE"])
    @field:Expose
    var message: String? = null
        private set


    @field:SerializedName("DATA")
    @field:Expose
    var data: T? = null
        private set


    @field:SerializedName("title")
    @field:Expose
    var title: String? = null
        private set

    @field:SerializedName("updatetext")
    @field:Expose
    var updateText: String? = null
        private set

    @field:SerializedName("exittext")
    @field:Expose
    var exitText: String? = null
        private set

    @field:SerializedName("LNGCODE")
    @field:Expose
    var languageCode: String? = null
        private set

    companion object AppTextsCompanion
}
