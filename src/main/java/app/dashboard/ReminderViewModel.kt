/*
 * Loads and edits vehicle maintenance reminders for the dashboard, and publishes each outcome as a
 * Resource in its own LiveData. Each public method launches one coroutine in viewModelScope and
 * awaits a single apiService call. It then sets Success or Error on its field, and any thrown
 * exception is printed and posted as Error. A data load counts as a success only when the response
 * reports success and also carries data. The acknowledge, add and delete calls succeed on the
 * status alone. Several fields are set back to null right after the outcome is posted, so their
 * observers must treat null as nothing new.
 */
package app.dashboard

import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.api.ApiResponse
import app.api.isSuccess
import app.map.BaseViewModel
import app.map.Resource
import app.utils.DateUtils
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.util.Calendar
import kotlinx.coroutines.launch
import welratec.trakzee.models.AdminItem
import welratec.trakzee.models.CompanyDataItem
import welratec.trakzee.models.FilterItems
import welratec.trakzee.models.ReminderOverviewItem
import welratec.trakzee.models.ReminderStatusAckItem
import welratec.trakzee.models.ReminderStatusReportItem
import welratec.trakzee.models.ReminderTypeItem
import welratec.trakzee.models.ResellerItem
import welratec.trakzee.models.SpinnerItem
import welratec.trakzee.models.VehicleData

/**
 * Results leave only through the LiveData fields below. viewModelScope runs on the main
 * dispatcher, so each plain .value assignment after an await happens on the main thread, as
 * LiveData requires.
 */
class ReminderViewModel : BaseViewModel() {
    var reminderFlag: Boolean=false
    var miniReminderFlag: Boolean= false
    val reminderSaved = MutableLiveData<Boolean>()
    val selectedReminder = MutableLiveData<ReminderOverviewItem>()
    val adminList = MutableLiveData<Resource<ArrayList<AdminItem>>?>()
    val resellerList = MutableLiveData<Resource<ArrayList<ResellerItem>?>?>()
    val companyList = MutableLiveData<Resource<ArrayList<CompanyDataItem>?>?>()
    val reminderTypeList = MutableLiveData<Resource<ArrayList<ReminderTypeItem>?>?>()
    val addMiniReminderResult = MutableLiveData<Resource<ApiResponse<JsonObject>>?>()
    val acknowledgeResult = MutableLiveData<Resource<Any>?>()
    val miniReminderList = MutableLiveData<Resource<ArrayList<ReminderOverviewItem>?>>()
    val deleteReminderResult = MutableLiveData<Resource<ApiResponse<JsonObject>>?>()
    val spinnerList = MutableLiveData<Resource<ArrayList<SpinnerItem>?>?>()
    val reminderStatusReportList = MutableLiveData<Resource<ArrayList<ReminderStatusReportItem>?>>()
    val reminderStatusAck = MutableLiveData<Resource<ReminderStatusAckItem>>()
    /**
     * These are plain mutable properties, not LiveData, so replacing or changing them notifies no
     * observer.
     */
    var vehicleData = VehicleData()
    var filterItems = ArrayList<FilterItems>()
    val vehicleDataList = MutableLiveData<ArrayList<VehicleData>>()

    /**
     * Fetches the reminder overview list using only the common fields that buildRequest adds. The
     * result stays in miniReminderList and is never cleared, so an observer that attaches later
     * still receives the last list or error.
     */
    fun getMiniReminder() {
        viewModelScope.launch {
            try {
                val response = apiService.getMiniReminder(buildRequest())
                // A success status with null data is posted as an Error carrying the server
                // message, so Success is posted only with data that was non-null when checked.
                if (response.isSuccess && response.data != null) {
                    miniReminderList.value = Resource.Success(response.data)
                } else {
                    miniReminderList.value = Resource.Error(IllegalStateException(response.message))
                }
            } catch (e: Exception) {
                // Network and parsing failures land here; the stack trace is printed and the same
                // exception is posted so the screen can react to it.
                e.printStackTrace()
                miniReminderList.value = Resource.Error(e)
            }
        }
    }

    /**
     * Loads the options for the consideration-type spinner into spinnerList, and keeps the last
     * outcome instead of clearing it.
     */
    fun getReminderConsiderationType() {
        viewModelScope.launch {
            try {
                val response = apiService.getReminderConsiderationTypes(buildRequest())
                if (response.isSuccess && response.data != null) {
                    spinnerList.value = Resource.Success(response.data)
                } else {
                    spinnerList.value = Resource.Error(IllegalStateException(response.message))
                }
            } catch (e: Exception) {
                e.printStackTrace()
                spinnerList.value = Resource.Error(e)
            }
        }
    }

    /**
     * Requests acknowledgement details for one report row. It copies the reminder and vehicle ids,
     * the lat/long, hour and distance flags and the last acknowledgement date from the item, and
     * sends ackDate exactly as given, with no formatting here.
     */
    fun getReminderData(
        reminderStatusReportItem: ReminderStatusReportItem,
        ackDate: String
    ) {
        viewModelScope.launch {
            try {
                val response = apiService.getReminderData(
                    buildRequest(
                        "reminder_id" to reminderStatusReportItem.reminderId,
                        "vehicle_id" to reminderStatusReportItem.vehicleId,
                        "consider_lat_long" to reminderStatusReportItem.considerLatLong,
                        "is_hour" to reminderStatusReportItem.isHour,
                        "is_distance" to reminderStatusReportItem.isDistance,
                        "last_ack_date" to reminderStatusReportItem.lastAcknowledgeDate,
                        "ack_date" to ackDate
                    )
                )
                if (response.isSuccess && response.data != null) {
                    reminderStatusAck.value = Resource.Success(response.data!!)
                } else {
                    reminderStatusAck.value = Resource.Error(IllegalStateException(response.message))
                }
            } catch (e: Exception) {
                e.printStackTrace()
                reminderStatusAck.value = Resource.Error(e)
            }
        }
    }

    /**
     * Loads the status report rows for one vehicle, maintenance and status, sending the three ids
     * as the strings passed in.
     */
    fun getReminderStateReportData(
        vehicleId: String,
        maintenanceId: String,
        statusId: String
    ) {
        viewModelScope.launch {
            try {
                val response = apiService.getReminderReport(
                    buildRequest(
                        "vehicle_id" to vehicleId,
                        "maintenance_id" to maintenanceId,
                        "status_id" to statusId,
                    )
                )
                if (response.isSuccess && response.data != null) {
                    reminderStatusReportList.value = Resource.Success(response.data)
                } else {
                    reminderStatusReportList.value = Resource.Error(IllegalStateException(response.message))
                }
            } catch (e: Exception) {
                e.printStackTrace()
                reminderStatusReportList.value = Resource.Error(e)
            }
        }
    }

    /**
     * Loads the reminder types of one company into reminderTypeList, then resets that field to
     * null.
     */
    fun getReminderType(companyId: Int) {
        viewModelScope.launch {
            try {
                val response = apiService.getMiniReminderTypes(
                    buildRequest("company_id" to companyId)
                )
                if (response.isSuccess && response.data != null) {
                    reminderTypeList.value = Resource.Success(response.data)
                } else {
                    reminderTypeList.value = Resource.Error(IllegalStateException(response.message))
                }
            } catch (e: Exception) {
                e.printStackTrace()
                reminderTypeList.value = Resource.Error(e)
            }
            // Runs after both the success and failure branches. setValue dispatches synchronously
            // to active observers, so they see the outcome first and then null. An observer that
            // starts observing later gets only null, so an old list is never replayed and
            // observers must skip null.
            reminderTypeList.value = null
        }
    }

    /**
     * Unlike the loaders that build a request body, this passes the session user id and companyId
     * converted to a string as separate arguments to getResellers.
     */
    fun getResellerData(companyId: Int) {
        viewModelScope.launch {
            try {
                val response = apiService.getResellers(
                    session.userId,
                    companyId.toString()
                )
                if (response.isSuccess && response.data != null) {
                    resellerList.value = Resource.Success(response.data)
                } else {
                    resellerList.value = Resource.Error(IllegalStateException(response.message))
                }
            } catch (e: Exception) {
                e.printStackTrace()
                resellerList.value = Resource.Error(e)
            }
            // Uses the same clear-after-post pattern as reminderTypeList.
            resellerList.value = null
        }
    }

    /**
     * Acknowledges one report row. user_date is the calendar's instant formatted by DateUtils in
     * the session time zone, and the row's own distance and hour readings are sent along with it.
     */
    fun setAcknowledgeReminder(reminderStatusReportItem: ReminderStatusReportItem, calendar: Calendar) {
        viewModelScope.launch {
            try {
                val response = apiService.acknowledgeReminder(
                    buildRequest(
                        "vehicle_id" to reminderStatusReportItem.vehicleId,
                        "reminder_id" to reminderStatusReportItem.reminderId,
                        "user_date" to DateUtils.formatUserDate(
                            session.timeZone,
                            calendar.timeInMillis
                        ),
                        "distance" to reminderStatusReportItem.distance,
                        "work_hour" to reminderStatusReportItem.hour
                    )
                )
                // Only the status is checked here. The whole response, not its data, goes into
                // Success, which is why acknowledgeResult is typed Resource<Any>, and this result
                // is not cleared afterward.
                if (response.isSuccess) {
                    acknowledgeResult.value = Resource.Success(response)
                } else {
                    acknowledgeResult.value = Resource.Error(IllegalStateException(response.message))
                }
            } catch (e: Exception) {
                e.printStackTrace()
                acknowledgeResult.value = Resource.Error(e)
            }
        }
    }

    /**
     * Creates or updates a reminder; mode is forwarded untouched, and every field of the item goes
     * into one request.
     */
    fun addMiniReminder(
        reminderOverviewItem: ReminderOverviewItem,
        mode: Int
    ) {
        viewModelScope.launch {
            try {
                // build vehicle_list
                val vehicleList = TextUtils.join(
                    ",",
                    reminderOverviewItem.allocatedVehicles.map { it.vehicleId }
                )

                // build new_vehicle_list
                val newVehicleList = TextUtils.join(
                    ",",
                    reminderOverviewItem.allocatedVehicles
                        .filter { it.isAdded }
                        .map { it.vehicleId }
                )

                // vehicle_list carries every allocated vehicle id, while new_vehicle_list and
                // allocated_vehicle carry only the vehicles flagged isAdded. For example, with
                // vehicles 5 (added), 7 (not added) and 9 (added), the request sends "5,7,9",
                // "5,9" and an array of two objects for 5 and 9.
                val response = apiService.addMiniReminderSecond(
                    buildRequest(
                        "mode" to mode,
                        "admin_id" to reminderOverviewItem.adminId,
                        "reseller_id" to reminderOverviewItem.resellerId,
                        "company_id" to reminderOverviewItem.companyId,
                        "location_id" to reminderOverviewItem.locationId,
                        "reminder_id" to reminderOverviewItem.reminderId,
                        "reminder_type_id" to reminderOverviewItem.reminderTypeId,
                        "repeat_every_month" to reminderOverviewItem.repeatEveryMonth,
                        "notify_before_days" to reminderOverviewItem.notifyBeforeDays,
                        "repeat_every_distance" to reminderOverviewItem.repeatEveryDistance,
                        "notify_before_distance" to reminderOverviewItem.notifyBeforeDistance,
                        "repeat_every_hour" to reminderOverviewItem.repeatEveryHour,
                        "notify_before_engine_hour" to reminderOverviewItem.notifyBeforeEngineHour,
                        "based_on" to reminderOverviewItem.basedOn,
                        "vehicle_list" to vehicleList,
                        "new_vehicle_list" to newVehicleList,
                        "allocated_vehicle" to buildAllocatedVehicleArray(reminderOverviewItem.allocatedVehicles)
                    )
                )

                // As with acknowledge, success depends on the status alone and the full response
                // is posted.
                if (response.isSuccess) {
                    addMiniReminderResult.value = Resource.Success(response)
                } else {
                    addMiniReminderResult.value = Resource.Error(IllegalStateException(response.message))
                }

            } catch (e: Exception) {
                e.printStackTrace()
                addMiniReminderResult.value = Resource.Error(e)
            }
            // Cleared after posting, so an observer that attaches later gets null instead of the
            // previous save result.
            addMiniReminderResult.value = null
        }
    }

    /**
     * Deletes by sending only reminder_id and mode 2 to apiService.addMiniReminder, not to the
     * addMiniReminderSecond call that addMiniReminder uses. No vehicle lists are sent.
     */
    fun deleteReminder(reminderId: Int) {
        viewModelScope.launch {
            try {
                val response = apiService.addMiniReminder(
                    buildRequest(
                        "reminder_id" to reminderId,
                        "mode" to 2
                    )
                )

                if (response.isSuccess) {
                    deleteReminderResult.value = Resource.Success(response)
                } else {
                    deleteReminderResult.value =
                        Resource.Error(IllegalStateException(response.message))
                }

            } catch (e: Exception) {
                e.printStackTrace()
                deleteReminderResult.value = Resource.Error(e)
            }
            // Reset to null after the outcome, like the other one-shot results.
            deleteReminderResult.value = null
        }
    }

    /**
     * Builds the allocated_vehicle JSON array with one object per vehicle that has isAdded set, in
     * list order. An empty list, or one with no added vehicles, gives an empty array.
     */
    private fun buildAllocatedVehicleArray(reminderOverviewAllocatedVehicleList: ArrayList<ReminderOverviewItem.AllocatedVehicle>): JsonArray {
        val array = JsonArray()

        for (item in reminderOverviewAllocatedVehicleList) {
            // Skipped vehicles contribute nothing, so the array length equals the number of added
            // vehicles.
            if (!item.isAdded) continue

            val json = JsonObject()
            // Each object holds four properties, keyed by the names the request sends to the
            // server.
            json.addProperty("vehicle_id", item.vehicleId)
            json.addProperty("vehicle_no", item.vehicleNo)
            json.addProperty("last_reminder_date", item.lastReminderDate)
            json.addProperty("distance_cover_after_last_reminder", item.distanceCoverAfterLastReminder)

            array.add(json)
        }

        return array
    }

    /**
     * Loads the admins for the current session user, passing the user id directly instead of
     * building a request body.
     */
    fun getAdminData() {
        viewModelScope.launch {
            try {
                val response = apiService.getAdmin(session.userId)
                if (response.isSuccess && response.data != null) {
                    adminList.value = Resource.Success(response.data!!)
                } else {
                    adminList.value = Resource.Error(IllegalStateException(response.message))
                }
            } catch (e: Exception) {
                e.printStackTrace()
                adminList.value = Resource.Error(e)
            }
            adminList.value = null
        }
    }

    /**
     * Loads the companies for one admin by passing the session user id, adminId as a string and
     * the fixed third argument "0" to getCompany.
     */
    fun getCompanyData(adminId: Int) {
        viewModelScope.launch {
            try {
                val response = apiService.getCompany(
                    session.userId,
                    adminId.toString(),
                    "0"
                )
                if (response.isSuccess && response.data != null) {
                    companyList.value = Resource.Success(response.data)
                } else {
                    companyList.value = Resource.Error(IllegalStateException(response.message))
                }
            } catch (e: Exception) {
                e.printStackTrace()
                companyList.value = Resource.Error(e)
            }
            // Cleared after posting, the same as adminList in getAdminData.
            companyList.value = null
        }
    }

}
