package app.api

import ma.a_2
import ma.c_2

/**
 * No code here assigns these fields and every setter is private, so values come only from the
 * annotated keys when a response is read.
 */
class AppTexts<T> {
    @field:c_2("RESULT")
    @field:a_2
    var result: String? = null
        private set

    @field:c_2(value = "MSG", alternate = ["MESSAGE"])
    @field:a_2
    var message: String? = null
        private set


    @field:c_2("DATA")
    @field:a_2
    var data: T? = null
        private set


    @field:c_2("title")
    @field:a_2
    var title: String? = null
        private set

    @field:c_2("updatetext")
    @field:a_2
    var updateText: String? = null
        private set

    @field:c_2("exittext")
    @field:a_2
    var exitText: String? = null
        private set

    @field:c_2("LNGCODE")
    @field:a_2
    var languageCode: String? = null
        private set

    companion object AppTextsCompanion
}
