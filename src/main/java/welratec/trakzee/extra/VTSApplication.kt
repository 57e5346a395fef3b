package welratec.trakzee.extra

import android.app.Activity
import android.app.Application
import android.os.Bundle
import app.dialogs.BaseActivity
import app.dialogs.VehicleSession
import app.label.ReportLabel
import app.vehicle.VehicleFilterItem
import welratec.trakzee.models.FilterItems
import welratec.trakzee.models.LiveTrackingModel
import welratec.trakzee.models.SpinnerItem

/**
 * Holds what the screens share while the app runs: the map provider, the user's labels and filter
 * lists, the followed vehicle and the screen in front.
 */
class VTSApplication : Application() {

    /** The BaseActivity in front, told when the user switches project. */
    var currentActivity: BaseActivity<*>? = null
        private set

    /** Set by the screen showing the live map, which redraws its layer when map settings change. */
    var mapRefreshListener: MapRefreshListener? = null

    /** The companies, branches and vehicles allocated to the user, offered by the filter dialogs. */
    var filterItems: ArrayList<FilterItems>? = null

    var maintenanceTypes: ArrayList<SpinnerItem>? = null

    @JvmName("maintenanceTypesOf")
    fun getMaintenanceTypes(): ArrayList<SpinnerItem>? = maintenanceTypes

    /** Live-map vehicles by status tab. */
    val vehicleLists = HashMap<Int, ArrayList<LiveTrackingModel>>()

    /** Ids of the vehicles followed before the current one. */
    val vehicleSessionHistory = ArrayList<Int>()

    /** The per-user data above; cleared before a new login. */
    val cache = Cache()

    private val vehicleFilterMap = HashMap<Int, ArrayList<VehicleFilterItem>>()
    private var labels: Map<String, String?> = emptyMap()
    private val screenLabels = HashMap<String, String?>()
    private val vehicleSession = VehicleSession(vehicleSessionHistory)

    private var mapProvider: MapProvider? = null

    override fun onCreate() {
        super.onCreate()
        instance = this
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            override fun onActivityResumed(activity: Activity) {
                if (activity is BaseActivity<*>) currentActivity = activity
            }

            override fun onActivityDestroyed(activity: Activity) {
                if (currentActivity === activity) currentActivity = null
            }

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        })
    }

    /** Google maps where Play services are installed, osmdroid elsewhere. */
    fun getMapProvider(): MapProvider =
        mapProvider ?: run {
            val hasPlayServices = runCatching { packageManager.getPackageInfo("com.google.android.gms", 0) }.isSuccess
            if (hasPlayServices) MapProvider.MAP_PROVIDER_GOOGLE else MapProvider.MAP_PROVIDER_OSM
        }.also { mapProvider = it }

    fun getVehicleSession(): VehicleSession? = vehicleSession

    /** Report id to the vehicles its filter offers. */
    fun getVehicleFilterMap(): HashMap<Int, ArrayList<VehicleFilterItem>> = vehicleFilterMap

    /** The user's own captions, replacing any set before. */
    fun setLabels(labels: List<ReportLabel>) {
        this.labels = labels.associate { "${it.screenId}:${it.fieldName}" to it.caption }
    }

    /** Captions a whole screen gets from its customization (the dashboard's), kept beside the user's own. */
    fun addLabels(labels: List<ReportLabel>) {
        labels.forEach { screenLabels["${it.screenId}:${it.fieldName}"] = it.caption }
    }

    /** The user's caption for a field of a screen, else the screen's, null when there is none. */
    fun getLabel(screenId: String, key: String): String? =
        labels["$screenId:$key"] ?: screenLabels["$screenId:$key"]

    fun interface MapRefreshListener {
        fun refreshMapLayer()
    }

    inner class Cache {
        fun clear() {
            filterItems = null
            maintenanceTypes = null
            vehicleLists.clear()
            vehicleSessionHistory.clear()
            vehicleFilterMap.clear()
            labels = emptyMap()
            screenLabels.clear()
        }
    }

    companion object {
        lateinit var instance: VTSApplication
            private set

        @JvmName("instanceOf")
        fun getInstance(): VTSApplication = instance
    }
}
