package welratec.trakzee.models

import com.google.gson.annotations.SerializedName

/**
 * A dashboard widget's answer. Only its header is read so far; its widget view adds what it shows.
 */
class ActiveCyviLixBean {
    @SerializedName("widget_header")
    var widgetHeader: String = ""
}
