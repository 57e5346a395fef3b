/*
 * Loads expense subtype data for a set of filters and publishes each result through its own
 * Resource-wrapped LiveData. Each load function launches a coroutine in viewModelScope, builds the
 * request with buildRequest and sets its LiveData from the main thread. A failed response becomes
 * an Error carrying the server message, and exceptions are forwarded without being printed. If a
 * successful response has null data, the coroutine returns without setting anything, so observers
 * keep whatever state they had before, such as a loading indicator.
 */
package app.dashboard

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.api.isSuccess
import app.map.BaseViewModel
import app.map.Resource
import kotlinx.coroutines.launch
import welratec.trakzee.models.ExpenseDetailItem
import welratec.trakzee.models.ExpenseSubTypeSummaryDetail
import welratec.trakzee.models.ExpenseSubtypeSummaryItem

class ExpenseViewModel : BaseViewModel() {

    val expenseDetail = MutableLiveData<Resource<ExpenseDetailItem>>()
    val subtypeSummary = MutableLiveData<Resource<ArrayList<ExpenseSubtypeSummaryItem>>>()
    val subTypeDetailSummary =
        MutableLiveData<Resource<ArrayList<ExpenseSubTypeSummaryDetail.ExpenseSubtypeSummaryDetailItem>>>()

    /**
     * Fetches the per-item detail for one expense subtype and publishes it to
     * subTypeDetailSummary.
     */
    fun loadExpenseSubTypeDetailSummary(
        companyId: Int,
        branchId: Int,
        expenseTypeId: Int,
        subTypeId: Int,
        expenseCategoryId: Int,
        vehicleId: String,
        fromDateTime: Long,
        toDateTime: Long
    ) {
        viewModelScope.launch {
            try {
                val response = apiService.getExpenseSubTypeDetail(
                    buildRequest(
                        "company_id" to companyId,
                        "location_id" to branchId,
                        "expense_type_id" to expenseTypeId,
                        "sub_type_id" to subTypeId,
                        "expense_category_id" to expenseCategoryId,
                        "vehicle_id" to vehicleId,
                        "from_date_time" to fromDateTime,
                        "to_date_time" to toDateTime,
                    )
                )
                if (response.isSuccess) {
                    // The return@launch ends only this coroutine and skips the update entirely, so
                    // no Success or Error is delivered for a missing body.
                    val bean = response.data ?: return@launch
                    subTypeDetailSummary.value = Resource.Success(bean)
                } else {
                    subTypeDetailSummary.value =
                        Resource.Error(IllegalStateException(response.message))
                }
            } catch (e: Exception) {
                subTypeDetailSummary.value = Resource.Error(e)
            }
        }
    }

    /**
     * Fetches the subtype summary list and publishes it to subtypeSummary; unlike the detail
     * request, it sends no company or location id, only these six filters.
     */
    fun loadExpenseSubTypeSummary(
        vehicleIds: String,
        expenseCategoryId: Int,
        expenseTypeId: Int,
        subTypeId: Int,
        fromDateTime: Long,
        toDateTime: Long
    ) {
        viewModelScope.launch {
            try {
                val response = apiService.getExpenseSubTypeSummary(
                    buildRequest(
                        "vehicle_id" to vehicleIds,
                        "expense_category_id" to expenseCategoryId,
                        "expense_type_id" to expenseTypeId,
                        "sub_type_id" to subTypeId,
                        "from_date_time" to fromDateTime,
                        "to_date_time" to toDateTime
                    )
                )
                if (response.isSuccess) {
                    // As in the detail load, a null body ends the coroutine without changing
                    // subtypeSummary.
                    val bean = response.data ?: return@launch
                    subtypeSummary.value = Resource.Success(bean)
                } else {
                    subtypeSummary.value = Resource.Error(IllegalStateException(response.message))
                }
            } catch (e: Exception) {
                // A thrown exception, including a network failure, becomes an Error that carries
                // the exception itself.
                subtypeSummary.value = Resource.Error(e)
            }
        }
    }

}
