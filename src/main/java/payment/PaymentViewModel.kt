/*
 * Loads payment-related data from a mobile API and exposes each result to the UI as LiveData.
 * Every fetch method follows one pattern: it may first publish a LoadingState, then launches a
 * coroutine in viewModelScope, builds a request from its arguments and session values, calls one
 * API method, and publishes a SuccessState or ErrorState into its own LiveData. The admin,
 * reseller and company list fetches also reset their LiveData to null right after publishing, so
 * their observers must handle null. The remaining fields are plain holders for ids, names and
 * spinner selections, with no ResultState wrapping.
 */
package payment

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.api.isSuccess
import com.google.gson.JsonObject
import app.map.BaseViewModel
import app.map.ResultState
import app.map.toResultState
import kotlinx.coroutines.launch
import welratec.trakzee.models.AdminItem
import welratec.trakzee.models.CompanyDataItem
import welratec.trakzee.models.PaymentHistoryItem
import welratec.trakzee.models.PaymentInfo
import welratec.trakzee.models.PaymentVehicleItem
import welratec.trakzee.models.PaymentVehicleSelect
import welratec.trakzee.models.ResellerItem
import welratec.trakzee.models.SpinnerItem

class PaymentViewModel : BaseViewModel() {
    /**
     * LiveData fields created without an initial value dispatch nothing to observers until a fetch
     * first publishes into them.
     */
    val paymentInfo = MutableLiveData<ResultState<PaymentInfo>>()
    val paymentVehicle = MutableLiveData<ResultState<PaymentVehicleItem>>()
    /**
     * These hold plain values rather than ResultState, so they carry no loading or error
     * information, and nothing in this class assigns them.
     */
    val paymentTypeId = MutableLiveData<Int>()
    val durationId = MutableLiveData<Int>()
    val rechargeFor = MutableLiveData<String>()
    val adminEntityId = MutableLiveData<String>()
    val resellerEntityId = MutableLiveData<String>()
    val companyId = MutableLiveData<String>()
    val paymentVehicleSelect = MutableLiveData<PaymentVehicleSelect>()
    val billingAmount = MutableLiveData<ResultState<JsonObject>>()
    val paymentSecretResult = MutableLiveData<ResultState<JsonObject>>()
    /**
     * Receives the outcome of fetchPaymentSecret and is also exposed under the name paymentState.
     */
    val paymentSecret = MutableLiveData<ResultState<JsonObject>>()
    val paymentHistory = MutableLiveData<ResultState<ArrayList<PaymentHistoryItem>>>()
    val vehicleName = MutableLiveData<String>()
    val companyName = MutableLiveData<String>()
    val payerName = MutableLiveData<String>()
    val adminList = MutableLiveData<ResultState<ArrayList<AdminItem>>>()
    val resellerList = MutableLiveData<ResultState<ArrayList<ResellerItem>>>()
    val companyList = MutableLiveData<ResultState<ArrayList<CompanyDataItem>>>()
    val adminSpinner = MutableLiveData<SpinnerItem>()
    val resellerSpinner = MutableLiveData<SpinnerItem>()
    val companySpinner = MutableLiveData<SpinnerItem>()

    // Names callers use (aliases of the values above).
    val paymentState get() = paymentSecret
    /**
     * Kotlin already generates a JVM getter named getAdminList for the adminList property, so this
     * function would clash with it; JvmName gives the function a different JVM name while Kotlin
     * callers still write getAdminList().
     */
    @JvmName("adminListOf") fun getAdminList() = adminList
    @JvmName("resellerListOf") fun getResellerList() = resellerList
    @JvmName("companyListOf") fun getCompanyList() = companyList

    /**
     * Requests the payment detail report for the given scope and date range and publishes it to
     * paymentHistory; fromDate and toDate are passed through as Long values unchanged.
     */
    fun fetchPaymentHistory(
        rechargeFor: String,
        admin_entity_id: String,
        reseller_entity_id: String,
        company_id: String,
        fromDate: Long,
        toDate: Long
    ) {
        // Published synchronously before the coroutine starts, so an observer sees the loading
        // state even if the request then fails at once.
        paymentHistory.value = ResultState.LoadingState("Loading")
        // viewModelScope runs on the main dispatcher, which lets the coroutine assign
        // LiveData.value directly, and it cancels the job when the ViewModel is cleared.
        viewModelScope.launch {
            try {
                val apiService = mobileApiService()
                val apiRequest = buildRequest(
                    "recharge_for" to rechargeFor, "admin_entity_id" to admin_entity_id,
                    "reseller_entity_id" to reseller_entity_id, "company_id" to company_id,
                    "from_date" to fromDate, "to_date" to toDate
                )
                val result = apiService.getPaymentDetailReport(apiRequest)
                if (result.isSuccess) {
                    // The cast is to a nullable type, so a missing payload reaches the null branch
                    // instead of throwing; generic erasure means the element type is not checked
                    // at runtime.
                    val data = result.data as ArrayList<PaymentHistoryItem>?

                    if (data != null) {
                        paymentHistory.value = ResultState.SuccessState(data)
                    } else {
                        // A successful response without data is still reported as an error, with
                        // the server message as the exception text.
                        paymentHistory.value = ResultState.ErrorState(IllegalStateException(result.message))
                    }
                } else {
                    paymentHistory.value = ResultState.ErrorState(IllegalStateException(result.message))
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
                // Exceptions from building the request, the call or a failed cast all end here and
                // are published as ErrorState.
                paymentHistory.value = ResultState.ErrorState(ex)
            }
        }
    }

    /**
     * Empty-string defaults mean the scope ids are sent as empty values when the caller omits
     * them; the other fields come from the user session.
     */
    fun fetchPaymentInfo(adminId: String = "", resellerId: String = "", companyId: String = "") {
        paymentInfo.value = ResultState.LoadingState("Loading")
        viewModelScope.launch {
            try {
                val apiService = mobileApiService()
                val apiRequest = buildRequest(
                    "payment_type" to userSession().paymentType, "payment_mode" to userSession().paymentMode,
                    "tariff_plan_id" to userSession().tariffPlanId, "currency_unit" to userSession().currencyUnit,
                    "gateway_category_id" to userSession().gatewayCategoryId,
                    "admin_id" to adminId, "reseller_id" to resellerId, "company_id" to companyId,
                )
                val result = apiService.getPaymentInfo(apiRequest)
                // toResultState maps the whole response in one step, unlike the explicit success
                // and null checks used for the history and list calls.
                paymentInfo.value = result.toResultState()
            } catch (ex: Exception) {
                ex.printStackTrace()
                paymentInfo.value = ResultState.ErrorState(ex)
            }
        }
    }

    /**
     * No LoadingState is published first, so observers of paymentSecret keep the previous value
     * until the response arrives; paymentId is sent as gateway_category_id and subscriptionAmount
     * as bill_amount.
     */
    fun fetchPaymentSecret(subscriptionAmount: Double, paymentId: String) {
        viewModelScope.launch {
            try {
                val apiService = mobileApiService()
                val apiRequest = buildRequest(
                    "payment_type" to userSession().paymentType,
                    "currency_unit" to userSession().currencyUnit, "gateway_category_id" to paymentId, "bill_amount" to subscriptionAmount
                )
                val result = apiService.getPaymentSecret(apiRequest)
                if (result.isSuccess) {
                    val data = result.data

                    if (data != null) {
                        paymentSecret.value = ResultState.SuccessState(data)
                    } else {
                        paymentSecret.value = ResultState.ErrorState(IllegalStateException(result.message))
                    }
                } else {
                    paymentSecret.value = ResultState.ErrorState(IllegalStateException(result.message))
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
                paymentSecret.value = ResultState.ErrorState(ex)
            }
        }
    }

    /**
     * Loads the vehicles that can be paid for within the given admin, reseller and company scope
     * and publishes them to paymentVehicle.
     */
    fun fetchPaymentVehicle(adminId: String, resellerId: String, companyId: String) {
        paymentVehicle.value = ResultState.LoadingState("Loading")
        viewModelScope.launch {
            try {
                val apiService = mobileApiService()
                val apiRequest = buildRequest(
                    "payment_type" to userSession().paymentType, "admin_id" to adminId,
                    "reseller_id" to resellerId, "company_id" to companyId
                )
                val result = apiService.getPaymentVehicle(apiRequest)
                paymentVehicle.value = result.toResultState()
            } catch (ex: Exception) {
                ex.printStackTrace()
                paymentVehicle.value = ResultState.ErrorState(ex)
            }
        }
    }

    /**
     * Scope ids default to the string "0" here, whereas fetchPaymentInfo defaults them to empty
     * strings; like fetchPaymentSecret, this method publishes no LoadingState first.
     */
    fun fetchBillingAmount(
        durationId: Int, vehicleId: String, paymentId: String,
        adminId: String = "0", resellerId: String = "0", companyId: String = "0"
    ) {
        viewModelScope.launch {
            try {
                val apiService = mobileApiService()
                val apiRequest = buildRequest(
                    "duration_id" to durationId, "vehicle_id" to vehicleId,
                    "payment_type" to userSession().paymentType, "currency_unit" to userSession().currencyUnit,
                    "gateway_category_id" to paymentId, "admin_id" to adminId,
                    "reseller_id" to resellerId, "company_id" to companyId
                )
                val result = apiService.getBillingAmount(apiRequest)
                billingAmount.value = result.toResultState()
            } catch (ex: Exception) {
                ex.printStackTrace()
                billingAmount.value = ResultState.ErrorState(ex)
            }
        }
    }

    /**
     * resellname may be null and is passed unchanged to getResellers together with the session
     * entity id.
     */
    fun fetchResellerData(resellname: String?) {
        resellerList.value = ResultState.LoadingState("Loading")
        viewModelScope.launch {
            try {
                val apiService = mobileApiService()
                val result = apiService.getResellers(userSession().entityId, resellname)
                if (result.isSuccess) {
                    val data = result.data as ArrayList<ResellerItem>?

                    if (data != null) {
                        resellerList.value = ResultState.SuccessState(data)
                    } else {
                        resellerList.value = ResultState.ErrorState(IllegalStateException(result.message))
                    }
                } else {
                    resellerList.value = ResultState.ErrorState(IllegalStateException(result.message))
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
                resellerList.value = ResultState.ErrorState(ex)
            }
            // Setting value dispatches synchronously to active observers, so they receive the
            // result and then null; an observer that attaches later gets null instead of the stale
            // list and must ignore it.
            resellerList.value = null
        }
    }

    fun fetchAdminData() {
        adminList.value = ResultState.LoadingState("Loading")
        viewModelScope.launch {
            try {
                val apiService = mobileApiService()
                // getAdmin takes only the session entity id, with no name filter, unlike the
                // reseller and company lookups.
                val result = apiService.getAdmin(userSession().entityId)
                if (result.isSuccess) {
                    val data = result.data as ArrayList<AdminItem>?

                    if (data != null) {
                        adminList.value = ResultState.SuccessState(data)
                    } else {
                        adminList.value = ResultState.ErrorState(IllegalStateException(result.message))
                    }
                } else {
                    adminList.value = ResultState.ErrorState(IllegalStateException(result.message))
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
                adminList.value = ResultState.ErrorState(ex)
            }
            // Cleared after the result is delivered, as with resellerList.
            adminList.value = null
        }
    }

    fun fetchCompanyData(companyName: String?) {
        companyList.value = ResultState.LoadingState("Loading")
        viewModelScope.launch {
            try {
                val apiService = mobileApiService()
                // The third argument to getCompany is always the fixed string "0", and companyName
                // may be null.
                val result = apiService.getCompany(userSession().entityId, companyName, "0")
                if (result.isSuccess) {
                    val data = result.data as ArrayList<CompanyDataItem>?

                    if (data != null) {
                        companyList.value = ResultState.SuccessState(data)
                    } else {
                        companyList.value = ResultState.ErrorState(IllegalStateException(result.message))
                    }
                } else {
                    companyList.value = ResultState.ErrorState(IllegalStateException(result.message))
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
                companyList.value = ResultState.ErrorState(ex)
            }
            // Same reset as in fetchResellerData: active observers receive the list once, and it
            // is then replaced by null.
            companyList.value = null
        }
    }
}
