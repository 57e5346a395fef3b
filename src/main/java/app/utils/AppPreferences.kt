/*
 * Wraps one private SharedPreferences file in typed properties and functions, so callers read and
 * write the server choice, device data, the logged-in session, login-response flags, payment,
 * MQTT, map and report settings without handling keys. Reads fall back when a key is absent: most
 * text reads as an empty string and most numbers and flags read as 0 or false, while the URLs,
 * date format, language, project id, map type, notifications and vehicle filter have their own
 * defaults. Every write goes through an editor and apply(). saveServerDetails and saveUserInfo
 * write their groups in one edit, and clearSession removes every key outside KEPT_ON_LOGOUT. Many
 * members near the end are other names for the same keys.
 */
package app.utils

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.provider.Settings
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * The app's settings and the logged-in user's session, kept in one SharedPreferences file. Lists are
 * stored as Gson JSON.
 */
class AppPreferences(context: Context) {

    /**
     * Falls back to the given context when it has no application context. Keeping the application
     * context means an instance that is held for a long time does not hold an Activity.
     */
    private val appContext = context.applicationContext ?: context
    /**
     * Every instance opens the same PREFS_NAME file in private mode, so a value written through
     * one instance is read by all the others.
     */
    private val prefs: SharedPreferences =
        appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    /**
     * Used only for the list values: screenInfo, scheduleScreenList and the parking ids are
     * written as JSON text and read back by getList.
     */
    private val gson = Gson()

    // Server

    /** The URL Retrofit uses: the lookup URL until a server is chosen. */
    var baseUrl: String
        get() = prefs.getString(KEY_BASE_URL, null) ?: lookupUrl
        set(value) = putString(KEY_BASE_URL, value)

    /** Where server names are looked up; a placeholder until the run points it at its server. */
    var lookupUrl: String
        get() = prefs.getString(KEY_LOOKUP_URL, null) ?: DEFAULT_BASE_URL
        set(value) = putString(KEY_LOOKUP_URL, value)

    /**
     * Empty until saveServerDetails runs. AppUtils.isCustomServer treats any non-empty name as a
     * server chosen by name, and the key survives logout.
     */
    var serverName: String
        get() = getString(KEY_SERVER_NAME)
        set(value) = putString(KEY_SERVER_NAME, value)

    var serverIp: String
        get() = getString(KEY_SERVER_IP)
        set(value) = putString(KEY_SERVER_IP, value)

    /** True once a server has been chosen by name (saveServerDetails). */
    val isServerConfigured: Boolean
        get() = prefs.contains(KEY_SERVER_CODE)

    /**
     * Writes the same key that saveServerDetails fills, so whichever runs last wins. The key is
     * kept on logout.
     */
    fun setFcmSenderId(senderId: String) = putString(KEY_FCM_SENDER_ID, senderId)

    /**
     * Writes all five values in one editor, so readers see the new code, name, IP, sender id and
     * URL together. Writing the server code makes isServerConfigured true, and serverUrl replaces
     * the lookup URL as baseUrl from then on. All five keys survive clearSession.
     */
    fun saveServerDetails(
        serverCode: String,
        serverName: String,
        ipAddress: String,
        senderId: String,
        serverUrl: String
    ) {
        prefs.edit()
            .putString(KEY_SERVER_CODE, serverCode)
            .putString(KEY_SERVER_NAME, serverName)
            .putString(KEY_SERVER_IP, ipAddress)
            .putString(KEY_FCM_SENDER_ID, senderId)
            .putString(KEY_BASE_URL, serverUrl)
            .apply()
    }

    // Device and app

    var fcmToken: String
        get() = getString(KEY_FCM_TOKEN)
        set(value) = putString(KEY_FCM_TOKEN, value)

    /** The device's unique id (ANDROID_ID), sent at login and shown as "Unique ID". */
    val deviceId: String
        /**
         * The id is read from the system on each access and never stored. The annotation silences
         * the lint warning about hardware identifiers, and a null answer becomes an empty string.
         */
        @SuppressLint("HardwareIds")
        get() = Settings.Secure.getString(appContext.contentResolver, Settings.Secure.ANDROID_ID) ?: ""

    /**
     * 0 before the first setLaunchCount. The key is in KEPT_ON_LOGOUT, so the count survives
     * clearSession.
     */
    fun getLaunchCount(): Int = prefs.getInt(KEY_LAUNCH_COUNT, 0)

    fun setLaunchCount(count: Int) = prefs.edit().putInt(KEY_LAUNCH_COUNT, count).apply()

    /**
     * Defaults to true, so notifications count as on until the key is written. This class has no
     * setter for it.
     */
    fun isNotificationsEnabled(): Boolean = prefs.getBoolean(KEY_NOTIFICATIONS_ENABLED, true)

    // User and session

    var userId: Int
        get() = prefs.getInt(KEY_USER_ID, 0)
        set(value) = prefs.edit().putInt(KEY_USER_ID, value).apply()

    var userName: String
        get() = getString(KEY_USER_NAME)
        set(value) = putString(KEY_USER_NAME, value)

    var password: String
        get() = getString(KEY_PASSWORD)
        set(value) = putString(KEY_PASSWORD, value)

    /** User level: 1 admin, 2 reseller, 3 company, 4 branch, 5 user. */
    var userType: Int
        get() = prefs.getInt(KEY_USER_TYPE, 0)
        set(value) = prefs.edit().putInt(KEY_USER_TYPE, value).apply()

    /**
     * Falls back to DEFAULT_PROJECT_ID rather than 0. clearSession removes the key, so the default
     * comes back after logout.
     */
    var projectId: Int
        get() = prefs.getInt(KEY_PROJECT_ID, DEFAULT_PROJECT_ID)
        set(value) = prefs.edit().putInt(KEY_PROJECT_ID, value).apply()

    /**
     * Read back under four other names (authKey, userKey, userToken, sessionToken), so changing
     * this key changes all of them.
     */
    var token: String
        get() = getString(KEY_TOKEN)
        set(value) = putString(KEY_TOKEN, value)

    var sessionKey: String
        get() = getString(KEY_SESSION_KEY)
        set(value) = putString(KEY_SESSION_KEY, value)

    var timeZone: String
        get() = getString(KEY_TIME_ZONE)
        set(value) = putString(KEY_TIME_ZONE, value)

    /**
     * The key is not kept on logout, so after clearSession the date format reads as
     * DEFAULT_DATE_FORMAT again.
     */
    var dateFormat: String
        get() = prefs.getString(KEY_DATE_FORMAT, null) ?: DEFAULT_DATE_FORMAT
        set(value) = putString(KEY_DATE_FORMAT, value)

    /**
     * The key is removed by clearSession, so the language returns to DEFAULT_LANGUAGE on logout.
     */
    var languageCode: String
        get() = prefs.getString(KEY_LANGUAGE_CODE, null) ?: DEFAULT_LANGUAGE
        set(value) = putString(KEY_LANGUAGE_CODE, value)

    /**
     * Only saveUserInfo writes this key. AppUtils.getTimeFormat compares it with "24 hour", so any
     * other value, including the empty string after logout, gives the 12-hour pattern.
     */
    fun getTimeFormat(): String = getString(KEY_TIME_FORMAT)

    /**
     * A session is recognised by a non-zero user id alone. saveUserInfo with userId 0 leaves the
     * app logged out, and after clearSession the getter's default of 0 applies.
     */
    fun isLoggedIn(): Boolean = userId != 0

    /**
     * Writes the login response in one edit, so the id that makes isLoggedIn true lands together
     * with the rest. In this class it is the only writer of the time format, the support details
     * and the security-pin flag. Token, rights and most flags are set one by one through their own
     * properties.
     */
    fun saveUserInfo(
        userId: Int,
        username: String,
        password: String,
        timeZone: String,
        timeFormat: String,
        userLevel: Int,
        showSupportDetail: Boolean,
        supportName: String,
        supportEmail: String,
        supportMobile: String,
        supportWhatsAppNumber: String,
        supportLogo: String,
        isEnableSecurityPin: Boolean
    ) {
        prefs.edit()
            .putInt(KEY_USER_ID, userId)
            .putString(KEY_USER_NAME, username)
            .putString(KEY_PASSWORD, password)
            .putString(KEY_TIME_ZONE, timeZone)
            .putString(KEY_TIME_FORMAT, timeFormat)
            .putInt(KEY_USER_TYPE, userLevel)
            .putBoolean(KEY_SHOW_SUPPORT_DETAIL, showSupportDetail)
            .putString(KEY_SUPPORT_NAME, supportName)
            .putString(KEY_SUPPORT_EMAIL, supportEmail)
            .putString(KEY_SUPPORT_MOBILE, supportMobile)
            .putString(KEY_SUPPORT_WHATSAPP, supportWhatsAppNumber)
            .putString(KEY_SUPPORT_LOGO, supportLogo)
            .putBoolean(KEY_SECURITY_PIN, isEnableSecurityPin)
            .apply()
    }

    /** Logs the user out: everything but the server, the device's FCM token and the launch count. */
    fun clearSession() {
        // Collects removals in a single editor. Nothing changes until apply(), so the key set read
        // from prefs.all stays the same while the loop runs.
        val editor = prefs.edit()
        // Works on every key in the file, including keys that have no constant here. For example,
        // with server_code, token and user_id stored, only server_code is left afterwards.
        prefs.all.keys.filter { it !in KEPT_ON_LOGOUT }.forEach { editor.remove(it) }
        editor.apply()
    }

    /**
     * The support getters read keys that only saveUserInfo fills, so they return empty strings
     * before login and after logout.
     */
    fun getSupportName(): String = getString(KEY_SUPPORT_NAME)

    fun getSupportEmail(): String = getString(KEY_SUPPORT_EMAIL)

    fun getSupportMobile(): String = getString(KEY_SUPPORT_MOBILE)

    fun getSupportWhatsApp(): String = getString(KEY_SUPPORT_WHATSAPP)

    fun getSupportPersonImage(): String = getString(KEY_SUPPORT_LOGO)

    // Values from the login response

    var userRights: String
        get() = getString(KEY_USER_RIGHTS)
        set(value) = putString(KEY_USER_RIGHTS, value)

    var screenRights: String
        get() = getString(KEY_SCREEN_RIGHTS)
        set(value) = putString(KEY_SCREEN_RIGHTS, value)

    fun setCompanyRights(rights: String) = putString(KEY_COMPANY_RIGHTS, rights)

    /**
     * Gson stores a list such as ["a","b"] as that JSON text. Setting null stores the text "null",
     * which getList turns back into null.
     */
    var screenInfo: ArrayList<String>?
        get() = getList(KEY_SCREEN_INFO)
        set(value) = putString(KEY_SCREEN_INFO, gson.toJson(value))

    var scheduleScreenList: ArrayList<String>?
        get() = getList(KEY_SCHEDULE_SCREENS)
        set(value) = putString(KEY_SCHEDULE_SCREENS, gson.toJson(value))

    var portInfo: String
        get() = getString(KEY_PORT_INFO)
        set(value) = putString(KEY_PORT_INFO, value)

    /** The user's projects as JSON. */
    var projects: String
        get() = getString(KEY_PROJECTS)
        set(value) = putString(KEY_PROJECTS, value)

    /**
     * Empty until setStartUpScreen runs, and cleared on logout.
     */
    fun getStartUpScreen(): String = getString(KEY_START_UP_SCREEN)

    fun setStartUpScreen(screenCode: String) = putString(KEY_START_UP_SCREEN, screenCode)

    var defaultViewMode: Int
        get() = prefs.getInt(KEY_DEFAULT_VIEW_MODE, 0)
        set(value) = prefs.edit().putInt(KEY_DEFAULT_VIEW_MODE, value).apply()

    /**
     * These session flags default to false when absent, so after clearSession each one reads false
     * until it is set again.
     */
    var isViewAsEnabled: Boolean
        get() = prefs.getBoolean(KEY_VIEW_AS, false)
        set(value) = putBoolean(KEY_VIEW_AS, value)

    var isKycEnabled: Boolean
        get() = prefs.getBoolean(KEY_KYC, false)
        set(value) = putBoolean(KEY_KYC, value)

    var isPaymentExpire: Boolean
        get() = prefs.getBoolean(KEY_PAYMENT_EXPIRE, false)
        set(value) = putBoolean(KEY_PAYMENT_EXPIRE, value)

    var isSmooth: Boolean
        get() = prefs.getBoolean(KEY_SMOOTH, false)
        set(value) = putBoolean(KEY_SMOOTH, value)

    var isHelpVideo: Boolean
        get() = prefs.getBoolean(KEY_HELP_VIDEO, false)
        set(value) = putBoolean(KEY_HELP_VIDEO, value)

    var showChangePassword: Boolean
        get() = prefs.getBoolean(KEY_CHANGE_PASSWORD, false)
        set(value) = putBoolean(KEY_CHANGE_PASSWORD, value)

    /**
     * Written only by saveUserInfo, and it has no setter of its own.
     */
    val showSupportDetail: Boolean
        get() = prefs.getBoolean(KEY_SHOW_SUPPORT_DETAIL, false)

    val hasVideoAccess: Boolean
        get() = prefs.getBoolean(KEY_VIDEO_ACCESS, false)

    var dataStorageDays: Int
        get() = prefs.getInt(KEY_DATA_STORAGE_DAYS, 0)
        set(value) = prefs.edit().putInt(KEY_DATA_STORAGE_DAYS, value).apply()

    // Payment

    var paymentType: String
        get() = getString(KEY_PAYMENT_TYPE)
        set(value) = putString(KEY_PAYMENT_TYPE, value)

    /**
     * Payment values are plain strings: empty when unset and removed on logout along with the rest
     * of the session.
     */
    var paymentMode: String
        get() = getString(KEY_PAYMENT_MODE)
        set(value) = putString(KEY_PAYMENT_MODE, value)

    var gatewayCategoryId: String
        get() = getString(KEY_GATEWAY_CATEGORY)
        set(value) = putString(KEY_GATEWAY_CATEGORY, value)

    var rechargeFor: String
        get() = getString(KEY_RECHARGE_FOR)
        set(value) = putString(KEY_RECHARGE_FOR, value)

    var tariffPlanId: String
        get() = getString(KEY_TARIFF_PLAN)
        set(value) = putString(KEY_TARIFF_PLAN, value)

    var currencyUnit: String
        get() = getString(KEY_CURRENCY_UNIT)
        set(value) = putString(KEY_CURRENCY_UNIT, value)

    // Live data (MQTT)

    fun getMqttInfo(): String = getString(KEY_MQTT_INFO)

    /**
     * Stored exactly as given. getMqttInfo returns the text unparsed, or an empty string.
     */
    fun setMqttInfo(json: String) = putString(KEY_MQTT_INFO, json)

    fun isMqttEnabled(): Boolean = prefs.getBoolean(KEY_MQTT_ENABLED, false)

    fun setMqttEnabled(enabled: Boolean) = putBoolean(KEY_MQTT_ENABLED, enabled)

    // Map

    /** Map types offered by the server, as JSON. */
    var mapTypesJson: String
        get() = getString(KEY_MAP_TYPES)
        set(value) = putString(KEY_MAP_TYPES, value)

    /** 1 normal, 2 satellite, 3 terrain, 4 hybrid. */
    fun getMapType(): Int = prefs.getInt(KEY_MAP_TYPE, 1)

    /**
     * Stores any int as given. getMapType returns it unchanged, or 1 when nothing is stored.
     */
    fun setMapType(mapType: Int) = prefs.edit().putInt(KEY_MAP_TYPE, mapType).apply()

    fun isLabelShown(): Boolean = prefs.getBoolean(KEY_SHOW_LABEL, false)

    fun setLabelShown(shown: Boolean) = putBoolean(KEY_SHOW_LABEL, shown)

    /**
     * isAutoCenterEnabled also reads this same key.
     */
    var showTodayPath: Boolean
        get() = prefs.getBoolean(KEY_TODAY_PATH, false)
        set(value) = putBoolean(KEY_TODAY_PATH, value)

    var isShowCluster: Boolean
        get() = prefs.getBoolean(KEY_SHOW_CLUSTER, false)
        set(value) = putBoolean(KEY_SHOW_CLUSTER, value)

    fun isTrafficEnabled(): Boolean = prefs.getBoolean(KEY_TRAFFIC, false)

    /** Whether a vehicle's map draws the day's trip path: the "show today's path" setting. */
    fun isAutoCenterEnabled(): Boolean = showTodayPath

    fun isFirstLoadEnabled(): Boolean = prefs.getBoolean(KEY_FIRST_LOAD, false)

    fun getPlaybackType(): String = getString(KEY_PLAYBACK_TYPE)

    var liveTrackingFilter: String
        get() = getString(KEY_LIVE_TRACKING_FILTER)
        set(value) = putString(KEY_LIVE_TRACKING_FILTER, value)

    /**
     * A missing key gives an empty list instead of null. setParkingVehicleIds stores ids such as
     * ["12","40"] as that JSON text.
     */
    fun getParkingVehicleIds(): List<String> = getList(KEY_PARKING_IDS) ?: emptyList()

    fun setParkingVehicleIds(ids: List<String>) = putString(KEY_PARKING_IDS, gson.toJson(ids))

    // Reports and dashboard

    /** The search text of the open report; cleared when a report loads or a detail opens. */
    var searchQuery: String
        get() = getString(KEY_SEARCH_QUERY)
        set(value) = putString(KEY_SEARCH_QUERY, value)

    /** The vehicle ids of the report filter applied last ("0": all). */
    fun getVehicleFilter(): String = prefs.getString(KEY_VEHICLE_FILTER, null) ?: "0"

    /**
     * Any string is stored as given. Once it is removed on logout, getVehicleFilter answers "0"
     * again.
     */
    fun setVehicleFilter(ids: String) = putString(KEY_VEHICLE_FILTER, ids)

    fun getSubAction(): String = getString(KEY_SUB_ACTION)

    /** The dashboard's widget arrangement as JSON (a list of WidgetArrangementItem). */
    var dashboardWidgetData: String
        get() = getString(KEY_DASHBOARD_WIDGETS)
        set(value) = putString(KEY_DASHBOARD_WIDGETS, value)

    /**
     * An absent key reads as an empty string, so callers test for empty rather than null. A key
     * that holds a non-string value makes getString throw ClassCastException.
     */
    private fun getString(key: String): String = prefs.getString(key, null) ?: ""

    /**
     * Each put opens and applies its own editor, so two calls in a row are two separate writes.
     * Values that must change together need one editor, as saveUserInfo uses.
     */
    private fun putString(key: String, value: String) = prefs.edit().putString(key, value).apply()

    private fun putBoolean(key: String, value: Boolean) = prefs.edit().putBoolean(key, value).apply()

    /**
     * Returns null when the key is absent. Malformed JSON makes Gson throw instead of returning
     * null.
     */
    private fun getList(key: String): ArrayList<String>? {
        val json = prefs.getString(key, null) ?: return null
        // The anonymous TypeToken subclass keeps ArrayList<String> as the target type at run time,
        // which erasure would otherwise lose.
        return gson.fromJson(json, object : TypeToken<ArrayList<String>>() {}.type)
    }

    // Other names callers use for the values above.
    val entityId: Int get() = userId
    /**
     * entityId, clientId, getCompanyId, getAccountInfo and companyId all read the user id, because
     * no separate key exists for them.
     */
    val clientId: Int get() = userId
    fun getCompanyId(): Int = userId
    @JvmName("timeZoneOf") fun getTimeZone(): String = timeZone
    @JvmName("userTypeOf") fun getUserType(): Int = userType
    /**
     * setReportData, setSelectedObject and setReportParams all write searchQuery, so each one
     * overwrites the others.
     */
    fun setReportData(text: String) {
        searchQuery = text
    }
    fun getAppType(): Int = projectId
    fun getAccountInfo(): Int = userId
    fun setSelectedObject(text: String) {
        searchQuery = text
    }
    fun saveWidgetArrangement(json: String) {
        dashboardWidgetData = json
    }
    @get:JvmName("companyIdValue") val companyId: Int get() = userId
    @JvmName("userIdOf") fun getUserId(): Int = userId
    @JvmName("projectIdOf") fun getProjectId(): Int = projectId
    @JvmName("languageCodeOf") fun getLanguageCode(): String = languageCode
    fun getTimezone(): String = timeZone
    val timeZoneOffset: String get() = timeZone
    val authKey: String get() = token
    val userKey: String get() = token
    val userToken: String get() = token
    val sessionToken: String get() = token
    @JvmName("kycEnabledOf") fun isKycEnabled(): Boolean = isKycEnabled
    @JvmName("dateFormatOf") fun getDateFormat(): String = dateFormat
    fun setReportParams(text: String) {
        searchQuery = text
    }
    @JvmName("defaultViewModeOf") fun getDefaultViewMode(): Int = defaultViewMode
    @JvmName("viewAsEnabledOf") fun isViewAsEnabled(): Boolean = isViewAsEnabled

    companion object {
        /**
         * Public so other code can open the same file. Renaming it leaves the old values behind,
         * and the app then starts from an empty file.
         */
        const val PREFS_NAME = "app_preferences"
        const val DEFAULT_BASE_URL = "http://localhost/"
        private const val DEFAULT_PROJECT_ID = 37
        private const val DEFAULT_DATE_FORMAT = "dd-MM-yyyy"
        private const val DEFAULT_LANGUAGE = "en"

        /**
         * These strings are the names stored on disk. Changing one orphans the value saved under
         * the old name, which then reads as its default.
         */
        private const val KEY_BASE_URL = "base_url"
        private const val KEY_LOOKUP_URL = "lookup_url"
        private const val KEY_SERVER_CODE = "server_code"
        private const val KEY_SERVER_NAME = "server_name"
        private const val KEY_SERVER_IP = "server_ip"
        private const val KEY_FCM_SENDER_ID = "fcm_sender_id"
        private const val KEY_FCM_TOKEN = "fcm_token"
        private const val KEY_LAUNCH_COUNT = "launch_count"
        private const val KEY_NOTIFICATIONS_ENABLED = "notifications_enabled"
        private const val KEY_USER_ID = "user_id"
        private const val KEY_USER_NAME = "user_name"
        private const val KEY_PASSWORD = "password"
        private const val KEY_USER_TYPE = "user_type"
        private const val KEY_PROJECT_ID = "project_id"
        private const val KEY_TOKEN = "token"
        private const val KEY_SESSION_KEY = "session_key"
        private const val KEY_TIME_ZONE = "time_zone"
        private const val KEY_TIME_FORMAT = "time_format"
        private const val KEY_DATE_FORMAT = "date_format"
        private const val KEY_LANGUAGE_CODE = "language_code"
        private const val KEY_SHOW_SUPPORT_DETAIL = "show_support_detail"
        private const val KEY_SUPPORT_NAME = "support_name"
        private const val KEY_SUPPORT_EMAIL = "support_email"
        private const val KEY_SUPPORT_MOBILE = "support_mobile"
        private const val KEY_SUPPORT_WHATSAPP = "support_whatsapp"
        private const val KEY_SUPPORT_LOGO = "support_logo"
        private const val KEY_SECURITY_PIN = "security_pin_enabled"
        private const val KEY_USER_RIGHTS = "user_rights"
        private const val KEY_SCREEN_RIGHTS = "screen_rights"
        private const val KEY_COMPANY_RIGHTS = "company_rights"
        private const val KEY_SCREEN_INFO = "screen_info"
        private const val KEY_SCHEDULE_SCREENS = "schedule_screen_list"
        private const val KEY_PORT_INFO = "port_info"
        private const val KEY_PROJECTS = "projects"
        private const val KEY_START_UP_SCREEN = "start_up_screen"
        private const val KEY_DEFAULT_VIEW_MODE = "default_view_mode"
        private const val KEY_VIEW_AS = "view_as_enabled"
        private const val KEY_KYC = "kyc_enabled"
        private const val KEY_PAYMENT_EXPIRE = "payment_expire"
        private const val KEY_SMOOTH = "smooth"
        private const val KEY_HELP_VIDEO = "help_video"
        private const val KEY_CHANGE_PASSWORD = "show_change_password"
        private const val KEY_VIDEO_ACCESS = "video_access"
        private const val KEY_DATA_STORAGE_DAYS = "data_storage_days"
        private const val KEY_PAYMENT_TYPE = "payment_type"
        private const val KEY_PAYMENT_MODE = "payment_mode"
        private const val KEY_GATEWAY_CATEGORY = "gateway_category_id"
        private const val KEY_RECHARGE_FOR = "recharge_for"
        private const val KEY_TARIFF_PLAN = "tariff_plan_id"
        private const val KEY_CURRENCY_UNIT = "currency_unit"
        private const val KEY_MQTT_INFO = "mqtt_info"
        private const val KEY_MQTT_ENABLED = "mqtt_enabled"
        private const val KEY_MAP_TYPES = "map_types"
        private const val KEY_MAP_TYPE = "map_type"
        private const val KEY_SHOW_LABEL = "show_label"
        private const val KEY_TODAY_PATH = "show_today_path"
        private const val KEY_SHOW_CLUSTER = "show_cluster"
        private const val KEY_TRAFFIC = "traffic_enabled"
        private const val KEY_FIRST_LOAD = "first_load"
        private const val KEY_PLAYBACK_TYPE = "playback_type"
        private const val KEY_LIVE_TRACKING_FILTER = "live_tracking_filter"
        private const val KEY_PARKING_IDS = "parking_vehicle_ids"
        private const val KEY_SEARCH_QUERY = "search_query"
        private const val KEY_VEHICLE_FILTER = "vehicle_filter"
        private const val KEY_SUB_ACTION = "sub_action"
        private const val KEY_DASHBOARD_WIDGETS = "dashboard_widget_data"

        /**
         * The server choice, the FCM sender id and token, and the launch count survive
         * clearSession. isServerConfigured therefore stays true after logout, and any key added
         * later is removed on logout unless it is listed here.
         */
        private val KEPT_ON_LOGOUT = setOf(
            KEY_BASE_URL, KEY_LOOKUP_URL, KEY_SERVER_CODE, KEY_SERVER_NAME, KEY_SERVER_IP, KEY_FCM_SENDER_ID,
            KEY_FCM_TOKEN, KEY_LAUNCH_COUNT
        )

        /** SharedPreferences caches the file, so each call gets a thin view of the same values. */
        fun getInstance(context: Context): AppPreferences = AppPreferences(context)
    }
}
