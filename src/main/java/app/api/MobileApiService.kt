/*
 * Retrofit builds the implementation of these declarations: each call becomes a POST against the
 * client's base URL, and the reply is decoded into the declared ApiResponse, ListResponse or
 * AppTexts type. A suspend method sends its request when a coroutine calls it and returns the
 * decoded body, throwing on an HTTP error status or a network failure. An Observable method sends
 * nothing until it is subscribed and sends again on each new subscription. Form-encoded methods
 * URL-encode each argument as a text field and leave out any nullable field passed as null, while
 * body methods post the prepared RequestBody unchanged. Nothing is shared between calls.
 */
package app.api

import app.label.ReportLabel
import app.lookup.CodeItem
import welratec.trakzee.models.AboutUsItem
import welratec.trakzee.models.LoginBean
import welratec.trakzee.models.RegistrationItem
import welratec.trakzee.models.ShareLocationItem
import welratec.trakzee.models.SignUpItem
import welratec.trakzee.models.WidgetRightsItem
import com.google.gson.JsonObject
import okhttp3.MultipartBody
import retrofit2.http.Multipart
import retrofit2.http.Part
import welratec.trakzee.models.AdminItem
import welratec.trakzee.models.CompanyDataItem
import welratec.trakzee.models.PaymentHistoryItem
import welratec.trakzee.models.PaymentInfo
import welratec.trakzee.models.PaymentVehicleItem
import welratec.trakzee.models.ResellerItem
import welratec.trakzee.models.VehicleRentItem
import welratec.trakzee.models.VorDashboardAndVehicleModel
import welratec.trakzee.models.VorGenerateInvoiceItem
import welratec.trakzee.models.VorVehiclePositionItem
import welratec.trakzee.vor.model.RentDetailItem
import app.rent.model.VehicleBrinoLinReport
import model.VehicleOnRentUtilizationDetailReport
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import welratec.trakzee.models.FuelFillDrainWithGraphItem
import io.reactivex.rxjava3.core.Observable
import app.talmerio.TalmeRioItem
import welratec.trakzee.models.CreditItem
import welratec.trakzee.models.DebitDetailItem
import welratec.trakzee.models.EventModel
import welratec.trakzee.models.EventWiseFuelUsageDetailModel
import welratec.trakzee.models.FuelUsageDetailItem
import welratec.trakzee.models.MasterTemperatureDetailItem
import welratec.trakzee.models.MasterTemperatureDetailSummaryItem
import welratec.trakzee.models.RPMDetailSummaryItem
import welratec.trakzee.models.RPMStatusItem
import welratec.trakzee.models.RPMSummaryItem
import welratec.trakzee.models.AcDetailItem
import welratec.trakzee.models.AcMisusedDetailItem
import welratec.trakzee.models.AcMisusedSummaryItem
import welratec.trakzee.models.AcSummaryItem
import welratec.trakzee.models.AdasDmsObjectDetailItem
import welratec.trakzee.models.AdasDmsObjectSummaryItem
import welratec.trakzee.models.AlertDetailCardItem
import welratec.trakzee.models.AlertSummaryCardItem
import welratec.trakzee.models.AnalogDataDetailItem
import welratec.trakzee.models.AnalogDataSummaryItem
import welratec.trakzee.models.CyviLixItem
import welratec.trakzee.models.DashboardDetailItem
import welratec.trakzee.models.DigitalPortDetailItem
import welratec.trakzee.models.DigitalPortSummaryItem
import welratec.trakzee.models.DormeRaDetailModel
import welratec.trakzee.models.DormeRaSummaryModel
import welratec.trakzee.models.EfficiencySummaryItem
import welratec.trakzee.models.ExpenseDetailItem
import welratec.trakzee.models.ExpenseSummaryItem
import welratec.trakzee.models.FuelConsumptionItem
import welratec.trakzee.models.FuelFillDrainSummaryItem
import welratec.trakzee.models.FuelTripListItem
import welratec.trakzee.models.FuelTripSummaryItem
import welratec.trakzee.models.GeofenceMapDetailItem
import welratec.trakzee.models.GeofenceReportDetailItem
import welratec.trakzee.models.GeofenceSummaryReportItem
import welratec.trakzee.models.IdleDetailItem
import welratec.trakzee.models.IdleSummaryItem
import welratec.trakzee.models.IgnitionDetailItem
import welratec.trakzee.models.InactiveDetailItem
import welratec.trakzee.models.InactiveSummaryItem
import welratec.trakzee.models.IxlaRelItem
import welratec.trakzee.models.LabelReportCustomizeBean
import welratec.trakzee.models.LockUnlockDetailItem
import welratec.trakzee.models.LockUnlockSummaryItem
import welratec.trakzee.models.ObjectEfficiencyDetailItem
import welratec.trakzee.models.POIDetailItem
import welratec.trakzee.models.POISummaryItem
import welratec.trakzee.models.RFIDDataItem
import welratec.trakzee.models.RagScoreItem
import welratec.trakzee.models.SMSEmailDetailModel
import welratec.trakzee.models.SMSEmailSummayModel
import welratec.trakzee.models.SpeedVsDistanceItem
import welratec.trakzee.models.StopSummaryItem
import welratec.trakzee.models.StoppageDetailItem
import welratec.trakzee.models.TireEventsModel
import welratec.trakzee.models.TravelAndStopSummaryItem
import welratec.trakzee.models.TravelDetailWithGraphItem
import welratec.trakzee.models.TripListItem
import welratec.trakzee.models.TripSummaryItem
import welratec.trakzee.models.ValmeDorDetailItem
import welratec.trakzee.models.ValmeDorSummaryItem
import welratec.trakzee.models.VehicleCostSummaryItem
import welratec.trakzee.models.VehicleItem
import welratec.trakzee.models.VehicleTireAllocationTireSummaryModel
import welratec.trakzee.models.VelraTroDetailItem
import welratec.trakzee.models.VelraTroSummaryItem
import welratec.trakzee.models.ViolationDetailItem
import welratec.trakzee.models.ViolationSummaryItem
import welratec.trakzee.models.ScheduleReportDetailItem

/**
 * The tracking server's API, one Retrofit interface for the whole app, built by
 * [ApiClientProvider.provideRetrofit] and reached through the `apiService` property of
 * BaseActivity, BaseFragment and BaseViewModel.
 *
 * Every method is `@POST("<methodName>")`, the path being the Kotlin method name. Arguments are
 * either a JSON body (`@Body body: RequestBody`, made by `buildRequest("key" to value, ...)`) or,
 * for positional arguments, `@FormUrlEncoded` with one `@Field("snake_key")` each. View-model calls
 * are `suspend fun x(...): ApiResponse<T>`; Rx calls return `Observable<ApiResponse<T>>` (or
 * `Observable<ListResponse>` / `AppTexts<...>` where the caller reads those). Methods are grouped
 * by area, one section comment per area.
 */
interface MobileApiService {

    // Start-up, login, sign-up, settings, support
    // (A: server lookup by name, login and its labels/rights, sign-up, registration, settings, about us, share link.)

    /** The server registered under [serverName]: DATA[0] holds SERVERNAME, IPADDRESS, SENDERID, SERVERURL. */
    @FormUrlEncoded
    @POST("getServerInfo")
    fun getServerInfo(@Field("server_name") serverName: String): Observable<ListResponse>

    /**
     * Values are URL-encoded into the form, so an "@" in the e-mail goes as %40, saveEmailStatus
     * as "true" or "false" and major as its decimal digits. The reply is read as AppTexts over a
     * LoginBean list, not as ApiResponse, so callers must unwrap that type.
     */
    @FormUrlEncoded
    @POST("doLogin")
    suspend fun doLogin(
        @Field("email") email: String,
        @Field("password") password: String,
        @Field("fcm_id") fcmId: String,
        @Field("device_id") deviceId: String,
        @Field("save_email_status") saveEmailStatus: Boolean,
        @Field("major") major: Int
    ): AppTexts<ArrayList<LoginBean>>

    /**
     * Whatever keys the caller packed into the body are sent as they are; the reply data stays a
     * raw JsonObject for the caller to pick apart.
     */
    @POST("forgotPassword")
    fun forgotPassword(@Body body: RequestBody): Observable<ApiResponse<JsonObject>>

    /**
     * A single user_id field is the whole request; the reply is the ReportLabel list, and it can
     * be requested from the main thread because Retrofit's suspend calls do not block it.
     */
    @FormUrlEncoded
    @POST("getUserDefinedLabels")
    suspend fun getUserDefinedLabels(@Field("user_id") userId: Int): ApiResponse<ArrayList<ReportLabel>>

    /**
     * The reply is one WidgetRightsItem, not a list.
     */
    @POST("getUserDashboardWidgetRights")
    suspend fun getUserDashboardWidgetRights(@Body body: RequestBody): ApiResponse<WidgetRightsItem>

    /**
     * The number is a Long so that long device numbers fit; it goes as plain digits, so
     * 123456789012345 becomes imei_no=123456789012345.
     */
    @FormUrlEncoded
    @POST("checkInventoryIMEIAvailability")
    fun checkInventoryIMEIAvailability(@Field("imei_no") imeiNo: Long): Observable<ApiResponse<SignUpItem>>

    /** On failure MSG is a code: "1" error, "2" duplicate IMEI, "3" duplicate SIM, "4" unknown object, "6" duplicate name, "7" duplicate plate. */
    @FormUrlEncoded
    @POST("addInventoryCompanyObject")
    fun addInventoryCompanyObject(
        @Field("user_id") userId: Int,
        @Field("imei_no") imeiNo: Long,
        @Field("admin_entity_id") adminEntityId: Int,
        @Field("reseller_entity_id") resellerEntityId: Int,
        @Field("object_name") objectName: String,
        @Field("name") name: String,
        @Field("user_name") userName: String,
        @Field("password") password: String,
        @Field("plate_number") plateNumber: String,
        @Field("country") country: String,
        @Field("state") state: String,
        @Field("zone_name") zoneName: String,
        @Field("sim_card") simCard: String,
        @Field("gps_device_model_id") gpsDeviceModelId: Int
    ): Observable<ApiResponse<RegistrationItem>>

    /**
     * The session key goes next to the old and new password as plain form fields; the JsonObject
     * reply is handed back undecoded.
     */
    @FormUrlEncoded
    @POST("changePassword")
    suspend fun changePassword(
        @Field("user_id") userId: Int,
        @Field("session_key") sessionKey: String,
        @Field("old_password") oldPassword: String,
        @Field("new_password") newPassword: String
    ): ApiResponse<JsonObject>

    /** Sets the user's start-up screen and project (user_id, project_id, screen_id). */
    @POST("updateScreenProject")
    suspend fun updateScreenProject(@Body body: RequestBody): ApiResponse<JsonObject>

    /**
     * The reply is a list of CodeItem; the two calls below take a prepared body and hand back only
     * a raw JsonObject.
     */
    @POST("getUserLanguage")
    suspend fun getUserLanguage(@Body body: RequestBody): ApiResponse<ArrayList<CodeItem>>

    @POST("setUserLanguages")
    suspend fun setUserLanguages(@Body body: RequestBody): ApiResponse<JsonObject>

    @POST("setUserMapType")
    suspend fun setUserMapType(@Body body: RequestBody): ApiResponse<JsonObject>

    /**
     * Decoded as a single AboutUsItem rather than a list.
     */
    @POST("getAboutUs")
    suspend fun getAboutUs(@Body body: RequestBody): ApiResponse<AboutUsItem>

    /** A link showing a vehicle's live position for a while, sent by SMS and e-mail. */
    @POST("shareLiveLocation")
    suspend fun shareLiveLocation(@Body body: RequestBody): ApiResponse<ShareLocationItem>

    // Dashboard and widgets
    // (B: dashboard widgets, date ranges, widget arrangement, table form, today's activity, DTC.)

    /** Fleet status counts (widget 1). */
    @POST("getFleetStatusWidgetData")
    suspend fun getFleetStatusWidgetData(@Body body: RequestBody): ApiResponse<welratec.trakzee.models.DashboardStatusBean>

    /** Fleet usage (widget 2). */
    @POST("getFleetUsagesWidgetData")
    suspend fun getFleetUsagesWidgetData(@Body body: RequestBody): ApiResponse<welratec.trakzee.models.DashboardFleetUsageBean>

    /** Fleet idle (widget 3). */
    @POST("getIdleWidgetData")
    suspend fun getIdleWidgetData(@Body body: RequestBody): ApiResponse<welratec.trakzee.models.WidgetBean>

    /** Job information (widget 4). */
    @POST("getJobWidgetData")
    suspend fun getJobWidgetData(@Body body: RequestBody): ApiResponse<welratec.trakzee.models.WidgetBean>

    /** Alert sub-widgets (category 3): over speed. */
    @POST("getOverSpeedWidgetData")
    suspend fun getOverSpeedWidgetData(@Body body: RequestBody): ApiResponse<welratec.trakzee.models.WidgetBean>

    /**
     * Like the over-speed call above, each alert widget call from here on posts a body built by
     * the caller and decodes the same WidgetBean shape, so they differ only in the path text.
     */
    @POST("getAddressBookOverStayWidgetData")
    suspend fun getAddressBookOverStayWidgetData(@Body body: RequestBody): ApiResponse<welratec.trakzee.models.WidgetBean>

    @POST("getSosViolationWidgetData")
    suspend fun getSosViolationWidgetData(@Body body: RequestBody): ApiResponse<welratec.trakzee.models.WidgetBean>

    @POST("getSeatBeltViolationWidgetData")
    suspend fun getSeatBeltViolationWidgetData(@Body body: RequestBody): ApiResponse<welratec.trakzee.models.WidgetBean>

    @POST("getStayAwayZoneWidgetData")
    suspend fun getStayAwayZoneWidgetData(@Body body: RequestBody): ApiResponse<welratec.trakzee.models.WidgetBean>

    @POST("getStayInZoneWidgetData")
    suspend fun getStayInZoneWidgetData(@Body body: RequestBody): ApiResponse<welratec.trakzee.models.WidgetBean>

    /**
     * The path is posted exactly as written; this one has no WidgetData suffix, unlike most of its
     * neighbours, so renaming it to match them would change the endpoint it reaches.
     */
    @POST("getTemperatureWidget")
    suspend fun getTemperatureWidget(@Body body: RequestBody): ApiResponse<welratec.trakzee.models.WidgetBean>

    @POST("getNightDrivingViolationWidgetData")
    suspend fun getNightDrivingViolationWidgetData(@Body body: RequestBody): ApiResponse<welratec.trakzee.models.WidgetBean>

    @POST("getNonStopDrivingViolationWidgetData")
    suspend fun getNonStopDrivingViolationWidgetData(@Body body: RequestBody): ApiResponse<welratec.trakzee.models.WidgetBean>

    /**
     * Another path without the WidgetData suffix; keep it exactly as it stands.
     */
    @POST("getZoneOverSpeedWidget")
    suspend fun getZoneOverSpeedWidget(@Body body: RequestBody): ApiResponse<welratec.trakzee.models.WidgetBean>

    @POST("getZoneOverStayViolationWidgetData")
    suspend fun getZoneOverStayViolationWidgetData(@Body body: RequestBody): ApiResponse<welratec.trakzee.models.WidgetBean>

    /**
     * Its reply is still WidgetBean, so it is read the same way as the other alert widgets.
     */
    @POST("getAcMisUsedWidgetData")
    suspend fun getAcMisUsedWidgetData(@Body body: RequestBody): ApiResponse<welratec.trakzee.models.WidgetBean>

    /** Reminder sub-widgets (category 2): maintenance (11) and renewal (12). */
    @POST("getFleetMaintenanceReminderWidgetData")
    suspend fun getFleetMaintenanceReminderWidgetData(@Body body: RequestBody): ApiResponse<welratec.trakzee.models.WidgetBean>

    /**
     * The renewal counterpart of the maintenance call above, with the same body style and
     * WidgetBean reply.
     */
    @POST("getFleetRenewalReminderWidgetData")
    suspend fun getFleetRenewalReminderWidgetData(@Body body: RequestBody): ApiResponse<welratec.trakzee.models.WidgetBean>

    /** Fleet fuel (widget 13). */
    @POST("getFuelWidget")
    suspend fun getFuelWidget(@Body body: RequestBody): ApiResponse<welratec.trakzee.models.WidgetBean>

    /** Fleet workload (widget 15). */
    @POST("getFleetWorkLoadWidgetData")
    suspend fun getFleetWorkLoadWidgetData(@Body body: RequestBody): ApiResponse<welratec.trakzee.models.ObjectModeBean>

    /** Distance classification (widget 16). */
    @POST("getDistanceClassificationWidgetData")
    suspend fun getDistanceClassificationWidgetData(@Body body: RequestBody): ApiResponse<welratec.trakzee.models.DistanceClassificationBean>

    /** Drivers (17) / vehicles (18) with more alerts. */
    @POST("getDriverWithMoreAlertsWidgetData")
    suspend fun getDriverWithMoreAlertsWidgetData(@Body body: RequestBody): ApiResponse<welratec.trakzee.models.WidgetBean>

    /**
     * The vehicle counterpart of the driver alerts call; only the path differs.
     */
    @POST("getVehicleWithMoreAlertsWidgetData")
    suspend fun getVehicleWithMoreAlertsWidgetData(@Body body: RequestBody): ApiResponse<welratec.trakzee.models.WidgetBean>

    /** Object mode (widget 19). */
    @POST("getObjectModeWidgetData")
    suspend fun getObjectModeWidgetData(@Body body: RequestBody): ApiResponse<welratec.trakzee.models.ObjectModeBean>

    /** Model-wise devices (27), driver behaviour (28), object type (29). */
    @POST("getModelWiseDeviceWidgetData")
    suspend fun getModelWiseDeviceWidgetData(@Body body: RequestBody): ApiResponse<welratec.trakzee.models.WidgetBean>

    @POST("getDriverBehaviorWidgetData")
    suspend fun getDriverBehaviorWidgetData(@Body body: RequestBody): ApiResponse<welratec.trakzee.models.WidgetBean>

    /**
     * The model-wise, driver behaviour and object type calls all decode WidgetBean, though their
     * widgets are numbered apart.
     */
    @POST("getObjectTypeWidgetData")
    suspend fun getObjectTypeWidgetData(@Body body: RequestBody): ApiResponse<welratec.trakzee.models.WidgetBean>

    /** Device health (category 4): inactive (30), faulty (31), SMS (32), e-mail (33), violation log (34), schedule reports (35), data frequency (36). */
    @POST("getInactiveDeviceWidgetData")
    suspend fun getInactiveDeviceWidgetData(@Body body: RequestBody): ApiResponse<welratec.trakzee.models.ObjectModeBean>

    /**
     * The device health calls from here on decode ObjectModeBean rather than WidgetBean; a new
     * call in this group takes that type unless the server's reply is different.
     */
    @POST("getFaultyDeviceWidgetData")
    suspend fun getFaultyDeviceWidgetData(@Body body: RequestBody): ApiResponse<welratec.trakzee.models.ObjectModeBean>

    /**
     * The path ends in Widget rather than WidgetData; the text has to stay as written.
     */
    @POST("getSmsLogWidget")
    suspend fun getSmsLogWidget(@Body body: RequestBody): ApiResponse<welratec.trakzee.models.ObjectModeBean>

    @POST("getEmailLogWidgetData")
    suspend fun getEmailLogWidgetData(@Body body: RequestBody): ApiResponse<welratec.trakzee.models.ObjectModeBean>

    @POST("getViolationLogWidgetData")
    suspend fun getViolationLogWidgetData(@Body body: RequestBody): ApiResponse<welratec.trakzee.models.ObjectModeBean>

    @POST("getScheduleReportStatusWidget")
    suspend fun getScheduleReportStatusWidget(@Body body: RequestBody): ApiResponse<welratec.trakzee.models.ObjectModeBean>

    /**
     * The data frequency widget shares ObjectModeBean with the log and status widgets before it.
     */
    @POST("getDataFrequencyWidgetData")
    suspend fun getDataFrequencyWidgetData(@Body body: RequestBody): ApiResponse<welratec.trakzee.models.ObjectModeBean>

    /** Web vs mobile users (37), application usage (38), devices vs project (39). */
    @POST("getWebVsMobileUsersWidgetData")
    suspend fun getWebVsMobileUsersWidgetData(@Body body: RequestBody): ApiResponse<welratec.trakzee.models.ObjectModeBean>

    @POST("getApplicationUsageWidgetData")
    suspend fun getApplicationUsageWidgetData(@Body body: RequestBody): ApiResponse<welratec.trakzee.models.ObjectModeBean>

    /**
     * This usage widget also returns ObjectModeBean, like the two before it.
     */
    @POST("getDevicesVsProjectWidgetData")
    suspend fun getDevicesVsProjectWidgetData(@Body body: RequestBody): ApiResponse<welratec.trakzee.models.ObjectModeBean>

    /** Expense widgets (40–42); widget_type variable_expense, fix_expense or fleet_expense. */
    @POST("getDashboardExpense")
    suspend fun getDashboardExpense(@Body body: RequestBody): ApiResponse<welratec.trakzee.models.ObjectModeBean>

    /** Battery state of charge (widget 87). */
    @POST("getSocStatus")
    suspend fun getSocStatus(@Body body: RequestBody): ApiResponse<welratec.trakzee.models.DashboardSOCBean>

    /** Fuel vs distance (widget 89). */
    @POST("getFuelVsDistanceWidget")
    suspend fun getFuelVsDistanceWidget(@Body body: RequestBody): ApiResponse<welratec.trakzee.models.WidgetBean>

    /** E-lock status (100), battery (101), violations (102). */
    @POST("getElockActiveStatus")
    suspend fun getElockActiveStatus(@Body body: RequestBody): ApiResponse<welratec.trakzee.models.ActiveCyviLixBean>

    /**
     * The e-lock battery state is decoded as its own ElockBatteryStatusBean, unlike the
     * active-status call.
     */
    @POST("getElockBatteryStatus")
    suspend fun getElockBatteryStatus(@Body body: RequestBody): ApiResponse<welratec.trakzee.models.ElockBatteryStatusBean>

    /**
     * Violations use ElockViolationBean, so each of the three e-lock calls needs its own reply
     * type.
     */
    @POST("getElockViolation")
    suspend fun getElockViolation(@Body body: RequestBody): ApiResponse<welratec.trakzee.models.ElockViolationBean>

    /** Work efficiency (widget 114). */
    @POST("getWorkEfficiencyWidget")
    suspend fun getWorkEfficiencyWidget(@Body body: RequestBody): ApiResponse<welratec.trakzee.models.WidgetBean>

    /** ADAS (121) / DMS (122) events. */
    @POST("getDriverRatingAdasEvents")
    suspend fun getDriverRatingAdasEvents(@Body body: RequestBody): ApiResponse<welratec.trakzee.models.AdasDmsEventItem>

    /**
     * The DMS twin of the ADAS call; both decode AdasDmsEventItem and only the path differs.
     */
    @POST("getDriverRatingDmsEvents")
    suspend fun getDriverRatingDmsEvents(@Body body: RequestBody): ApiResponse<welratec.trakzee.models.AdasDmsEventItem>

    /** Stores a widget's date range (widget_id, start/end_date_time, date_filter_type). */
    @POST("saveUserDashboardDateFilter")
    suspend fun saveUserDashboardDateFilter(@Body body: RequestBody): ApiResponse<Any>

    /** Stores the chosen and arranged widgets (mode, config_json). */
    @POST("addModifiedUserDashboardConfig")
    suspend fun addModifiedUserDashboardConfig(@Body body: RequestBody): ApiResponse<Any>

    /**
     * The data is typed Any, so no payload is decoded into a model; callers can rely only on the
     * response wrapper.
     */
    @POST("saveUserFeedBack")
    suspend fun saveUserFeedBack(@Body body: RequestBody): ApiResponse<Any>

    /** A dashboard table form's values, posted to the method the form names (FormData.methodName). */
    @POST("{methodName}")
    suspend fun saveTableFormData(
        @retrofit2.http.Path("methodName") methodName: String,
        @Body body: RequestBody
    ): ApiResponse<String>

    /** Today's activity of the user's vehicles (running, idle, stopped… lists). */
    @FormUrlEncoded
    @POST("getDashBoardActivityJson")
    fun getDashBoardActivityJson(
        @Field("user_id") userId: Int
    ): Observable<ApiResponse<welratec.trakzee.models.VehicleTodayActivityItem>>

    /** Vehicles with diagnostic trouble codes of one health type. */
    @FormUrlEncoded
    @POST("getDtcVehicleList")
    fun getDtcVehicleList(
        @Field("user_id") userId: Int,
        @Field("health_type") healthType: String?
    ): Observable<ApiResponse<welratec.trakzee.models.DtcVehicleItem>>


    // Live tracking and single vehicle
    @FormUrlEncoded
    @POST("getLiveTracking")
    fun getLiveTracking(
        @Field("user_id") userId: Int,
        @Field("action") action: String?,
        @Field("api_name") apiName: String?,
        @Field("module") module: String?,
        @Field("live_tracking_filter") liveTrackingFilter: String?,
        @Field("vehicle_filter") vehicleFilter: String?
    ): Observable<ApiResponse<welratec.trakzee.models.LiveTrackingItems>>

    /**
     * Each subscription to the returned Observable posts the body again; nothing is sent without a
     * subscriber.
     */
    @POST("updateShowTodayPath")
    fun updateShowTodayPath(@Body body: RequestBody): Observable<ApiResponse<com.google.gson.JsonObject>>

    @POST("getTrackingWidgets")
    suspend fun getTrackingWidgets(@Body body: RequestBody): ApiResponse<welratec.trakzee.models.TooltipBean>

    /**
     * The reply is one SingleVehicleOptionItem, read inside a coroutine.
     */
    @POST("getTooltipOptions")
    suspend fun getTooltipOptions(@Body body: RequestBody): ApiResponse<welratec.trakzee.models.SingleVehicleOptionItem>

    @POST("getJobTabData")
    suspend fun getJobTabData(@Body body: RequestBody): ApiResponse<welratec.trakzee.models.JobDetailBean>

    /**
     * A suspend call whose reply is only a raw JsonObject; no typed result of the command is
     * decoded here.
     */
    @POST("sendElockCommand")
    suspend fun sendElockCommand(@Body body: RequestBody): ApiResponse<com.google.gson.JsonObject>

    /** Whether the vehicle has a classified trip running ("trip_id" in the data when it has). */
    @FormUrlEncoded
    @POST("getClassifyTripStatus")
    fun getClassifyTripStatus(
        @Field("imei_no") imeiNo: String,
        @Field("user_id") userId: Int,
        @Field("project_id") projectId: Int
    ): Observable<ApiResponse<com.google.gson.JsonObject>>

    /** Starts a classified trip (type 1 business, 0 personal); the data holds its "trip_id". */
    @FormUrlEncoded
    @POST("getClassifyTripStatus")
    fun getClassifyTripStatus(
        @Field("imei_no") imeiNo: String,
        @Field("trip_type") tripType: Int,
        @Field("location") location: String,
        @Field("trip_name") tripName: String,
        @Field("user_id") userId: Int,
        @Field("project_id") projectId: Int
    ): Observable<ApiResponse<com.google.gson.JsonObject>>

    /**
     * The tripId is the trip_id found in the data of the classified-trip start call above; the
     * reply is decoded as a TripClasiificationDetailItem.
     */
    @FormUrlEncoded
    @POST("endTrip")
    fun endTrip(
        @Field("imei_no") imeiNo: String,
        @Field("trip_id") tripId: Int,
        @Field("location") location: String,
        @Field("user_id") userId: Int,
        @Field("project_id") projectId: Int
    ): Observable<ApiResponse<welratec.trakzee.models.TripClasiificationDetailItem>>

    /**
     * The Long bounds go as plain digits, so 90000 becomes start_date_time=90000; playbackType and
     * showAlert pass through as whatever strings the caller chose.
     */
    @FormUrlEncoded
    @POST("getReplay")
    fun getReplay(
        @Field("user_id") userId: Int,
        @Field("vehicle_id") vehicleId: Int,
        @Field("playback_type") playbackType: String,
        @Field("start_date_time") startMillis: Long,
        @Field("end_date_time") endMillis: Long,
        @Field("show_alert") showAlert: String
    ): Observable<ApiResponse<welratec.trakzee.models.TripWisePlaybackItem>>

    @POST("saveParkingMode")
    fun saveParkingMode(@Body body: RequestBody): Observable<ApiResponse<com.google.gson.JsonObject>>

    /**
     * A separate path from saveParkingMode; both take a caller-built body and return a raw
     * JsonObject.
     */
    @POST("setParking")
    fun setParking(@Body body: RequestBody): Observable<ApiResponse<com.google.gson.JsonObject>>

    @POST("getEngineParameter")
    fun getEngineParameter(@Body body: RequestBody): Observable<ApiResponse<welratec.trakzee.models.HealthIssueItem>>

    /**
     * This one is suspend, unlike the image and engine calls around it, so it must be called from
     * a coroutine.
     */
    @POST("getTpmsTabData")
    suspend fun getTpmsTabData(@Body body: RequestBody): ApiResponse<welratec.trakzee.models.TPMSItem>

    /**
     * Shares Live2g4gImageItem with getLive2g4gImages below; only the path differs.
     */
    @POST("get2g3gImages")
    fun get2g3gImages(@Body body: RequestBody): Observable<ApiResponse<welratec.trakzee.models.Live2g4gImageItem>>

    @POST("getLive2g4gImages")
    fun getLive2g4gImages(@Body body: RequestBody): Observable<ApiResponse<welratec.trakzee.models.Live2g4gImageItem>>

    /**
     * Decoded as one FuelDrainGraphModel inside a coroutine.
     */
    @POST("getFuelLevelChartData")
    suspend fun getFuelLevelChartData(@Body body: RequestBody): ApiResponse<welratec.trakzee.models.FuelDrainGraphModel>

    @POST("getUserCustomization")
    suspend fun getUserCustomization(@Body body: RequestBody): ApiResponse<com.google.gson.JsonObject>

    /**
     * Together with getUserCustomization it carries only a raw JsonObject, so the key names inside
     * are left to the callers.
     */
    @POST("saveUserCustomization")
    suspend fun saveUserCustomization(@Body body: RequestBody): ApiResponse<com.google.gson.JsonObject>

    /** Inserts ("poi_data_iu" insert) a point of interest: poi_name, lat, lng, address. */
    @POST("savePoi")
    fun savePoi(@Body body: RequestBody): Observable<ApiResponse<com.google.gson.JsonObject>>


    // Reports: framework, object status, travel, trips, stoppage, idle, ignition, AC, RFID
    // (D declares here every call of app.reports.BaseReportViewModel, also those of the E/F reports.)

    @POST("getReportCustomization")
    suspend fun getReportCustomization(@Body body: RequestBody): ApiResponse<LabelReportCustomizeBean>

    /**
     * The reply is an ArrayList of VehicleItem, the same model type that getUserVehicles2 decodes.
     */
    @POST("getReportVehicle")
    suspend fun getReportVehicle(@Body body: RequestBody): ApiResponse<ArrayList<VehicleItem>>

    @POST("setReportViewSelection")
    suspend fun setReportViewSelection(@Body body: RequestBody): ApiResponse<Any>

    /**
     * Every argument is non-null, so every field is sent even when empty: vehicleIds "" still
     * posts "vehicle_ids=" with no value.
     */
    @FormUrlEncoded
    @POST("getDashboardData")
    suspend fun getDashboardData(
        @Field("user_id") userId: Int, @Field("vehicle_status") vehicleStatus: String,
        @Field("vehicle_ids") vehicleIds: String, @Field("action") action: String, @Field("token") token: String
    ): ApiResponse<ArrayList<DashboardDetailItem>>

    /**
     * vehicleIds is nullable: passing null leaves vehicle_ids out of the form entirely, which is
     * not the same as sending it empty.
     */
    @FormUrlEncoded
    @POST("getTravelSummary")
    suspend fun getTravelSummary(
        @Field("user_id") userId: Int, @Field("from_date") fromDate: String, @Field("to_date") toDate: String,
        @Field("vehicle_ids") vehicleIds: String?, @Field("action") action: String, @Field("time_zone") timeZone: String
    ): ApiResponse<ArrayList<TravelAndStopSummaryItem>>

    /**
     * The detail calls take one vehicle_id as an Int where summaries take the ids as comma-joined
     * text; this one is keyed by company_id, not user_id.
     */
    @FormUrlEncoded
    @POST("getTravelDetailData")
    suspend fun getTravelDetailData(
        @Field("company_id") companyId: Int, @Field("vehicle_id") vehicleId: Int, @Field("from_date") fromDate: String,
        @Field("to_date") toDate: String, @Field("action") action: String
    ): ApiResponse<TravelDetailWithGraphItem>

    /**
     * It has the same fields, in the same order, as the travel summary; only the path and the
     * reply type differ.
     */
    @FormUrlEncoded
    @POST("getTripSummary")
    suspend fun getTripSummary(
        @Field("user_id") userId: Int, @Field("from_date") fromDate: String, @Field("to_date") toDate: String,
        @Field("vehicle_ids") vehicleIds: String?, @Field("action") action: String, @Field("time_zone") timeZone: String
    ): ApiResponse<ArrayList<TripSummaryItem>>

    @FormUrlEncoded
    @POST("getTripDetail")
    suspend fun getTripDetail(
        @Field("user_id") userId: Int, @Field("vehicle_id") vehicleId: Int, @Field("from_date") fromDate: String,
        @Field("to_date") toDate: String, @Field("action") action: String
    ): ApiResponse<ArrayList<TripListItem>>

    /**
     * It ends with company_id where the travel and trip summaries send time_zone.
     */
    @FormUrlEncoded
    @POST("getFuelTripSummary")
    suspend fun getFuelTripSummary(
        @Field("user_id") userId: Int, @Field("from_date") fromDate: String, @Field("to_date") toDate: String,
        @Field("vehicle_ids") vehicleIds: String?, @Field("action") action: String, @Field("company_id") companyId: Int
    ): ApiResponse<ArrayList<FuelTripSummaryItem>>

    @FormUrlEncoded
    @POST("getFuelTripDetail")
    suspend fun getFuelTripDetail(
        @Field("user_id") userId: Int, @Field("vehicle_id") vehicleId: Int, @Field("from_date") fromDate: String,
        @Field("to_date") toDate: String, @Field("action") action: String
    ): ApiResponse<ArrayList<FuelTripListItem>>

    /**
     * The field set of the travel summary with its own path, decoded as StopSummaryItem entries.
     */
    @FormUrlEncoded
    @POST("getQuasaVo")
    suspend fun getQuasaVo(
        @Field("user_id") userId: Int, @Field("from_date") fromDate: String, @Field("to_date") toDate: String,
        @Field("vehicle_ids") vehicleIds: String?, @Field("action") action: String, @Field("time_zone") timeZone: String
    ): ApiResponse<ArrayList<StopSummaryItem>>

    @FormUrlEncoded
    @POST("getStopPageDetailSummary")
    suspend fun getStopPageDetailSummary(
        @Field("user_id") userId: Int, @Field("vehicle_id") vehicleId: Int, @Field("from_date") fromDate: String,
        @Field("to_date") toDate: String, @Field("action") action: String
    ): ApiResponse<ArrayList<StoppageDetailItem>>

    /**
     * Here time_zone is the nullable field and vehicle_ids is required, the reverse of most
     * summaries, so a null leaves out the time zone instead.
     */
    @FormUrlEncoded
    @POST("getIdleSummary")
    suspend fun getIdleSummary(
        @Field("user_id") userId: Int, @Field("from_date") fromDate: String, @Field("to_date") toDate: String,
        @Field("time_zone") timeZone: String?, @Field("action") action: String, @Field("vehicle_ids") vehicleIds: String
    ): ApiResponse<ArrayList<IdleSummaryItem>>

    /**
     * It sends one vehicle_id and the vehicle_ids text together.
     */
    @FormUrlEncoded
    @POST("getIdleDetailSummaryReport")
    suspend fun getIdleDetailSummaryReport(
        @Field("user_id") userId: Int, @Field("vehicle_id") vehicleId: Int, @Field("from_date") fromDate: String,
        @Field("to_date") toDate: String, @Field("action") action: String, @Field("vehicle_ids") vehicleIds: String
    ): ApiResponse<ArrayList<IdleDetailItem>>

    /**
     * Keyed by time zone instead of user_id; the caller's session value travels in the token field
     * and actionMethod in action.
     */
    @FormUrlEncoded
    @POST("getIxlaRelData")
    suspend fun getIxlaRelData(
        @Field("time_zone") timeZone: String, @Field("from_date") fromDate: String, @Field("to_date") toDate: String,
        @Field("vehicle_ids") vehicleId: String?, @Field("action") actionMethod: String, @Field("token") session: String
    ): ApiResponse<ArrayList<IxlaRelItem>>

    @FormUrlEncoded
    @POST("getIgnitionDetail")
    suspend fun getIgnitionDetail(
        @Field("user_id") userId: Int, @Field("vehicle_id") vehicleId: Int, @Field("from_date") fromDate: String,
        @Field("to_date") toDate: String, @Field("action") action: String
    ): ApiResponse<ArrayList<IgnitionDetailItem>>

    /**
     * The AC, AC misuse and RFID summaries end with a token field where the travel summaries send
     * time_zone.
     */
    @FormUrlEncoded
    @POST("getAcSummary")
    suspend fun getAcSummary(
        @Field("user_id") userId: Int, @Field("from_date") fromDate: String, @Field("to_date") toDate: String,
        @Field("vehicle_ids") vehicleIds: String?, @Field("action") action: String, @Field("token") token: String
    ): ApiResponse<ArrayList<AcSummaryItem>>

    @FormUrlEncoded
    @POST("getAcDetail")
    suspend fun getAcDetail(
        @Field("user_id") userId: Int, @Field("vehicle_id") vehicleId: Int, @Field("from_date") fromDate: String,
        @Field("to_date") toDate: String, @Field("action") action: String
    ): ApiResponse<ArrayList<AcDetailItem>>

    @FormUrlEncoded
    @POST("getAcMisusedSummary")
    suspend fun getAcMisusedSummary(
        @Field("user_id") userId: Int, @Field("from_date") fromDate: String, @Field("to_date") toDate: String,
        @Field("vehicle_ids") vehicleIds: String?, @Field("action") action: String, @Field("token") token: String
    ): ApiResponse<ArrayList<AcMisusedSummaryItem>>

    /**
     * The same five-field detail layout as the AC detail above, with its own path and reply type.
     */
    @FormUrlEncoded
    @POST("getAcMisusedDetail")
    suspend fun getAcMisusedDetail(
        @Field("user_id") userId: Int, @Field("vehicle_id") vehicleId: Int, @Field("from_date") fromDate: String,
        @Field("to_date") toDate: String, @Field("action") action: String
    ): ApiResponse<ArrayList<AcMisusedDetailItem>>

    /**
     * The path is spelled getRIFDData, and that text is what gets posted.
     */
    @FormUrlEncoded
    @POST("getRIFDData")
    suspend fun getRIFDData(
        @Field("user_id") userId: Int, @Field("from_date") fromDate: String, @Field("to_date") toDate: String,
        @Field("vehicle_ids") vehicleIds: String?, @Field("action") action: String, @Field("token") token: String
    ): ApiResponse<ArrayList<RFIDDataItem>>

    /**
     * The same field layout as getIxlaRelData: time zone first, then optional vehicle_ids, with
     * the session sent as token.
     */
    @FormUrlEncoded
    @POST("getInactiveSummary")
    suspend fun getInactiveSummary(
        @Field("time_zone") timeZone: String, @Field("from_date") fromDate: String, @Field("to_date") toDate: String,
        @Field("vehicle_ids") vehicleId: String?, @Field("action") actionMethod: String, @Field("token") session: String
    ): ApiResponse<ArrayList<InactiveSummaryItem>>

    /**
     * Keys one vehicle by its Int id and still sends the time zone and the token.
     */
    @FormUrlEncoded
    @POST("getInactiveDetail")
    suspend fun getInactiveDetail(
        @Field("time_zone") timeZone: String, @Field("vehicle_id") vehicleId: Int, @Field("from_date") fromDate: String,
        @Field("to_date") toDate: String, @Field("action") actionMethod: String, @Field("token") session: String
    ): ApiResponse<ArrayList<InactiveDetailItem>>

    @FormUrlEncoded
    @POST("getSpeedVsDistance")
    suspend fun getSpeedVsDistance(
        @Field("user_id") userId: Int, @Field("from_date") fromDate: String, @Field("to_date") toDate: String,
        @Field("vehicle_ids") vehicleIds: String?, @Field("action") action: String, @Field("time_zone") timeZone: String
    ): ApiResponse<ArrayList<SpeedVsDistanceItem>>

    @FormUrlEncoded
    @POST("getDigitalPortSummary")
    suspend fun getDigitalPortSummary(
        @Field("user_id") userId: Int, @Field("from_date") fromDate: String, @Field("to_date") toDate: String,
        @Field("vehicle_ids") vehicleIds: String?, @Field("action") action: String, @Field("time_zone") timeZone: String
    ): ApiResponse<ArrayList<DigitalPortSummaryItem>>

    @FormUrlEncoded
    @POST("getDigitalPortDetailItem")
    suspend fun getDigitalPortDetailItem(
        @Field("user_id") userId: Int, @Field("vehicle_id") portNo: Int, @Field("port_no") label: String?,
        @Field("from_date") fromDate: String, @Field("to_date") toDate: String, @Field("action") action: String
    ): ApiResponse<ArrayList<DigitalPortDetailItem>>

    @FormUrlEncoded
    @POST("getAnalogDataSummary")
    suspend fun getAnalogDataSummary(
        @Field("user_id") userId: Int, @Field("from_date") fromDate: String, @Field("to_date") toDate: String,
        @Field("vehicle_ids") vehicleIds: String?, @Field("action") action: String, @Field("token") token: String
    ): ApiResponse<ArrayList<AnalogDataSummaryItem>>

    /**
     * Adds analog_no, as an Int, to the usual detail fields.
     */
    @FormUrlEncoded
    @POST("getAnalogDataDetail")
    suspend fun getAnalogDataDetail(
        @Field("user_id") userId: Int, @Field("vehicle_id") vehicleId: Int, @Field("from_date") fromDate: String,
        @Field("to_date") toDate: String, @Field("analog_no") analogNo: Int, @Field("action") action: String
    ): ApiResponse<ArrayList<AnalogDataDetailItem>>

    @FormUrlEncoded
    @POST("getSmsNEmailSummary")
    suspend fun getSmsNEmailSummary(
        @Field("user_id") userId: Int, @Field("from_date") fromDate: String, @Field("to_date") toDate: String,
        @Field("vehicle_ids") vehicleIds: String?, @Field("action") action: String, @Field("time_zone") timeZone: String
    ): ApiResponse<ArrayList<SMSEmailSummayModel>>

    /**
     * One of the few detail calls that also sends time_zone.
     */
    @FormUrlEncoded
    @POST("getSmsNEmailDetail")
    suspend fun getSmsNEmailDetail(
        @Field("user_id") userId: Int, @Field("vehicle_id") vehicleId: Int, @Field("from_date") fromDate: String,
        @Field("to_date") toDate: String, @Field("action") action: String, @Field("time_zone") timeZone: String
    ): ApiResponse<ArrayList<SMSEmailDetailModel>>

    /**
     * As in the idle summary, a null time_zone is left out while vehicle_ids must be given.
     */
    @FormUrlEncoded
    @POST("getGeofenceSummaryReportData")
    suspend fun getGeofenceSummaryReportData(
        @Field("user_id") userId: Int, @Field("from_date") fromDate: String, @Field("to_date") toDate: String,
        @Field("time_zone") timeZone: String?, @Field("action") action: String, @Field("vehicle_ids") vehicleIds: String
    ): ApiResponse<ArrayList<GeofenceSummaryReportItem>>

    /**
     * It needs the geofence and vehicle ids together with company_id; the repeated word in the
     * path is part of the name posted.
     */
    @FormUrlEncoded
    @POST("getGeofenceDetailDetail")
    suspend fun getGeofenceDetailDetail(
        @Field("user_id") userId: Int, @Field("geofence_id") geofenceId: Int, @Field("vehicle_id") vehicleId: Int,
        @Field("from_date") fromDate: String, @Field("to_date") toDate: String, @Field("action") action: String,
        @Field("company_id") companyId: Int
    ): ApiResponse<ArrayList<GeofenceReportDetailItem>>

    /**
     * The dates here are Long rather than formatted text, unlike the other geofence calls, so they
     * go as plain digits; the reply is one GeofenceMapDetailItem, not a list.
     */
    @FormUrlEncoded
    @POST("getTrakzeeGeofenceDetailMapData")
    suspend fun getTrakzeeGeofenceDetailMapData(
        @Field("user_id") userId: Int, @Field("geofence_id") geofenceId: Int, @Field("vehicle_id") vehicleId: Int,
        @Field("from_date") fromDate: Long, @Field("to_date") toDate: Long
    ): ApiResponse<GeofenceMapDetailItem>

    /**
     * poi_id is a required Int sent next to the optional vehicle_ids text and the token.
     */
    @FormUrlEncoded
    @POST("getPOISummaryReport")
    suspend fun getPOISummaryReport(
        @Field("user_id") userId: Int, @Field("from_date") fromDate: String, @Field("to_date") toDate: String,
        @Field("vehicle_ids") vehicleIds: String?, @Field("poi_id") poiId: Int, @Field("action") action: String,
        @Field("token") token: String
    ): ApiResponse<ArrayList<POISummaryItem>>

    @FormUrlEncoded
    @POST("getPOISummaryDetail")
    suspend fun getPOISummaryDetail(
        @Field("user_id") userId: Int, @Field("from_date") fromDate: String, @Field("to_date") toDate: String,
        @Field("vehicle_id") vehicleId: Int, @Field("poi_id") poiId: Int, @Field("action") action: String,
        @Field("token") token: String
    ): ApiResponse<ArrayList<POIDetailItem>>

    @FormUrlEncoded
    @POST("getCardViewAlertData")
    suspend fun getCardViewAlertData(
        @Field("user_id") userId: Int, @Field("from_date") fromDate: String, @Field("to_date") toDate: String,
        @Field("vehicle_ids") vehicleIds: String?, @Field("action") action: String, @Field("token") token: String
    ): ApiResponse<ArrayList<AlertSummaryCardItem>>

    /**
     * isDetail goes as "true" or "false" in is_detail, next to the alert and vehicle ids and the
     * time zone.
     */
    @FormUrlEncoded
    @POST("getTrakzeeAlertDataSecondLevel")
    suspend fun getTrakzeeAlertDataSecondLevel(
        @Field("user_id") userId: Int, @Field("from_date") fromDate: String, @Field("to_date") toDate: String,
        @Field("vehicle_id") vehicleId: Int, @Field("alert_id") alertId: Int, @Field("is_detail") isDetail: Boolean,
        @Field("action") action: String, @Field("time_zone") timeZone: String
    ): ApiResponse<ArrayList<AlertDetailCardItem>>

    @FormUrlEncoded
    @POST("getDormeRaSummary")
    suspend fun getDormeRaSummary(
        @Field("user_id") userId: Int, @Field("from_date") fromDate: String, @Field("to_date") toDate: String,
        @Field("vehicle_ids") driverIds: String?, @Field("action") action: String, @Field("token") token: String
    ): ApiResponse<ArrayList<DormeRaSummaryModel>>

    @FormUrlEncoded
    @POST("getDormeRaDetail")
    suspend fun getDormeRaDetail(
        @Field("user_id") userId: Int, @Field("driver_id") vehicleId: Int, @Field("from_date") fromDate: String,
        @Field("to_date") toDate: String, @Field("alarm_category_id") alertId: Int, @Field("company_id") alertSubId: Int,
        @Field("action") action: String
    ): ApiResponse<ArrayList<DormeRaDetailModel>>

    /**
     * Vehicle and driver event summaries share AdasDmsObjectSummaryItem, and their details share
     * AdasDmsObjectDetailItem, so only the path tells the per-vehicle and per-driver calls apart.
     */
    @POST("getSummaryVehicleEvent")
    suspend fun getSummaryVehicleEvent(@Body body: RequestBody): ApiResponse<ArrayList<AdasDmsObjectSummaryItem>>

    @POST("getDetailVehicleEvent")
    suspend fun getDetailVehicleEvent(@Body body: RequestBody): ApiResponse<ArrayList<AdasDmsObjectDetailItem>>

    @POST("getSummaryDriverEvent")
    suspend fun getSummaryDriverEvent(@Body body: RequestBody): ApiResponse<ArrayList<AdasDmsObjectSummaryItem>>

    @POST("getDetailDriverEvent")
    suspend fun getDetailDriverEvent(@Body body: RequestBody): ApiResponse<ArrayList<AdasDmsObjectDetailItem>>

    /**
     * Company, branch, driver ids and rating are required strings, so each is sent even when
     * empty; the reply is one ValmeDorSummaryItem, not a list.
     */
    @FormUrlEncoded
    @POST("getValmeDorSummary")
    suspend fun getValmeDorSummary(
        @Field("user_id") userId: Int, @Field("company_id") companyId: String, @Field("branch_id") branchId: String,
        @Field("driver_ids") driverIds: String, @Field("rating") rating: String, @Field("from_date") fromDate: String,
        @Field("to_date") toDate: String, @Field("action") action: String, @Field("token") token: String
    ): ApiResponse<ValmeDorSummaryItem>

    /**
     * Only p_id, action and token are sent, with no user or date fields.
     */
    @FormUrlEncoded
    @POST("getValmeDorDetail")
    suspend fun getValmeDorDetail(
        @Field("p_id") pId: String, @Field("action") action: String, @Field("token") token: String
    ): ApiResponse<ValmeDorDetailItem>

    /**
     * rag_score goes as text next to company and branch ids; the reply is a list of RagScoreItem.
     */
    @FormUrlEncoded
    @POST("getRagScore")
    suspend fun getRagScore(
        @Field("user_id") userId: Int, @Field("from_date") fromDate: String, @Field("to_date") toDate: String,
        @Field("company_id") companyId: String, @Field("branch_id") branchId: String, @Field("rag_score") ragScore: String,
        @Field("action") action: String, @Field("token") token: String
    ): ApiResponse<ArrayList<RagScoreItem>>

    /**
     * From here the e-lock summaries and details take caller-built bodies instead of form fields.
     */
    @POST("getElockUnlockSummary")
    suspend fun getElockUnlockSummary(@Body body: RequestBody): ApiResponse<ArrayList<LockUnlockSummaryItem>>

    @POST("getElockUnlockDetail")
    suspend fun getElockUnlockDetail(@Body body: RequestBody): ApiResponse<ArrayList<LockUnlockDetailItem>>

    @POST("getCyviLixSummary")
    suspend fun getCyviLixSummary(@Body body: RequestBody): ApiResponse<ArrayList<CyviLixItem>>

    @POST("getElockViolationSummary")
    suspend fun getElockViolationSummary(@Body body: RequestBody): ApiResponse<ArrayList<ViolationSummaryItem>>

    @POST("getElockViolationDetail")
    suspend fun getElockViolationDetail(@Body body: RequestBody): ApiResponse<ArrayList<ViolationDetailItem>>

    @POST("getEfficiencySummary")
    suspend fun getEfficiencySummary(@Body body: RequestBody): ApiResponse<ArrayList<EfficiencySummaryItem>>

    @POST("getEfficiencyDetailReport")
    suspend fun getEfficiencyDetailReport(@Body body: RequestBody): ApiResponse<ArrayList<ObjectEfficiencyDetailItem>>

    /**
     * query is nullable and dropped when null; brand_id is text here but an Int in the detail call
     * below.
     */
    @FormUrlEncoded
    @POST("getVelraTroSummaryData")
    suspend fun getVelraTroSummaryData(
        @Field("query") query: String?, @Field("brand_id") brandId: String, @Field("vehicle_id") vehicleId: Int,
        @Field("action") action: String, @Field("token") token: String
    ): ApiResponse<ArrayList<VelraTroSummaryItem>>

    @FormUrlEncoded
    @POST("getVelraTroDetailData")
    suspend fun getVelraTroDetailData(
        @Field("brand_id") brandId: Int, @Field("action") action: String
    ): ApiResponse<ArrayList<VelraTroDetailItem>>

    @POST("getObjectTireReport")
    suspend fun getObjectTireReport(@Body body: RequestBody): ApiResponse<ArrayList<VehicleTireAllocationTireSummaryModel>>

    @POST("getObjectVelraTroSummaryReport")
    suspend fun getObjectVelraTroSummaryReport(@Body body: RequestBody): ApiResponse<ArrayList<TireEventsModel>>

    /**
     * The body parameter is called parameters, but Retrofit ignores Kotlin parameter names, so it
     * behaves like the other body calls.
     */
    @POST("getFuelConsumption")
    suspend fun getFuelConsumption(@Body parameters: RequestBody): ApiResponse<ArrayList<FuelConsumptionItem>>

    @POST("getFuelFillDrainReport")
    suspend fun getFuelFillDrainReport(@Body parameters: RequestBody): ApiResponse<ArrayList<FuelFillDrainSummaryItem>>

    @POST("getExpenseReport")
    suspend fun getExpenseReport(@Body body: RequestBody): ApiResponse<ArrayList<ExpenseSummaryItem>>

    /**
     * The reply is one ExpenseDetailItem, not a list, unlike the expense summary above.
     */
    @POST("getNewExpenseDetailReport")
    suspend fun getNewExpenseDetailReport(@Body body: RequestBody): ApiResponse<ExpenseDetailItem>

    @POST("getVehicleCostReport")
    suspend fun getVehicleCostReport(@Body body: RequestBody): ApiResponse<ArrayList<VehicleCostSummaryItem>>

    /**
     * An Rx call: the list arrives only once the Observable is subscribed, and all three ids go as
     * Int digits.
     */
    @FormUrlEncoded
    @POST("getScheduleReports")
    fun getScheduleReports(
        @Field("screen_id") screenId: Int, @Field("user_id") userId: Int, @Field("company_id") companyId: Int
    ): Observable<ApiResponse<ArrayList<ScheduleReportDetailItem>>>

    @POST("saveScheduleReport")
    fun saveScheduleReport(@Body body: RequestBody): Observable<ApiResponse<Any>>

    // Reports: ports, analog, SMS/e-mail, geofence, POI, alerts, drivers, ADAS/DMS, eco-driving, RAG, e-lock

    /** Drivers of the user's companies, for the driver filters (eco-driving, ADAS/DMS per driver). */
    @FormUrlEncoded
    @POST("getDriverList")
    fun getDriverList(
        @Field("user_id") userId: Int,
        @Field("company_id") companyIds: String?,
        @Field("branch_id") branchIds: String?,
    ): Observable<ApiResponse<welratec.trakzee.models.DriverItem>>

    // Reports: efficiency, tires, fuel, temperature, RPM, expiry, credit/debit, speed, inactive, cost, schedules

    @FormUrlEncoded
    @POST("getCreditReport")
    fun getCreditReport(
        @Field("user_id") userId: Int,
        @Field("from_date") fromDate: String,
        @Field("to_date") toDate: String,
        @Field("action") action: String,
        @Field("language_code") languageCode: String
    ): Observable<ApiResponse<ArrayList<CreditItem>>>

    /**
     * Only the user and the date range are sent, with no action or language fields, unlike the
     * credit report above.
     */
    @FormUrlEncoded
    @POST("getDebitDetail")
    fun getDebitDetail(
        @Field("user_id") userId: Int,
        @Field("from_date") fromDate: String,
        @Field("to_date") toDate: String
    ): Observable<ApiResponse<ArrayList<DebitDetailItem>>>

    /** Events of one tire: body project_id, user_id, tire_id, vehicle_id. */
    @POST("getEventList")
    fun getEventList(@Body body: RequestBody): Observable<ApiResponse<ArrayList<EventModel>>>

    /**
     * The caller's status value goes in the action field, and vehicle_id is required text here.
     */
    @FormUrlEncoded
    @POST("getEventWiseFuelUsageDetail")
    fun getEventWiseFuelUsageDetail(
        @Field("user_id") userId: Int,
        @Field("from_date") fromDate: String,
        @Field("to_date") toDate: String,
        @Field("vehicle_id") vehicleId: String,
        @Field("action") status: String,
        @Field("language_code") languageCode: String
    ): Observable<ApiResponse<ArrayList<EventWiseFuelUsageDetailModel>>>

    /**
     * vehicle_id is nullable and left out when null; the session token goes last.
     */
    @FormUrlEncoded
    @POST("getFuelUsageDetail")
    fun getFuelUsageDetail(
        @Field("user_id") userId: Int,
        @Field("vehicle_id") vehicleId: String?,
        @Field("from_date") fromDate: String,
        @Field("to_date") toDate: String,
        @Field("action") action: String,
        @Field("token") token: String
    ): Observable<ApiResponse<ArrayList<FuelUsageDetailItem>>>

    /**
     * objectId fills vehicle_id and portId goes as the Int port_id.
     */
    @FormUrlEncoded
    @POST("getTemperatureDetail")
    fun getTemperatureDetail(
        @Field("user_id") userId: Int,
        @Field("from_date") fromDate: String,
        @Field("to_date") toDate: String,
        @Field("vehicle_id") objectId: String,
        @Field("port_id") portId: Int,
        @Field("action") action: String,
        @Field("time_zone") timeZone: String
    ): Observable<ApiResponse<ArrayList<MasterTemperatureDetailItem>>>

    /**
     * statusFilter goes in action, and project_id takes the place of the detail call's time zone.
     */
    @FormUrlEncoded
    @POST("getTemperatureDetailSummary")
    fun getTemperatureDetailSummary(
        @Field("user_id") userId: Int,
        @Field("from_date") fromDate: String,
        @Field("to_date") toDate: String,
        @Field("vehicle_id") vehicleId: String,
        @Field("port_id") portId: Int,
        @Field("action") statusFilter: String,
        @Field("project_id") projectId: Int
    ): Observable<ApiResponse<ArrayList<MasterTemperatureDetailSummaryItem>>>

    /** Body: vehicle_id. */
    @POST("getRpmStatusReport")
    suspend fun getRpmStatusReport(@Body body: RequestBody): ApiResponse<ArrayList<RPMStatusItem>>

    /** Body: vehicle_id, from_date, to_date (ms). */
    @POST("getRpmSummaryReport")
    suspend fun getRpmSummaryReport(@Body body: RequestBody): ApiResponse<ArrayList<RPMSummaryItem>>

    /** Body: vehicle_id, from_date, to_date (ms). */
    @POST("getRpmDetailSummaryReport")
    suspend fun getRpmDetailSummaryReport(@Body body: RequestBody): ApiResponse<ArrayList<RPMDetailSummaryItem>>

    /** One vehicle's fill and drain events by date; body vehicle_id, from_date, to_date ("dd-MM-yyyy HH:mm:ss"). */
    @POST("getFuelFillDrainDetail")
    fun getFuelFillDrainDetail(@Body body: RequestBody): Observable<ApiResponse<ArrayList<FuelFillDrainWithGraphItem.FuelFillDrainDateWiseItem>>>

    /** The expiry state of the user's objects; body user_id. */
    @POST("getObjectExpirySummary")
    suspend fun getObjectExpirySummary(@Body body: RequestBody): ApiResponse<ArrayList<TalmeRioItem>>

    // Expenses, reminders, scheduled commands, announcements
    // (G: names are the callers'; positional arguments are form fields, JSON bodies come from buildRequest.)
    @FormUrlEncoded
    @POST("getBranchData")
    suspend fun getBranchData(
        @Field("user_id") userId: Int,
        @Field("company_id") companyId: String
    ): ApiResponse<ArrayList<welratec.trakzee.models.BranchItem>>

    @POST("getUserCompanyDefaults")
    suspend fun getUserCompanyDefaults(@Body body: RequestBody): ApiResponse<ArrayList<welratec.trakzee.models.DefaultItem>>

    /**
     * The path ends in 2 and is posted exactly as written.
     */
    @POST("getUserVehicles2")
    suspend fun getUserVehicles2(@Body body: RequestBody): ApiResponse<ArrayList<welratec.trakzee.models.VehicleItem>>

    @POST("getExpenseTypes")
    suspend fun getExpenseTypes(@Body body: RequestBody): ApiResponse<ArrayList<welratec.trakzee.models.ExpenseCategoryTypeItem>>

    /** Add (actionType 0), update (1), delete (2) or list (3, answered with the overview) expenses. */
    @retrofit2.http.Multipart
    @POST("saveExpense")
    suspend fun saveExpense(
        @retrofit2.http.Part("user_id") userId: Int,
        @retrofit2.http.Part("project_id") projectId: Int,
        @retrofit2.http.Part("action_type") actionType: Int,
        @retrofit2.http.Part("company_id") companyId: RequestBody,
        @retrofit2.http.Part("branch_id") branchId: RequestBody,
        @retrofit2.http.Part("object_id") objectId: RequestBody,
        @retrofit2.http.Part("category_id") categoryId: Int,
        @retrofit2.http.Part("type_id") typeId: Int,
        @retrofit2.http.Part("sub_type_id") subTypeId: Int,
        @retrofit2.http.Part("sub_type_name") subTypeName: RequestBody,
        @retrofit2.http.Part("amount") amount: Double,
        @retrofit2.http.Part("description") description: RequestBody,
        @retrofit2.http.Part("from_date") fromDate: Long,
        @retrofit2.http.Part("to_date") toDate: Long,
        @retrofit2.http.Part("work_hour") workHour: Int,
        @retrofit2.http.Part("fuel_reading") fuelReading: Double,
        @retrofit2.http.Part("filled_liter") filledLiter: Double,
        @retrofit2.http.Part("id") id: Int,
        @retrofit2.http.Part("reference_number") referenceNumber: RequestBody,
        @retrofit2.http.Part("file_name") fileName: RequestBody?,
        @retrofit2.http.Part("image_path") imagePath: RequestBody?,
        @retrofit2.http.Part imageData: okhttp3.MultipartBody.Part?
    ): ApiResponse<welratec.trakzee.models.ExpenseOverViewItem>

    /**
     * Keyed by user, project and screen ids plus the session token; the reply stays a raw
     * JsonObject.
     */
    @FormUrlEncoded
    @POST("getVideoDetails")
    fun getVideoDetails(
        @Field("user_id") userId: Int,
        @Field("project_id") projectId: Int,
        @Field("screen_id") screenId: Int,
        @Field("token") token: String
    ): Observable<ApiResponse<com.google.gson.JsonObject>>

    @POST("getExpenseSubTypeSummary")
    suspend fun getExpenseSubTypeSummary(@Body body: RequestBody): ApiResponse<ArrayList<welratec.trakzee.models.ExpenseSubtypeSummaryItem>>

    /**
     * The reply type is the item class nested in ExpenseSubTypeSummaryDetail, decoded as a list.
     */
    @POST("getExpenseSubTypeDetail")
    suspend fun getExpenseSubTypeDetail(
        @Body body: RequestBody
    ): ApiResponse<ArrayList<welratec.trakzee.models.ExpenseSubTypeSummaryDetail.ExpenseSubtypeSummaryDetailItem>>

    @POST("getReminderReport")
    suspend fun getReminderReport(@Body body: RequestBody): ApiResponse<ArrayList<welratec.trakzee.models.ReminderStatusReportItem>>

    /**
     * The reply is one ReminderStatusAckItem rather than a list.
     */
    @POST("getReminderData")
    suspend fun getReminderData(@Body body: RequestBody): ApiResponse<welratec.trakzee.models.ReminderStatusAckItem>

    /**
     * Untyped data; callers rely only on the response wrapper.
     */
    @POST("acknowledgeReminder")
    suspend fun acknowledgeReminder(@Body body: RequestBody): ApiResponse<Any>

    @POST("getMiniReminder")
    suspend fun getMiniReminder(@Body body: RequestBody): ApiResponse<ArrayList<welratec.trakzee.models.ReminderOverviewItem>>

    @POST("getMiniReminderTypes")
    suspend fun getMiniReminderTypes(@Body body: RequestBody): ApiResponse<ArrayList<welratec.trakzee.models.ReminderTypeItem>>

    @POST("getReminderConsiderationTypes")
    suspend fun getReminderConsiderationTypes(@Body body: RequestBody): ApiResponse<ArrayList<welratec.trakzee.models.SpinnerItem>>

    /** Saves a mini reminder (mode 0 add, 1 update). */
    @POST("addMiniReminderSecond")
    suspend fun addMiniReminderSecond(@Body body: RequestBody): ApiResponse<com.google.gson.JsonObject>

    /** Deletes a mini reminder (mode 2). */
    @POST("addMiniReminder")
    suspend fun addMiniReminder(@Body body: RequestBody): ApiResponse<com.google.gson.JsonObject>

    /**
     * isAll is an Int flag sent as its digits, so 1 gives is_all=1; the screen id is text here,
     * though other calls send it as an Int.
     */
    @FormUrlEncoded
    @POST("getCompanyRights")
    fun getCompanyRights(
        @Field("user_id") userId: Int,
        @Field("screen_id") screenId: String,
        @Field("action") action: String,
        @Field("sub_action") subAction: String,
        @Field("access_key") accessKey: String,
        @Field("is_all") isAll: Int
    ): Observable<ApiResponse<ArrayList<welratec.trakzee.models.CompanyDataItem>>>

    /**
     * A single company_id field; the reply is NameValueModel entries, the same type that
     * getDeviceBasedVehicle returns.
     */
    @FormUrlEncoded
    @POST("getDeviceTypes")
    fun getDeviceTypes(@Field("company_id") companyId: String): Observable<ApiResponse<ArrayList<welratec.trakzee.models.NameValueModel>>>

    @FormUrlEncoded
    @POST("getScheduleCommandEdit")
    fun getScheduleCommandEdit(
        @Field("schedule_command_id") scheduleCommandId: Int
    ): Observable<ApiResponse<welratec.trakzee.models.ScheduleCommandEditData>>

    @FormUrlEncoded
    @POST("getDeviceBasedVehicle")
    fun getDeviceBasedVehicle(
        @Field("user_id") userId: Int,
        @Field("company_id") companyId: String,
        @Field("device_id") deviceId: Int
    ): Observable<ApiResponse<ArrayList<welratec.trakzee.models.NameValueModel>>>

    /**
     * The same three fields as getDeviceBasedVehicle, but the reply is one DeviceCommandModel
     * instead of a list.
     */
    @FormUrlEncoded
    @POST("getDeviceCommand")
    fun getDeviceCommand(
        @Field("user_id") userId: Int,
        @Field("company_id") companyId: String,
        @Field("device_id") deviceId: Int
    ): Observable<ApiResponse<welratec.trakzee.models.DeviceCommandModel>>

    @FormUrlEncoded
    @POST("getRawData")
    fun getRawData(@Field("project_id") projectId: Int): Observable<ApiResponse<welratec.trakzee.models.ScheduleCommandRawData>>

    /** Inserts, updates or deletes a scheduled command; data is the command as JSON text. */
    @FormUrlEncoded
    @POST("insertScheduleCommandData")
    fun insertScheduleCommandData(
        @Field("data") data: String,
        @Field("action") action: String,
        @Field("schedule_command_id") scheduleCommandId: String,
        @Field("access_key") accessKey: String
    ): Observable<ApiResponse<Any>>

    /**
     * Both the list and its entries are nullable in the declared type, so callers must handle a
     * null list and null entries.
     */
    @FormUrlEncoded
    @POST("getScheduleCommandHistory")
    fun getScheduleCommandHistory(
        @Field("user_id") userId: Int,
        @Field("schedule_command_id") scheduleCommandId: Int,
        @Field("from_date") fromDate: String,
        @Field("to_date") toDate: String
    ): Observable<ApiResponse<ArrayList<welratec.trakzee.models.ScheduleCommandHistoryItem?>?>>

    /**
     * companyId may be null and is then left out; geofenceType goes as its digits.
     */
    @FormUrlEncoded
    @POST("getAlertGeofenceData")
    fun getAlertGeofenceData(
        @Field("user_id") userId: Int,
        @Field("company_id") companyId: String?,
        @Field("geofence_type") geofenceType: Int
    ): Observable<ApiResponse<ArrayList<welratec.trakzee.models.AlertGeofenceBean>>>

    @POST("getAnnouncementOverview")
    suspend fun getAnnouncementOverview(@Body body: RequestBody): ApiResponse<ArrayList<welratec.trakzee.models.AnnouncementOverViewItem>>

    /**
     * Takes a JsonObject body, not a RequestBody, so Retrofit's configured converter serializes it
     * and the caller passes the object itself.
     */
    @POST("getAnnouncementDropdownData")
    suspend fun getAnnouncementDropdownData(
        @Body body: com.google.gson.JsonObject
    ): ApiResponse<ArrayList<welratec.trakzee.models.AddAnnouncementItemNew>>

    @POST("getAnnouncementFor")
    suspend fun getAnnouncementFor(@Body body: com.google.gson.JsonObject): ApiResponse<ArrayList<welratec.trakzee.models.AnnouncementForItem>>

    /**
     * An Rx call, unlike the other announcement calls, which are suspend.
     */
    @POST("getAnnouncementUsers")
    fun getAnnouncementUsers(@Body body: RequestBody): Observable<ApiResponse<ArrayList<welratec.trakzee.models.AddAnnouncementItem>>>

    /** Saves an announcement: its JSON as a text part, with an optional image part named "data". */
    @retrofit2.http.Multipart
    @POST("setAnnouncementData")
    suspend fun setAnnouncementData(
        @retrofit2.http.Part("data_json") data: RequestBody,
        @retrofit2.http.Part file: okhttp3.MultipartBody.Part?
    ): ApiResponse<Any>

    // Payments and vehicles on rent
    @POST("getPaymentDetailReport")
    suspend fun getPaymentDetailReport(@Body body: RequestBody): ApiResponse<ArrayList<PaymentHistoryItem>>

    @POST("getPaymentInfo")
    suspend fun getPaymentInfo(@Body body: RequestBody): ApiResponse<PaymentInfo>

    /**
     * The reply is a raw JsonObject; which keys it holds is left to the caller.
     */
    @POST("getPaymentSecret")
    suspend fun getPaymentSecret(@Body body: RequestBody): ApiResponse<JsonObject>

    @POST("getPaymentVehicle")
    suspend fun getPaymentVehicle(@Body body: RequestBody): ApiResponse<PaymentVehicleItem>

    @POST("getBillingAmount")
    suspend fun getBillingAmount(@Body body: RequestBody): ApiResponse<JsonObject>

    /** The admins under the user (also used by the reminder screens). */
    @FormUrlEncoded
    @POST("getAdmin")
    suspend fun getAdmin(@Field("user_id") userId: Int): ApiResponse<ArrayList<AdminItem>>

    /** The resellers under an admin (parentId), or all the user sees when null. */
    @FormUrlEncoded
    @POST("getResellers")
    suspend fun getResellers(
        @Field("user_id") userId: Int,
        @Field("parent_id") parentId: String?
    ): ApiResponse<ArrayList<ResellerItem>>

    /** The companies under a reseller or admin (parentId), or all the user sees when null. */
    @FormUrlEncoded
    @POST("getCompany")
    suspend fun getCompany(
        @Field("user_id") userId: Int,
        @Field("parent_id") parentId: String?,
        @Field("company_id") companyId: String
    ): ApiResponse<ArrayList<CompanyDataItem>>

    /**
     * company_ids is plural and nullable here, and it is not sent when null.
     */
    @FormUrlEncoded
    @POST("getBrinoLin")
    fun getBrinoLin(
        @Field("user_id") userId: Int,
        @Field("from_date") fromDate: String,
        @Field("to_date") toDate: String,
        @Field("company_ids") companyIds: String?,
        @Field("action") action: String
    ): Observable<ApiResponse<VehicleBrinoLinReport>>

    /** The vehicles available for rent, for the VOR screen's table. */
    @FormUrlEncoded
    @POST("getVorDashboardAndVehicle")
    fun getVorDashboardAndVehicle(@Field("user_id") userId: Int): Observable<ApiResponse<VorDashboardAndVehicleModel>>

    /**
     * isExtend goes as "true" or "false" and rentDuration as digits, so 3 gives rent_duration=3,
     * with durationScale passed through as text.
     */
    @FormUrlEncoded
    @POST("getRentChargesByDuration")
    fun getRentChargesByDuration(
        @Field("user_id") userId: Int,
        @Field("vehicle_ids") vehicleIds: String,
        @Field("duration_scale") durationScale: String,
        @Field("is_extend") isExtend: Boolean,
        @Field("rent_duration") rentDuration: Int
    ): Observable<ApiResponse<VehicleRentItem>>

    /**
     * vehicle_ids is required text, sent even when empty, next to the user type.
     */
    @FormUrlEncoded
    @POST("getVehiclesCurrentPosition")
    fun getVehiclesCurrentPosition(
        @Field("user_id") userId: Int,
        @Field("user_type") userType: String,
        @Field("vehicle_ids") vehicleIds: String
    ): Observable<ApiResponse<VorVehiclePositionItem>>

    /**
     * Each named text part is a RequestBody sent as it is, while the Int and Double parts are
     * turned into bodies by Retrofit's request converter; proofAttachment carries its own name and
     * is left out when null.
     */
    @Multipart
    @POST("saveRentInvoice")
    fun saveRentInvoice(
        @Part("user_id") userId: Int,
        @Part proofAttachment: MultipartBody.Part?,
        @Part("name") name: RequestBody,
        @Part("email") email: RequestBody,
        @Part("mobile") mobile: RequestBody,
        @Part("remarks") remarks: RequestBody,
        @Part("duration_scale") durationScale: RequestBody,
        @Part("rent_duration") rentDuration: Int,
        @Part("charge_incl_tax") chargeInclTax: Double,
        @Part("amount_paid") amountPaid: Double,
        @Part("id_proof_type") idProofType: RequestBody,
        @Part("vehicle_ids") vehicleIds: RequestBody,
        @Part("company_id") companyId: Int,
        @Part("outside_geofence_ids") outsideGeofenceIds: RequestBody
    ): Observable<ApiResponse<VorGenerateInvoiceItem>>

    /**
     * count and summary_id go as Int digits; filterStatus and the time zone go as text.
     */
    @FormUrlEncoded
    @POST("getRentDetail")
    fun getRentDetail(
        @Field("company_id") companyId: Int,
        @Field("summary_id") summaryId: Int,
        @Field("count") count: Int,
        @Field("from_date") fromDate: String,
        @Field("to_date") toDate: String,
        @Field("filter_status") filterStatus: String,
        @Field("time_zone") timeZone: String
    ): Observable<ApiResponse<RentDetailItem>>

    /**
     * Sends client_id and vehicle_type as Ints next to the usual range, action and token.
     */
    @FormUrlEncoded
    @POST("getVehicleUtilizationDetail")
    fun getVehicleUtilizationDetail(
        @Field("user_id") userId: Int,
        @Field("client_id") clientId: Int,
        @Field("vehicle_id") vehicleId: Int,
        @Field("vehicle_type") vehicleType: Int,
        @Field("from_date") fromDate: String,
        @Field("to_date") toDate: String,
        @Field("action") action: String,
        @Field("token") token: String
    ): Observable<ApiResponse<VehicleOnRentUtilizationDetailReport>>

    // Filter dialogs: lookups
    // (J: the company / branch / vehicle-model / device-type lists of app.dialogs.FilterDialog, FilterDialog3, app.filter.DeviceFilterDialog2.)

    /** The branches of the companies [companyIds] (comma-joined) the user may see. */
    @FormUrlEncoded
    @POST("getBranch")
    fun getBranch(
        @Field("user_id") userId: Int,
        @Field("company_id") companyIds: String?
    ): Observable<ApiResponse<ArrayList<welratec.trakzee.models.BranchItem>>>

    /** One CheckItem whose items are the vehicle models. */
    @POST("getVehicleModel")
    fun getVehicleModel(): Observable<ApiResponse<welratec.trakzee.models.CheckItem>>

    /** The GPS device models of a company and branch ("0" = all). */
    @FormUrlEncoded
    @POST("getGpsDeviceModels")
    fun getGpsDeviceModels(
        @Field("user_id") userId: Int,
        @Field("company_id") companyId: String,
        @Field("branch_id") branchId: String
    ): Observable<ApiResponse<ArrayList<welratec.trakzee.models.DeviceTypeItem>>>

    /** The scheduled commands of the user's company, with the names of their objects, command, schedule and validity. */
    @FormUrlEncoded
    @POST("getScheduleCommandList")
    fun getScheduleCommandList(
        @Field("user_id") userId: Int
    ): Observable<ApiResponse<ArrayList<welratec.trakzee.models.ScheduleCommandItem>>>

    // Summaries that open the fuel usage, event-wise fuel usage, temperature, debit, rent, rent status and vehicle
    // utilization details (vehicle_id: comma-joined, none = all; rent_status: 0 all, 1 on rent, 2 available).

    @FormUrlEncoded
    @POST("getFuelUsageSummary")
    suspend fun getFuelUsageSummary(
        @Field("user_id") userId: Int, @Field("from_date") fromDate: String, @Field("to_date") toDate: String,
        @Field("vehicle_id") vehicleIds: String?, @Field("action") action: String
    ): ApiResponse<ArrayList<welratec.trakzee.models.FuelUsageSummaryItem>>

    /**
     * The same five fields as the fuel usage summary above; only the path and the reply type
     * differ.
     */
    @FormUrlEncoded
    @POST("getEventWiseFuelUsageSummary")
    suspend fun getEventWiseFuelUsageSummary(
        @Field("user_id") userId: Int, @Field("from_date") fromDate: String, @Field("to_date") toDate: String,
        @Field("vehicle_id") vehicleIds: String?, @Field("action") action: String
    ): ApiResponse<ArrayList<welratec.trakzee.models.EventWiseFuelUsageSummaryModel>>

    @FormUrlEncoded
    @POST("getTemperatureSummary")
    suspend fun getTemperatureSummary(
        @Field("user_id") userId: Int, @Field("from_date") fromDate: String, @Field("to_date") toDate: String,
        @Field("vehicle_id") vehicleIds: String?, @Field("action") action: String
    ): ApiResponse<ArrayList<welratec.trakzee.models.MasterTemperatureSummaryItem>>

    @FormUrlEncoded
    @POST("getDebitSummary")
    suspend fun getDebitSummary(
        @Field("user_id") userId: Int, @Field("from_date") fromDate: String, @Field("to_date") toDate: String
    ): ApiResponse<ArrayList<welratec.trakzee.models.DebitSummaryItem>>

    /**
     * rentStatus goes as digits, so 0, 1 or 2 becomes rent_status=0, 1 or 2; company and branch
     * ids are required text.
     */
    @FormUrlEncoded
    @POST("getRentSummary")
    suspend fun getRentSummary(
        @Field("user_id") userId: Int, @Field("company_id") companyIds: String, @Field("branch_id") branchIds: String,
        @Field("rent_status") rentStatus: Int, @Field("from_date") fromDate: String, @Field("to_date") toDate: String
    ): ApiResponse<ArrayList<welratec.trakzee.vor.model.RentSummaryItem>>

    /**
     * The same fields as the rent summary; only the path and the reply type differ.
     */
    @FormUrlEncoded
    @POST("getRentStatus")
    suspend fun getRentStatus(
        @Field("user_id") userId: Int, @Field("company_id") companyIds: String, @Field("branch_id") branchIds: String,
        @Field("rent_status") rentStatus: Int, @Field("from_date") fromDate: String, @Field("to_date") toDate: String
    ): ApiResponse<ArrayList<welratec.trakzee.vor.model.RentStatusItem>>

    /**
     * The third call with the rent field set; its reply type comes from the model package.
     */
    @FormUrlEncoded
    @POST("getVehicleUtilizationSummary")
    suspend fun getVehicleUtilizationSummary(
        @Field("user_id") userId: Int, @Field("company_id") companyIds: String, @Field("branch_id") branchIds: String,
        @Field("rent_status") rentStatus: Int, @Field("from_date") fromDate: String, @Field("to_date") toDate: String
    ): ApiResponse<ArrayList<model.VehicleUtilizationItem>>
}
