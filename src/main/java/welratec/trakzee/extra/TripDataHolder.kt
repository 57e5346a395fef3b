package welratec.trakzee.extra

import app.talmerio.TalmeRioItem
import com.google.android.gms.maps.model.LatLng
import welratec.trakzee.models.Table
import welratec.trakzee.models.WidgetRightsItem

/**
 * What one screen hands to the next while the app runs, without an Intent: the dashboard table
 * being opened, the per-widget date filters, the expiry state of the user's objects, the
 * share-location mode, the chosen expense category and announcement audience.
 */
object TripDataHolder {

    /** The project (application) used when none was chosen: the premium app. */
    const val defaultProjectId = 37

    val holder: TripDataHolder
        get() = this

    val tripData: TripDataHolder
        get() = this

    private var privacyPolicyUrl: String = ""

    private var table: Table? = null

    /** Widget id to the date filter the user chose for that dashboard widget. */
    val dashboardDateFilters = HashMap<Int, WidgetRightsItem.WidgetDateFilter>()

    /** Vehicle id to its expiry record, filled from the server when the main screen starts. */
    val trackingModel: HashMap<Int, TalmeRioItem>
        get() = Constants.objectExpiredHashMap

    private val areaPoints = ArrayList<LatLng>()

    /** True when the share-location screen was opened to pick a vehicle (from the live map). */
    private var shareLocationOpen = false

    var singleUserTrackingMapClick = false

    /** The report type of the expense detail being shown. */
    var type: Int = 0

    var selectedExpenseCategoryId: Int = 0

    private var expenseCategory: Int = 0

    /** The audience chosen for an announcement: admin, reseller, company, their sub-users or driver. */
    var selectedUserType: String = ""

    fun setPrivacyPolicyUrl(url: String) {
        privacyPolicyUrl = url
    }

    fun getPrivacyPolicyUrl(): String = privacyPolicyUrl

    fun setTable(table: Table?) {
        this.table = table
    }

    fun getTable(): Table? = table

    fun dateFilters(): HashMap<Int, WidgetRightsItem.WidgetDateFilter> = dashboardDateFilters

    fun dateFilterReportMap(): HashMap<Int, WidgetRightsItem.WidgetDateFilter> = dashboardDateFilters

    fun getTalmeRioMap(): HashMap<Int, TalmeRioItem> = trackingModel

    fun getAreaPoints(): ArrayList<LatLng> = areaPoints

    fun setShareLocationOpen(open: Boolean) {
        shareLocationOpen = open
    }

    fun setShareLocationActive(active: Boolean) {
        shareLocationOpen = active
    }

    fun isTripMode(): Boolean = shareLocationOpen

    fun setExpenseCategory(category: Int) {
        expenseCategory = category
    }

    fun getExpenseCategory(): Int = expenseCategory

    /** The camera kinds a vehicle's video data names (VideoData.cameraTypeName). */
    enum class CameraType(val value: String) {
        DASHCAM("Dashcam"),
        MDVR("MDVR");

        fun getName(): String = value

        fun getTypeName(): String = value
    }
}
