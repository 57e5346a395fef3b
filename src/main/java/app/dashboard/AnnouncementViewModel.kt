/*
 * Loads announcement overviews and dropdown options, and saves announcements, launching each
 * request in viewModelScope and posting the outcome to that operation's own LiveData as
 * Resource.Success or Resource.Error. getAnnouncement and saveAnnouncement both turn a
 * SaveAnnouncementItem into JSON through getJsonData and send it as a plain-text body. The two
 * dropdown loaders send only session.userType as user_level_id. saveAnnouncement may first
 * compress an attached file on the IO dispatcher and add it as a multipart part. The calls share
 * no state besides apiService and session, so they can run in any order.
 */
package app.dashboard

import android.content.Context
import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.api.isSuccess
import app.map.ApiClient
import app.map.BaseViewModel
import app.map.Resource
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import id.zelory.compressor.Compressor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import java.io.File
import welratec.trakzee.models.AddAnnouncementItemNew
import welratec.trakzee.models.AnnouncementForItem
import welratec.trakzee.models.AnnouncementOverViewItem
import welratec.trakzee.models.SaveAnnouncementItem

class AnnouncementViewModel : BaseViewModel() {

    /**
     * Holds the server's message text on a successful save, or the failure cause.
     */
    private val _saveResult = MutableLiveData<Resource<String>>()
    val saveResultLiveData: MutableLiveData<Resource<String>> get() = _saveResult

    private val _overview = MutableLiveData<Resource<ArrayList<AnnouncementOverViewItem>>>()
    val overviewLiveData: MutableLiveData<Resource<ArrayList<AnnouncementOverViewItem>>> get() = _overview

    private val _announcementFor = MutableLiveData<Resource<ArrayList<AnnouncementForItem>>>()
    val announcementForLiveData: MutableLiveData<Resource<ArrayList<AnnouncementForItem>>> get() = _announcementFor

    private val _addAnnouncement =
        MutableLiveData<Resource<ArrayList<AddAnnouncementItemNew>>>()
    val addAnnouncementLiveData: MutableLiveData<Resource<ArrayList<AddAnnouncementItemNew>>>
        get() = _addAnnouncement

    fun getAnnouncement(item: SaveAnnouncementItem) {
        viewModelScope.launch {
            try {
                val response = apiService.getAnnouncementOverview(
                    toTextRequestBody(getJsonData(item).toString().trim())
                )
                if (response.isSuccess) {
                    // When the call succeeds but data is null, return@launch ends the coroutine
                    // without posting anything, so observers keep whatever value they last saw and
                    // never learn this call finished.
                    _overview.value = Resource.Success(response.data ?: return@launch)
                } else {
                    // A non-success response is wrapped in an IllegalStateException carrying the
                    // server message, so observers handle it like a thrown error.
                    _overview.value = Resource.Error(IllegalStateException(response.message))
                }
            } catch (e: Exception) {
                e.printStackTrace()
                _overview.value = Resource.Error(e)
                Log.e("TAG", "getAnnouncement: err" + e.message)
            }
        }
    }

    fun getAnnouncementDropDownData() {
        Log.e("TAG", "getAddAnnouncement: level" + session.userType)
        viewModelScope.launch {
            try {
                val response = apiService.getAnnouncementDropdownData(
                    jsonObject("user_level_id" to session.userType)
                )
                if (response.isSuccess) {
                    // Same null-data rule as the overview: nothing is posted, and the previous
                    // dropdown value stays.
                    _addAnnouncement.value = Resource.Success(response.data ?: return@launch)
                } else {
                    _addAnnouncement.value = Resource.Error(IllegalStateException(response.message))
                }
            } catch (e: Exception) {
                e.printStackTrace()
                _addAnnouncement.value = Resource.Error(e)
            }
        }
    }

    fun getAnnouncementFor() {
        viewModelScope.launch {
            try {
                val response = apiService.getAnnouncementFor(
                    jsonObject("user_level_id" to session.userType)
                )
                if (response.isSuccess) {
                    // Same null-data rule: a successful response without data leaves
                    // announcementForLiveData unchanged.
                    _announcementFor.value = Resource.Success(response.data ?: return@launch)
                } else {
                    _announcementFor.value = Resource.Error(IllegalStateException(response.message))
                }
            } catch (e: Exception) {
                e.printStackTrace()
                _announcementFor.value = Resource.Error(e)
            }
        }
    }

    fun saveAnnouncement(context: Context, item: SaveAnnouncementItem) {
        viewModelScope.launch {
            try {
                var fileUploadPart: MultipartBody.Part? = null
                // An empty path means no attachment, and the request is sent with a null file
                // part.
                if (!item.fileAbsolutePath.equals("", true)) {
                    val file = File(item.fileAbsolutePath)
                    // Compression reads and writes files, so it runs on Dispatchers.IO. The
                    // coroutine then resumes on the main dispatcher, which is why the LiveData
                    // values below can be set with value rather than postValue.
                    val compressedFile: File? = withContext(Dispatchers.IO) {
                        Compressor.compress(context, file)
                    }

                    // If compression yields null, the announcement is still saved, just without
                    // the file.
                    if (compressedFile != null) {
                        fileUploadPart = MultipartBody.Part.createFormData(
                            "data",
                            file.name,
                            compressedFile.asRequestBody("image/*".toMediaType())
                        )
                    }
                }

                val response = apiService.setAnnouncementData(
                    toTextRequestBody(getJsonData(item).toString().trim()),
                    fileUploadPart
                )
                if (response.isSuccess) {
                    // On success the observer receives the response message as text, not the
                    // returned data.
                    _saveResult.value = Resource.Success(response.message.toString())
                } else {
                    _saveResult.value = Resource.Error(IllegalStateException(response.message))
                }
            } catch (e: Exception) {
                e.printStackTrace()
                _saveResult.value = Resource.Error(e)
            }
        }
    }

    /**
     * Builds the request JSON. Each receiverData entry becomes an object holding its receiver and
     * ids, so an empty list yields an empty receiver_data array, and a non-empty list keeps its
     * order.
     */
    private fun getJsonData(saveAnnouncementItem: SaveAnnouncementItem) : JsonObject {
        var receiverData = JsonArray()

        for (item in saveAnnouncementItem.receiverData) {
            receiverData.add(jsonObject(
                "receiver" to item.receiver,
                "ids" to item.ids,
            ))
        }
        return jsonObject(
            "mode" to saveAnnouncementItem.mode,
            "sender_user_structure_level" to saveAnnouncementItem.userLevelId,
            "priority" to saveAnnouncementItem.priority,
            "announcement_via" to saveAnnouncementItem.announcementVia,
            "message" to saveAnnouncementItem.message,
            "schedule" to saveAnnouncementItem.schedule,
            "days" to saveAnnouncementItem.days,
            "start_date" to saveAnnouncementItem.startDate,
            "end_date" to saveAnnouncementItem.endDate,
            "announcement_id" to saveAnnouncementItem.announcementId,
            "receiver_data" to receiverData
        )
    }

    /**
     * Each value goes through ApiClient.toJson before being added. If a key repeats,
     * JsonObject.add keeps only the last value.
     */
    private fun jsonObject(vararg pairs: Pair<String, Any?>): JsonObject {
        val json = JsonObject()
        for ((key, value) in pairs) json.add(key, ApiClient.toJson(value))
        return json
    }

    /**
     * The JSON travels as text/plain rather than application/json, so it can sit beside the
     * multipart file part in saveAnnouncement.
     */
    private fun toTextRequestBody(text: String): RequestBody =
        text.toRequestBody("text/plain".toMediaType())
}
