package app.talmerio

import androidx.lifecycle.LiveData
import app.api.MobileApiService
import app.map.ApiClient
import welratec.trakzee.extra.Constants
import welratec.trakzee.extra.VTSApplication
import welratec.trakzee.roomdatabase.AppDatabase

/**
 * The expiry state of the user's objects (MainViewModel.talmeRio): the Room table that the object
 * expiry summary observes, refreshed from the server.
 */
class TalmeRioRepository(
    private val dao: TalmeRioDao = AppDatabase.getInstance(VTSApplication.instance).talmeRioDao()
) {

    val expiredObjects: LiveData<List<TalmeRioItem>> = dao.getAll()

    /** Replaces the stored list and [Constants.objectExpiredHashMap] with the server's, and returns it. */
    suspend fun refresh(apiService: MobileApiService, userId: Int): List<TalmeRioItem> {
        val response = apiService.getObjectExpirySummary(ApiClient.buildRequest("user_id" to userId))
        if (!response.isSuccess()) throw IllegalStateException(response.message)
        val list = response.data ?: arrayListOf()
        dao.deleteInsertTransaction(list)
        Constants.objectExpiredHashMap.clear()
        list.forEach { Constants.objectExpiredHashMap[it.vehicleId] = it }
        return list
    }
}
