/*
 * Drives sign-in. doLogin first makes sure a push token is stored, then performLoginOperation
 * sends the credentials. On a SUCCESS result it copies the login payload into session preferences,
 * the report-view repository and the stored language. A successful login then starts
 * getUserLabelData, which fetches dashboard labels, user-defined labels and dashboard widget
 * rights in that order inside one coroutine. Results reach the UI as Resource values on three
 * LiveData fields, and caught failures become Resource.Error instead of propagating.
 */
package app.dashboard

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.api.ApiClientProvider
import app.api.AppTexts
import app.api.isSuccess
import app.label.ReportLabel
import app.logging.Tracker
import app.map.ApiClient
import app.map.BaseViewModel
import app.map.Resource
import app.map.ResourceMapper
import app.utils.AppUtils
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.Gson
import kotlinx.coroutines.launch
import welratec.trakzee.extra.TripDataHolder
import welratec.trakzee.extra.VTSApplication
import welratec.trakzee.models.LabelReportCustomizeBean
import welratec.trakzee.models.LoginBean
import welratec.trakzee.models.WidgetRightsItem
import java.util.Locale

class LoginViewModel : BaseViewModel() {

    /**
     * Both getters read the base class's session and database on every access rather than caching
     * them in this class.
     */
    private val preferences get() = session
    private val repositories get() = database

    /**
     * The Pair's second element is the result string from the server ("SUCCESS", "BLOCK" or
     * "UPDATE"), so observers can branch without re-reading the response.
     */
    private val _loginResult = MutableLiveData<Resource<Pair<AppTexts<ArrayList<LoginBean>>, String>>>()
    val loginResult: MutableLiveData<Resource<Pair<AppTexts<ArrayList<LoginBean>>, String>>>get() = _loginResult

    private val _widgetRights = MutableLiveData<Resource<WidgetRightsItem>>()
    val widgetRights: MutableLiveData<Resource<WidgetRightsItem>>get() = _widgetRights

    /**
     * Nullable so that getUserLabelAndDashboardLabelData can reset it to null after each outcome.
     */
    private val _labelsLoaded = MutableLiveData<Resource<Boolean>?>()
    val labelsLoaded: MutableLiveData<Resource<Boolean>?> get() = _labelsLoaded

    // Message returned with the last successful login response
    var loginMessage: String? = null

    /**
     * Entry point for the login button; all outcomes, including token failures, are reported on
     * loginResult.
     */
    fun doLogin(
        username: String,
        password: String,
        rememberEmail: Boolean,
        utility: AppUtils
    ) {
        // This catch covers only the synchronous part; exceptions thrown later inside the token
        // listener or the launched coroutine are not caught here.
        try {
            Tracker.logEvent("doLogin")

            // The login request sends preferences.fcmToken, so when none is stored the token must
            // be fetched and saved before performLoginOperation runs.
            if (preferences.fcmToken.isEmpty()) {
                FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
                    if (task.isSuccessful) {
                        val fcm = task.result
                        if (fcm != null) {
                            preferences.fcmToken = fcm
                            performLoginOperation(username, password, rememberEmail, utility)
                            // Returns from the listener only, skipping the error below once the
                            // login has been started.
                            return@addOnCompleteListener
                        }
                    }
                    // Reached when the token task failed or produced a null token; the task's own
                    // exception is preferred, otherwise a generic one is created.
                    _loginResult.value = Resource.Error(task.exception ?: IllegalStateException("No push token"))
                }
            } else {
                performLoginOperation(username, password, rememberEmail, utility)
            }

        } catch (e:Exception)
        {
            e.printStackTrace()
            _loginResult.value = Resource.Error(e)
        }

    }

    private fun performLoginOperation(
        username: String,
        password: String,
        rememberEmail: Boolean,
        utility: AppUtils
    ) {
        // Runs in viewModelScope, whose main dispatcher lets the LiveData be set directly with
        // value.
        viewModelScope.launch {
            try {
                val response = apiService.doLogin(
                    email = username,
                    password = password,
                    fcmId = preferences.fcmToken,
                    deviceId = preferences.deviceId,
                    saveEmailStatus = rememberEmail,
                    major = preferences.projectId
                )
                when (response.result) {
                    "SUCCESS" -> {
                        // An empty or missing data list ends the coroutine without setting
                        // loginResult, so observers get no outcome in that case.
                        val bean = response.data?.firstOrNull() ?: return@launch
                        bean.let { data->
                            TripDataHolder.setPrivacyPolicyUrl(data.privacypolicyurl.toString())
                            preferences.portInfo = data.portinfo

                            // User rights are stored as JSON text; saveUserRights below reads
                            // individual keys from the same object.
                            val userRightsBean =  Gson().toJson(data.userrights)
                            preferences.userRights = userRightsBean?:""
                            preferences.defaultViewMode = data.defaultReportView
                            preferences.isViewAsEnabled=data.reportViewOption
                            preferences.paymentType=data.paymentType
                            preferences.paymentMode=data.paymentMode
                            preferences.gatewayCategoryId=data.gatewayCategoryId
                            preferences.rechargeFor=data.rechargeFor
                            preferences.tariffPlanId=data.tariffPlanId
                            preferences.currencyUnit=data.currencyUnit
                            preferences.isPaymentExpire=data.isPaymentExpire
                            preferences.isSmooth=data.isSmooth
                            preferences.isHelpVideo = data.isHelpVideo
                            preferences.showTodayPath = data.showTodayPath
                            preferences.showChangePassword = data.isShowChangePassword

                            preferences.dataStorageDays = data.dataStorageDays

                            preferences.saveUserInfo(
                                userId = data.userid,
                                username = data.username,
                                password = password,
                                timeZone = data.timeZone,
                                timeFormat = data.timeformat,
                                userLevel = data.userLevel,
                                showSupportDetail = data.showSupportDetail,
                                supportName = data.supportName,
                                supportEmail = data.supportEmail,
                                supportMobile = data.supportMobile,
                                supportWhatsAppNumber = data.supportWhatsAppNumber,
                                supportLogo = data.supportLogo,
                                isEnableSecurityPin = data.enableSecurityPin
                            )

                            // "0000" is appended to the screen list before it is stored; when
                            // screeninfo is null nothing is added and null is stored.
                            data.screeninfo?.add("0000")
                            preferences.screenInfo = data.screeninfo
                            preferences.scheduleScreenList = data.scheduleScreenList

                            preferences.isKycEnabled = data.isKycEnable

                            // These helpers run inside the SUCCESS branch, so a parse exception in
                            // any of them (for example userrights not being a JSON object) falls
                            // to the catch below and turns the login into an error.
                            saveUserRights(data)
                            saveMapData(data,utility)
                            saveProjectData(data)
                            preferences.screenRights =
                                Gson().toJson(data.screenRights)
                            saveMqttInfo(data)

                            // serverIp is written only when present, so a missing value leaves the
                            // previously stored address in place.
                            data.serverIp?.let {
                                preferences.serverIp =  it
                            }

                            val repository = repositories.reportViewRepository
                            repository.saveReportViewModes(data.reportViewMode)
                        }

                        // Runs after all of the login data, including serverIp, has been written
                        // to preferences.
                        ApiClientProvider.reset()
                        response.languageCode?.let {
                            saveLocale(it,utility)
                        }

                        // loginMessage and loginResult are set before the label fetch starts, so
                        // the UI can react to the login while labels load in the background.
                        loginMessage = response.message
                        _loginResult.value = Resource.Success(Pair(response, "SUCCESS"))

                        getUserLabelData()
                    }

                    "BLOCK" -> {
                        _loginResult.value = Resource.Success(Pair(response, "BLOCK"))
                    }

                    "UPDATE" -> {
                        _loginResult.value = Resource.Success(Pair(response, "UPDATE"))
                    }

                    else -> {
                        // Any result other than the three known strings becomes an error carrying
                        // the server message, or an empty message when there is none.
                        _loginResult.value = Resource.Error(IllegalStateException(response.message ?: ""),)
                    }
                }

            } catch (e: Exception) {
                e.printStackTrace()
                _loginResult.value = Resource.Error(e)
            }
        }
    }

    /**
     * Defaults: the date format is "dd-MM-yyyy" unless the rights object has sUserDateFormate.
     * Company rights are "0" when sCompanyRigts is missing. When userrights is null, company
     * rights are left unchanged, but the date format is still reset to the default.
     */
    private fun saveUserRights(bean: LoginBean) {
        var dateFormat = "dd-MM-yyyy"
        bean.userrights?.let {
            if(it.asJsonObject.has("sUserDateFormate")){
                dateFormat = it.asJsonObject.get("sUserDateFormate").asString
            }

            val companyRightsStr = if (it.asJsonObject.has("sCompanyRigts")){
                it.asJsonObject.get("sCompanyRigts").asString
            }else{
                "0"
            }
            preferences.setCompanyRights(companyRightsStr)
        }
        preferences.dateFormat = dateFormat
    }

    /**
     * Keeps only the part before the first "-" and maps the codes "he" and "id" to "iw" and "in",
     * for example "he-IL" to "iw" and "en-US" to "en". The comparison ignores case, but other
     * codes are stored with their case as given.
     */
    private fun saveLocale(lang:String,utility: AppUtils) {
        try {
            var language = lang
            val splitText = lang.split("-")
            if (splitText.size > 1) {
                language = splitText[0]
            }

            if (language.lowercase(Locale.ENGLISH) == "he") {
                language = "iw"

            } else if (language.lowercase(Locale.ENGLISH) == "id") {
                language = "in"
            }

            preferences.languageCode = language

        } catch (e1: Exception) {
            e1.printStackTrace()
        }
    }

    /**
     * notifyMapSaved is called even when the map list is null and nothing new was stored.
     */
    private fun saveMapData(bean: LoginBean, utility: AppUtils) {
        bean.maps?.let { mapList ->
            val mapData = Gson().toJson(mapList)
            preferences.mapTypesJson = mapData
        }
        utility.notifyMapSaved()
    }

    private fun saveProjectData(bean: LoginBean) {
        // The JSON is built unconditionally, but it is only stored when projects is non-null, so
        // an absent list keeps the previously saved projects.
        val projectsData = Gson().toJson(bean.projects)
        bean.projects?.let {
            preferences.projects = projectsData
        }

        // projectId is overwritten from the login data; performLoginOperation had already sent the
        // earlier value as major.
        preferences.projectId = bean.selectedProject
        preferences.setStartUpScreen(bean.selectedScreen.toString())
        if("trakzee".equals("vor", true)){
            preferences.projectId = 47
        }
    }

    private fun saveMqttInfo(bean: LoginBean) {
        // The enabled flag is always written, while the connection details are replaced only when
        // mqttInfo is present.
        preferences.setMqttEnabled(bean.isMqttInfoEnable)
        bean.mqttInfo?.let {
            preferences.setMqttInfo(Gson().toJson(it))
        }
    }

    /**
     * Fetches overview-type report customization for the fixed screen id 3015 and registers each
     * header's name and caption as a label. Non-success results and exceptions are silently
     * ignored.
     */
    private suspend fun getUserDashboardLabel() {
        try {
            val searchCriteria = ApiClient.buildRequest(
                "user_id" to preferences.userId,
                "project_id" to preferences.projectId,
                "screen_id" to "3015",
                "language_code" to preferences.languageCode,
                "type" to  "Overview".lowercase(Locale.ROOT)
            )

            val response = apiService.getReportCustomization(searchCriteria)
            when (val result = ResourceMapper.map(response)) {
                is Resource.Success<*> -> {
                    val dashboardData = result.data as LabelReportCustomizeBean
                    val labelList = mutableListOf<ReportLabel>()
                    dashboardData.header?.forEach { header ->
                        labelList.add(
                            ReportLabel(
                                screenId = "3015".toInt(),
                                fieldName = header.name,
                                caption = header.caption
                            )
                        )
                    }

                    VTSApplication.instance.addLabels(labelList)
                }
                else -> {}
            }
        } catch (e:Exception){
            e.printStackTrace()
        }
    }

    /**
     * Posts Success only when the response succeeds and carries data; a success with null data
     * falls through to the error below, carrying the server message.
     */
    private suspend fun getUserDashboardWidgetsRights() {
        try {
            val response = apiService.getUserDashboardWidgetRights(
                ApiClient.buildRequest(
                    "user_id" to preferences.userId,
                    "project_id" to preferences.projectId
                )
            )
            if(response.isSuccess){
                response.data?.let {
                    _widgetRights.value = Resource.Success(it)
                    return
                }
            }
            _widgetRights.value = Resource.Error(IllegalStateException(response.message))
        } catch (e:Exception){
            e.printStackTrace()
            _widgetRights.value = Resource.Error(e)
        }
    }

    /**
     * Runs the three fetches sequentially in one coroutine; widget rights are fetched even when
     * the label calls fail, because that call sits outside the try.
     */
    private fun getUserLabelData() {
        viewModelScope.launch {
            try {
                // 1️⃣ Dashboard label
                getUserDashboardLabel()

                // 2️⃣ User defined labels
                val labelsResponse = apiService.getUserDefinedLabels(preferences.userId)
                if (labelsResponse.isSuccess) {
                    labelsResponse.data?.let { labels ->
                        VTSApplication.instance.setLabels(labels)

                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            getUserDashboardWidgetsRights()

        }
    }


    /**
     * Unlike getUserLabelData, this reports its outcome on labelsLoaded and does not fetch widget
     * rights.
     */
    fun getUserLabelAndDashboardLabelData() {
        viewModelScope.launch {
            try {
                getUserDashboardLabel()

                val response = apiService.getUserDefinedLabels(preferences.userId)
                if (response.isSuccess) {
                    response.data?.let { labels ->
                        VTSApplication.instance.setLabels(labels)
                    }
                    // Success is posted even when the response data is null and no labels were
                    // set.
                    _labelsLoaded.value = Resource.Success(true)
                } else {
                    _labelsLoaded.value = Resource.Error(IllegalStateException(response.message))
                }
            } catch (e: Exception) {
                e.printStackTrace()
                // The exception is wrapped in IllegalStateException with the original as its
                // cause.
                _labelsLoaded.value = Resource.Error(IllegalStateException(e))
            }
            // Cleared right after every outcome, so the value holds Success or Error only briefly
            // and observers must treat null as no pending result.
            _labelsLoaded.value = null
        }
    }

}
