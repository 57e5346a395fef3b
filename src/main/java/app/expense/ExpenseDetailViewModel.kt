/*
 * Loads the company, branch, vehicle and expense-type lists for an expense form and sends expense
 * saves as multipart requests, publishing each outcome to its own LiveData as a Resource success
 * or error. Every call launches in viewModelScope, calls apiService and assigns the LiveData value
 * directly. That is allowed because viewModelScope runs on the main dispatcher. Company, branch
 * and vehicle results are sorted by trimmed, lowercased name when there are two or more items, and
 * branches and vehicles are then mapped to DefaultItem id/name pairs. The user and project ids
 * come from session for the loaders, while a save takes them from the AddExpenseItem it is given.
 */
package app.expense

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.api.isSuccess
import app.map.BaseViewModel
import app.map.Resource
import app.utils.DateUtils
import app.util.FileUploader
import java.io.File
import java.util.Collections
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import welratec.trakzee.models.AddExpenseItem
import welratec.trakzee.models.BranchItem
import welratec.trakzee.models.DefaultItem
import welratec.trakzee.models.ExpenseCategoryTypeItem
import welratec.trakzee.models.ExpenseOverViewItem
import welratec.trakzee.models.VehicleItem

class ExpenseDetailViewModel : BaseViewModel() {

    val companyData = MutableLiveData<Resource<ArrayList<DefaultItem>>>()
    val branchData = MutableLiveData<Resource<ArrayList<DefaultItem>>>()
    val vehicleData = MutableLiveData<Resource<ArrayList<DefaultItem>>>()
    val message = MutableLiveData<Resource<String>>()
    /**
     * Holds the actionType of the most recent successful save, so observers can tell which action
     * finished.
     */
    val expenseType =
        MutableLiveData<Int>()
    /**
     * Gets a success only from a save with actionType 3, gets an error from a failed save with
     * actionType 3, and gets an error from any save that throws.
     */
    val expenseOverview = MutableLiveData<Resource<ExpenseOverViewItem>>()
    val expenseCategoryTypes = MutableLiveData<Resource<ArrayList<ExpenseCategoryTypeItem>>>()
    fun loadBranches(companyId: String) {
        viewModelScope.launch {
            try {
                val response =
                    apiService.getBranchData(session.userId, companyId)
                // A failed call, or a successful one with null data, becomes an error that wraps
                // the server message in an IllegalStateException.
                if (response.isSuccess && response.data != null) {
                    val data = response.data!!
                    // Sorts the response list in place, ignoring case and surrounding spaces; for
                    // example " beta" and "Alpha" compare as "beta" and "alpha", so Alpha comes
                    // first.
                    if (data.size > 1) {
                        Collections.sort(data) { popupItem0, popupItem1 ->
                            (popupItem0.branchName.trim().lowercase(Locale.ENGLISH))
                                .compareTo(
                                    popupItem1.branchName.trim()
                                        .lowercase(Locale.ENGLISH)
                                )
                        }
                    }
                    val updatedBranchList = arrayListOf<DefaultItem>()
                    data.forEach {
                        updatedBranchList.add(
                            DefaultItem(
                                id = it.branchId.toInt(),
                                name = it.branchName
                            )
                        )
                    }
                    branchData.value = Resource.Success(updatedBranchList)
                } else branchData.value = Resource.Error(IllegalStateException(response.message))
            } catch (e: Exception) {
                e.printStackTrace()
                branchData.value = Resource.Error(e)
            }
        }
    }

    fun loadCompanies() {
        viewModelScope.launch {
            try {
                // The request carries only the session's user and project ids.
                val request = buildRequest(
                    "user_id" to session.userId,
                    "project_id" to session.projectId
                )
                val response = apiService.getUserCompanyDefaults(request)
                if (response.isSuccess && response.data != null) {
                    val data = response.data!!
                    if (data.size > 1) {
                        Collections.sort(data) { popupItem0, popupItem1 ->
                            (popupItem0.name.trim().lowercase(Locale.ENGLISH))
                                .compareTo(
                                    popupItem1.name.trim().lowercase(Locale.ENGLISH)
                                )
                        }
                    }
                    // The sorted list is published as returned, without mapping, because it is
                    // already a list of DefaultItem.
                    companyData.value = Resource.Success(data)
                } else companyData.value = Resource.Error(IllegalStateException(response.message))
            } catch (e: Exception) {
                e.printStackTrace()
                companyData.value = Resource.Error(e)
            }
        }
    }

    /**
     * The result is published in server order, with no sorting or mapping.
     */
    fun loadExpenseTypes(companyId: Int) {
        viewModelScope.launch {
            try {
                val request =
                    buildRequest("company_id" to companyId)
                val response = apiService.getExpenseTypes(request)
                if (response.isSuccess && response.data != null) {
                    expenseCategoryTypes.value = Resource.Success(response.data!!)
                } else expenseCategoryTypes.value =
                    Resource.Error(IllegalStateException(response.message))
            } catch (e: Exception) {
                e.printStackTrace()
                expenseCategoryTypes.value = Resource.Error(e)
            }
        }
    }

    fun loadVehicles(companyId: String, branchId: String) {
        viewModelScope.launch {
            try {
                // Sends is_map_data as false, together with the chosen company and branch ids.
                val request = buildRequest(
                    "user_id" to session.userId,
                    "project_id" to session.projectId,
                    "company_id" to companyId,
                    "is_map_data" to false,
                    "branch_id" to branchId
                )
                val response =
                    apiService.getUserVehicles2(request)
                if (response.isSuccess && response.data != null) {
                    val data = response.data!!
                    if (data.size > 1) {
                        Collections.sort(data) { popupItem0, popupItem1 ->
                            (popupItem0.vehicleNo.trim().lowercase(Locale.ENGLISH))
                                .compareTo(
                                    popupItem1.vehicleNo.trim()
                                        .lowercase(Locale.ENGLISH)
                                )
                        }
                    }
                    val updatedVehicleList = arrayListOf<DefaultItem>()
                    data.forEach {
                        updatedVehicleList.add(
                            DefaultItem(
                                id = it.vehicleId,
                                name = it.vehicleNo
                            )
                        )
                    }
                    vehicleData.value = Resource.Success(updatedVehicleList)
                } else vehicleData.value = Resource.Error(IllegalStateException(response.message))
            } catch (e: Exception) {
                e.printStackTrace()
                vehicleData.value = Resource.Error(e)
            }
        }
    }

    /**
     * Builds optional file parts and text parts from data, then sends one saveExpense call. The
     * outcome goes to message, expenseType and, in some cases, expenseOverview.
     */
    fun insertUpdateExpense(context: Context, actionType: Int, data: AddExpenseItem) {
        viewModelScope.launch {
            try {
                // All three file-related parts stay null when no attachment path is given, so the
                // request goes out with only the expense fields.
                var imagePart: MultipartBody.Part? = null
                var imagePath: RequestBody? = null
                var fileName: RequestBody? = null
                // An empty path means no attachment; the comparison ignores case, which has no
                // effect on an empty string.
                if (!data.fileAbsolutePath.equals("", ignoreCase = true)) {
                    // Create a File object from the file path
                    val file = File(data.fileAbsolutePath)

                    // Create RequestBody instances for other parameters
                    imagePath =
                        "${DateUtils.formatDate("yyyy-MM-dd", data.fromDate)}/${data.fileName}".toRequestBody(
                            "text/plain".toMediaTypeOrNull()
                        )
                    fileName =
                        data.fileName.toRequestBody("text/plain".toMediaTypeOrNull())

                    // A non-image file is streamed from its original path without being copied.
                    if (!data.isImage) imagePart =
                        MultipartBody.Part.createFormData(
                            "data",
                            file.name,
                            file.asRequestBody((if (data.isImage) "image/*" else "*/*").toMediaTypeOrNull())
                        )
                    else {
                        // Prepare the image file on the IO dispatcher
                        withContext(Dispatchers.IO) {
                            // The image is copied on the IO dispatcher so the file work stays off
                            // the main thread. If copyFile returns null, imagePart stays null and
                            // the request still carries fileName and imagePath.
                            FileUploader.copyFile(
                                context,
                                file
                            )
                        }?.let { compressedFile ->
                            // Create MultipartBody.Part using the prepared file
                            imagePart =
                                MultipartBody.Part.createFormData(
                                    "data",
                                    file.name,
                                    compressedFile.asRequestBody("image/*".toMediaTypeOrNull())
                                )
                        }
                    }
                }

                // String fields are sent as text/plain parts; the numeric and date fields are
                // passed to saveExpense as plain values.
                val description =
                    data.description.toRequestBody("text/plain".toMediaTypeOrNull())
                val objectId =
                    data.objectId.toRequestBody("text/plain".toMediaTypeOrNull())
                val branchId =
                    data.branchId.toRequestBody("text/plain".toMediaTypeOrNull())
                val companyId =
                    data.companyId.toRequestBody("text/plain".toMediaTypeOrNull())
                val referenceNumber =
                    data.referenceNumber.toRequestBody("text/plain".toMediaTypeOrNull())
                val subTypeName =
                    data.subTypeName.toRequestBody("text/plain".toMediaTypeOrNull())
                val response = apiService.saveExpense(
                    userId = data.userId,
                    projectId = data.projectId,
                    actionType = actionType,
                    companyId = companyId,
                    branchId = branchId,
                    objectId = objectId,
                    categoryId = data.categoryId,
                    typeId = data.typeId,
                    subTypeId = data.subTypeId,
                    subTypeName = subTypeName,
                    amount = data.amount,
                    description = description,
                    fromDate = data.fromDate,
                    toDate = data.toDate,
                    workHour = data.workHour,
                    fuelReading = data.odometer,
                    filledLiter = data.filledLiter,
                    id = data.expenseId,
                    referenceNumber = referenceNumber,
                    fileName = fileName,
                    imagePath = imagePath,
                    imageData = imagePart
                )
                if (response.isSuccess) {
                    expenseType.value = actionType
                    // A null server message becomes an empty string, so success observers always
                    // get a non-null text.
                    message.value = Resource.Success(response.message.orEmpty())

                    // Only actionType 3 publishes the returned data to expenseOverview; null data
                    // leaves the previous value unchanged.
                    if (actionType == 3) response.data?.let {
                        expenseOverview.value = Resource.Success(it)
                    }
                } else {
                    message.value = Resource.Error(IllegalStateException(response.message))

                    // As with success, a failed save touches expenseOverview only for actionType
                    // 3.
                    if (actionType == 3) expenseOverview.value =
                        Resource.Error(IllegalStateException(response.message))
                }
            } catch (e: Exception) {
                e.printStackTrace()
                message.value = Resource.Error(e)

                // Unlike the non-success path, a thrown exception posts an error to
                // expenseOverview for every actionType.
                expenseOverview.value = Resource.Error(e)
            }
        }
    }
}
