/*
 * Loads one of three expense widgets for DashboardViewModel and writes the result into the
 * LiveData that belongs to that widget. The widget index picks both the widget_type sent to the
 * server and the target LiveData, and the request combines the date range and filter with the view
 * model's company, branch and vehicle selection. Because it assigns LiveData.value, it should be
 * called from a coroutine on the main thread.
 */
package app.dashboard

import app.api.isSuccess
import androidx.lifecycle.MutableLiveData
import app.map.Resource
import java.util.Calendar
import welratec.trakzee.models.ObjectModeBean

suspend fun DashboardViewModel.loadDashboardExpenseWidget(
    widgetIndex: Int,
    fromDate: Calendar,
    toDate: Calendar,
    filterType: Int
) {
    val widgetType: String
    val liveData: MutableLiveData<Resource<ObjectModeBean>>
    // For example, index 1 sends "fix_expense" and delivers the result to getAlertObjectMode();
    // any index outside 0 to 2 sends an empty type and writes to a new holder that nothing else
    // references.
    when (widgetIndex) {
        0 -> {
            widgetType = "variable_expense"
            liveData = getVehicleMode()
        }
        1 -> {
            widgetType = "fix_expense"
            liveData = getAlertObjectMode()
        }
        2 -> {
            widgetType = "fleet_expense"
            liveData = getObjectModeSummary()
        }
        else -> {
            widgetType = ""
            liveData = MutableLiveData()
        }
    }
    try {
        val response = apiService.getDashboardExpense(
            createRequest(
                "user_id" to userRights.userId,
                "from_date" to fromDate.timeInMillis,
                "to_date" to toDate.timeInMillis,
                "filter_type" to filterType,
                "widget_type" to widgetType,
                "company_id" to getCompanyId(),
                "branch_id" to getBranchId(),
                "vehicle_id" to getVehicleId()
            )
        )
        // A successful response with null data falls through to the error branch, just like a
        // failed response.
        val dashboardResponse = if (response.isSuccess) response.data else null
        if (dashboardResponse != null) {
            liveData.value = Resource.Success(dashboardResponse)
        } else {
            liveData.value = Resource.Error(IllegalStateException(response.message))
        }
    } catch (e: Exception) {
        e.printStackTrace()
        liveData.value = Resource.Error(e)
    }
}
