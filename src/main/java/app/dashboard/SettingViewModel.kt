/*
 * Serves a settings screen. Each public method starts one coroutine in viewModelScope, sends one
 * request through apiService and publishes the outcome as a Resource on its own MutableLiveData.
 * response.isSuccess() decides success. A failed response or any thrown Exception becomes
 * Resource.Error, after its stack trace is printed. The methods share only the session and may be
 * called in any order. languageList and languageResult are reset to null right after each result,
 * so their observers must accept null.
 */
package app.dashboard

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.api.ApiResponse
import app.lookup.CodeItem
import app.map.BaseViewModel
import app.map.Resource
import com.google.gson.JsonObject
import kotlinx.coroutines.launch

class SettingViewModel : BaseViewModel() {
    /**
     * Holds Success(true) only after the server accepts the screen and project change. It is never
     * cleared, so an observer that attaches later gets the last outcome again.
     */
    val screenChangeResult = MutableLiveData<Resource<Boolean>?>()

    val languageList = MutableLiveData<Resource<ArrayList<CodeItem>>?>()
    val languageResult = MutableLiveData<Resource<ApiResponse<JsonObject>>?>()

    val saveMapResult = MutableLiveData<Resource<String>?>()

    val passwordChangeResult = MutableLiveData<Resource<String?>?>()

    fun changePassword(oldPassword: String, newPassword: String) {
        viewModelScope.launch {
            try {
                val response = apiService.changePassword(
                    userId = session.userId,
                    sessionKey = session.sessionKey,
                    oldPassword = oldPassword,
                    newPassword = newPassword
                )
                if (response.isSuccess()) {
                    passwordChangeResult.value = Resource.Success("Success")
                } else {
                    // When a failed response has a null message, this falls back to a fixed text.
                    // The other methods pass response.message through unchanged, even when it is
                    // null.
                    passwordChangeResult.value = Resource.Error(Exception(response.message ?: "Error in Change Password"))
                }
            } catch (e: Exception) {
                e.printStackTrace()
                passwordChangeResult.value = Resource.Error(e)
            }
        }
    }

    fun changeScreenProject(screenId: Int, projectId: Int) {
        viewModelScope.launch {
            try {
                val requestBody = buildRequest(
                    "user_id" to session.userId,
                    "project_id" to projectId,
                    "screen_id" to screenId
                )
                val response = apiService.updateScreenProject(requestBody)

                if (response.isSuccess()) {
                    screenChangeResult.value = Resource.Success(true)
                } else {
                    screenChangeResult.value = Resource.Error(IllegalStateException(response.message))
                }
            } catch (e: Exception) {
                e.printStackTrace()
                screenChangeResult.value = Resource.Error(e)
            }
        }
    }

    fun getLanguageList() {
        viewModelScope.launch {
            try {
                val response = apiService.getUserLanguage(
                    buildRequest()
                )
                if (response.isSuccess()) {
                    // A success response that carries no data is still reported as an error, so
                    // languageList only ever publishes Success with a non-null list.
                    response.data?.let {
                        // The list is stored in the lookup table before observers are notified, so
                        // anything they read from the database already holds it. If the insert
                        // throws, the catch publishes Error instead.
                        database.getLookupDao().insertAll(it)
                        languageList.value = Resource.Success(it)
                    } ?: run {
                        languageList.value = Resource.Error(IllegalStateException(response.message))
                    }
                } else {
                    languageList.value = Resource.Error(IllegalStateException(response.message))
                }
            } catch (e: Exception) {
                e.printStackTrace()
                languageList.value = Resource.Error(e)
            }
            // This runs in the same coroutine right after the result. An observer active now sees
            // the result and then null, while one that attaches later gets null instead of a stale
            // list.
            languageList.value = null
        }
    }

    fun saveMap(mapId: Int) {
        viewModelScope.launch {
            try {
                val response = apiService.setUserMapType(
                    buildRequest(
                        "map_id" to mapId
                    )
                )
                if (response.isSuccess()) {
                    saveMapResult.value = Resource.Success("")
                } else {
                    saveMapResult.value = Resource.Error(IllegalStateException(response.message))
                }
            } catch (e: Exception) {
                e.printStackTrace()
                saveMapResult.value = Resource.Error(e)
            }
        }
    }

    fun setLanguage(
        id: Int,
        code: String
    ) {
        viewModelScope.launch {
            try {
                val requestBody = buildRequest(
                    "id" to id,
                    "code" to code
                )
                val response = apiService.setUserLanguages(requestBody)

                if (response.isSuccess()) {
                    // Success wraps the whole response, including its message, not just its data.
                    languageResult.value = Resource.Success(response)
                } else {
                    languageResult.value = Resource.Error(IllegalStateException(response.message))
                }
            } catch (e: Exception) {
                e.printStackTrace()
                languageResult.value = Resource.Error(e)
            }
            // This is the same reset as in getLanguageList, so an observer that attaches later
            // does not re-apply an old language result.
            languageResult.value = null
        }
    }
}
