/*
 * Gson model of the about-us settings: whether to show the section, and its e-mail, mobile number
 * and website.
 */
package welratec.trakzee.models

import com.google.gson.annotations.SerializedName

class AboutUsItem {
    @SerializedName("show_about_us")
    var showAboutUs: Boolean = false

    @SerializedName("email")
    var email: String = ""

    @SerializedName("mobile_no")
    var mobileNo: String = ""

    @SerializedName("website")
    var website: String = ""
}
