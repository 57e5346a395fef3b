/*
 * Holds the login response as Gson maps it, with each field taking the JSON key in its annotation.
 * A field with a non-null type keeps its initial value ("", 0, false or an empty list) when its
 * key is absent. The nullable fields stay null instead, so readers of userrights, screenRights,
 * screeninfo, scheduleScreenList, privacypolicyurl, maps, projects, mqttInfo and serverIp must
 * check for null.
 */
package welratec.trakzee.models

import app.settings.ReportViewMode

import com.google.gson.JsonElement
import com.google.gson.JsonObject

import com.google.gson.annotations.SerializedName

/**
 * The logged-in user's account, rights and app settings, as the login sends them. The login
 * stores most of them in the preferences.
 */
class LoginBean {
    @SerializedName("userid")
    var userid: Int = 0

    @SerializedName("username")
    var username: String = ""

    @SerializedName("user_level")
    var userLevel: Int = 0

    /**
     * Kept as the raw text sent; nothing here parses or checks it.
     */
    @SerializedName("time_zone")
    var timeZone: String = ""

    /** "24 hour" or "12 hour". */
    @SerializedName("timeformat")
    var timeformat: String = ""

    /** Holds "sUserDateFormate" and "sCompanyRigts" among others. */
    @SerializedName("userrights")
    var userrights: JsonObject? = null

    /**
     * Typed as JsonElement, so any JSON shape (object, array, string or number) is accepted and
     * left unparsed for the reader.
     */
    @SerializedName("screen_rights")
    var screenRights: JsonElement? = null

    @SerializedName("screeninfo")
    var screeninfo: ArrayList<String>? = null

    @SerializedName("schedule_screen_list")
    var scheduleScreenList: ArrayList<String>? = null

    @SerializedName("portinfo")
    var portinfo: String = ""

    @SerializedName("privacypolicyurl")
    var privacypolicyurl: String? = null

    @SerializedName("default_report_view")
    var defaultReportView: Int = 0

    @SerializedName("report_view_option")
    var reportViewOption: Boolean = false

    /**
     * Starts as an empty list, so a login without this key yields no entries rather than null.
     */
    @SerializedName("report_view_mode")
    var reportViewMode: ArrayList<ReportViewMode> = arrayListOf()

    @SerializedName("payment_type")
    var paymentType: String = ""

    @SerializedName("payment_mode")
    var paymentMode: String = ""

    @SerializedName("gateway_category_id")
    var gatewayCategoryId: String = ""

    @SerializedName("recharge_for")
    var rechargeFor: String = ""

    @SerializedName("tariff_plan_id")
    var tariffPlanId: String = ""

    @SerializedName("currency_unit")
    var currencyUnit: String = ""

    /**
     * Boolean flags like this one are false whenever their key is missing.
     */
    @SerializedName("is_payment_expire")
    var isPaymentExpire: Boolean = false

    @SerializedName("is_smooth")
    var isSmooth: Boolean = false

    @SerializedName("is_help_video")
    var isHelpVideo: Boolean = false

    @SerializedName("show_today_path")
    var showTodayPath: Boolean = false

    @SerializedName("is_show_change_password")
    var isShowChangePassword: Boolean = false

    @SerializedName("is_kyc_enable")
    var isKycEnable: Boolean = false

    @SerializedName("enable_security_pin")
    var enableSecurityPin: Boolean = false

    @SerializedName("data_storage_days")
    var dataStorageDays: Int = 0

    @SerializedName("show_support_detail")
    var showSupportDetail: Boolean = false

    @SerializedName("support_name")
    var supportName: String = ""

    @SerializedName("support_email")
    var supportEmail: String = ""

    @SerializedName("support_mobile")
    var supportMobile: String = ""

    @SerializedName("support_whatsapp_number")
    var supportWhatsAppNumber: String = ""

    @SerializedName("support_logo")
    var supportLogo: String = ""

    /**
     * A single MapTypeBean object, not a list; null when the key is absent.
     */
    @SerializedName("maps")
    var maps: MapTypeBean? = null

    @SerializedName("projects")
    var projects: ArrayList<ProjectsItem>? = null

    @SerializedName("selected_project")
    var selectedProject: Int = 0

    /** The code of the screen the app opens on. */
    @SerializedName("selected_screen")
    var selectedScreen: String = ""

    /**
     * Only a flag: mqttInfo is parsed separately and may be null even when this is true.
     */
    @SerializedName("is_mqtt_info_enable")
    var isMqttInfoEnable: Boolean = false

    @SerializedName("mqtt_info")
    var mqttInfo: MqttInfo? = null

    /**
     * Separate from mqttInfo.serverIp; both are nullable strings taken as sent.
     */
    @SerializedName("server_ip")
    var serverIp: String? = null
}
