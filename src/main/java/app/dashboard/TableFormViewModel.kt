package app.dashboard

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.api.isSuccess
import app.map.BaseViewModel
import app.map.Resource
import kotlinx.coroutines.launch

/**
 * Saves a dashboard table form: its values go, with the user id, to the method the form names.
 * [result] gets the server's message or the error.
 */
class TableFormViewModel : BaseViewModel() {

    val result = MutableLiveData<Resource<String>>()

    fun saveData(methodName: String, values: List<Pair<String, String>>) {
        viewModelScope.launch {
            result.value = try {
                val response = apiService.saveTableFormData(
                    methodName,
                    buildRequest("user_id" to session.userId, *values.toTypedArray())
                )
                if (response.isSuccess) {
                    Resource.Success(response.message ?: "")
                } else {
                    Resource.Error(IllegalStateException(response.message))
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Resource.Error(e)
            }
        }
    }
}
