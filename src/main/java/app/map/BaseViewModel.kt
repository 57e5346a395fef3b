package app.map

import androidx.lifecycle.ViewModel
import app.api.ApiClientProvider
import app.api.MobileApiService
import app.utils.AppPreferences
import okhttp3.RequestBody
import welratec.trakzee.extra.VTSApplication
import welratec.trakzee.roomdatabase.AppDatabase

abstract class BaseViewModel : ViewModel() {

    val session: AppPreferences by lazy { AppPreferences.getInstance(VTSApplication.instance) }

    /** Built from the stored server URL and user on each access, so a server change takes effect. */
    val apiService: MobileApiService
        get() = ApiClientProvider.provideRetrofit(session.baseUrl, session.userId, session.projectId)
            .create(MobileApiService::class.java)

    /** The app's local tables (lookups, geofences, parking). */
    val database: AppDatabase
        get() = AppDatabase.getInstance(VTSApplication.instance)

    /** A JSON request body with one member per pair (see [ApiClient.buildRequest]). */
    fun buildRequest(vararg pairs: Pair<String, Any?>): RequestBody = ApiClient.buildRequest(*pairs)

    // Names callers use (aliases of the members above).
    fun mobileApiService(): MobileApiService = apiService
    fun userSession(): AppPreferences = session
    fun apiService(): MobileApiService = apiService
    fun mobileApi(): MobileApiService = apiService
    fun currentUser(): AppPreferences = session
    fun getUser(): AppPreferences = session
    fun getSessionHelper(): AppPreferences = session
    fun createRequest(vararg pairs: Pair<String, Any?>): RequestBody = buildRequest(*pairs)
    fun createParams(vararg pairs: Pair<String, Any?>): RequestBody = buildRequest(*pairs)
    fun request(vararg pairs: Pair<String, Any?>): RequestBody = buildRequest(*pairs)
    val userRights: AppPreferences get() = session
}
