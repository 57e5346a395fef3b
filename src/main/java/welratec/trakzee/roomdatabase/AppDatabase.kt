package welratec.trakzee.roomdatabase

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.lookup.CodeItem
import app.utils.AppPreferences
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import welratec.trakzee.models.GeofenceDataBean

/**
 * The app's local tables, kept as JSON in one private preferences file (the build has no Room
 * annotation processor). One instance per process.
 */
class AppDatabase private constructor(context: Context) {

    private val appContext = context.applicationContext ?: context
    private val prefs = appContext.getSharedPreferences("app_database", Context.MODE_PRIVATE)
    private val geofenceDao = GeofenceDao()

    fun geofenceDao(): GeofenceDao = geofenceDao

    fun screenIdDao() = ScreenIdDao()

    fun getLookupDao() = LookupDao()

    fun parkingDao() = ParkingDao()

    /** Screen ids the server pushed (alert type 4), each kept once. */
    inner class ScreenIdDao {
        fun save(screenId: Int) {
            val json = prefs.getString(KEY_SCREEN_IDS, null)
            val ids: ArrayList<Int> = if (json == null) arrayListOf()
            else Gson().fromJson(json, object : TypeToken<ArrayList<Int>>() {}.type)
            if (screenId !in ids) ids.add(screenId)
            prefs.edit().putString(KEY_SCREEN_IDS, Gson().toJson(ids)).apply()
        }
    }

    /** A lookup list from the server (e.g. the user's languages), replaced as a whole. */
    inner class LookupDao {
        fun insertAll(items: List<CodeItem>) {
            prefs.edit().putString(KEY_LOOKUP, Gson().toJson(items)).apply()
        }
    }

    /** The vehicles in parking mode (kept in the app preferences). */
    inner class ParkingDao {
        fun clearAll() {
            AppPreferences.getInstance(appContext).setParkingVehicleIds(emptyList())
        }
    }

    /** The user's geofences with the live map's check state. */
    inner class GeofenceDao {
        private val allGeofences = MutableLiveData<List<Geofence>>(read())

        fun getAllGeofences(): LiveData<List<Geofence>> = allGeofences

        fun getCheckedGeofences(): List<Geofence> = read().filter { it.isChecked }

        fun insertAll(geofences: List<Geofence>) {
            val byId = read().associateBy { it.geofenceId }.toMutableMap()
            geofences.forEach { byId[it.geofenceId] = it }
            write(byId.values.toList())
        }

        fun setAllChecked(checked: Boolean) {
            write(read().onEach { it.isChecked = checked })
        }

        fun setChecked(checked: Boolean, geofenceIds: List<String>) {
            write(read().onEach { if (geofenceIds.contains(it.geofenceId.toString())) it.isChecked = checked })
        }

        fun clearAll() {
            write(emptyList())
        }

        private fun read(): List<Geofence> {
            val json = prefs.getString(KEY_GEOFENCES, null) ?: return emptyList()
            return Gson().fromJson(json, object : TypeToken<List<Geofence>>() {}.type)
        }

        private fun write(geofences: List<Geofence>) {
            prefs.edit().putString(KEY_GEOFENCES, Gson().toJson(geofences)).apply()
            allGeofences.postValue(geofences)
        }
    }

    /** One geofence row: its shape for the map and whether the live map shows it. */
    class Geofence {
        @SerializedName("geofence_id")
        var geofenceId: Int = 0

        @SerializedName("geofence_name")
        var geofenceName: String = ""

        @SerializedName("geo_type")
        var geoType: Int = 0

        @SerializedName("is_checked")
        var isChecked: Boolean = true

        @SerializedName("shape")
        var shape: GeofenceDataBean = GeofenceDataBean()
    }

    companion object {
        private const val KEY_GEOFENCES = "geofences"
        private const val KEY_SCREEN_IDS = "screen_ids"
        private const val KEY_LOOKUP = "lookup"
        private var instance: AppDatabase? = null

        @Synchronized
        fun getInstance(context: Context): AppDatabase =
            instance ?: AppDatabase(context).also { instance = it }
    }
}
