/*
 * Extension functions and properties give the report, map and table screens extra names for
 * members of the base screens, the report view model, the preferences, the adapters and the API
 * service. Most forward straight to one member and add no state. Two small types sit among them:
 * StatusBarHelper, which colours an activity's status bar, and SearchText, which writes the report
 * search text into the preferences. Properties with get() are re-read on every access, so a screen
 * always sees the current calendar or result.
 */
package app.report

import app.dialogs.BaseActivity
import app.dialogs.BaseFragment
import app.map.BaseMapActivity
import app.reports.BaseReportDetailActivity
import app.reports.BaseReportFragment
import app.reports.BaseReportViewModel
import app.settings.ReportViewMode
import app.tablemodel.TableRowProvider
import app.utils.AppPreferences
import java.util.Calendar

/*
 * The names the report screens call for members of the report framework, the base
 * screens and the report view model, each one line over the member it stands for.
 */

// Screens (BaseFragment / BaseActivity)
fun BaseFragment<*>.showProgress() = showLoading()
/**
 * Both names hide the same loading indicator that BaseObserver hides when a server call ends.
 */
fun BaseFragment<*>.hideProgress() = hideLoading()
fun BaseFragment<*>.hideLoader() = hideLoading()
/**
 * Reports only whether the network is available; isActive, below, is the check for the fragment
 * being added.
 */
fun BaseFragment<*>.isReady(): Boolean = isInternetAvailable()
val BaseFragment<*>.isActive: Boolean get() = isAdded
/**
 * Both read the fragment's session property and keep nothing of their own.
 */
val BaseFragment<*>.sessionHelper: AppPreferences get() = session
val BaseFragment<*>.prefs: AppPreferences get() = session
/**
 * Three names for logEvent, each passing event and value through unchanged.
 */
fun BaseFragment<*>.sendEvent(event: String, value: String) = logEvent(event, value)
fun BaseFragment<*>.trackEvent(event: String, value: String) = logEvent(event, value)
fun BaseFragment<*>.analyticEventLogger(event: String, value: String) = logEvent(event, value)
fun BaseActivity<*>.hideProgress() = hideLoading()
fun BaseActivity<*>.handleLoading() = hideLoading()
fun BaseActivity<*>.isReady(): Boolean = isInternetAvailable()
fun BaseActivity<*>.showInvalidState() = showNoInternetDialog()
/**
 * Inside these bodies the bare name resolves to the activity's member property of the same name,
 * not back to the extension function, so there is no recursion.
 */
fun BaseActivity<*>.fromCalendar(): Calendar = fromCalendar
fun BaseActivity<*>.toCalendar(): Calendar = toCalendar
fun BaseActivity<*>.getFromCalendar(): Calendar = fromCalendar
fun BaseActivity<*>.getToCalendar(): Calendar = toCalendar
val BaseActivity<*>.requestFromDate: Calendar get() = fromCalendar
val BaseActivity<*>.requestToDate: Calendar get() = toCalendar
/**
 * initToolbar and enableBackButton are the same call; either one runs setupToolbar once.
 */
fun BaseActivity<*>.initToolbar() = setupToolbar()
fun BaseActivity<*>.enableBackButton() = setupToolbar()
/**
 * The vehicle name goes to the toolbar title and the driver name to its subtitle; null is passed
 * through to the base methods as it is.
 */
fun BaseActivity<*>.setVehicleTitle(title: String?) = setToolbarTitle(title)
fun BaseActivity<*>.setDriverTitle(title: String?) = setSubtitle(title)
fun BaseActivity<*>.setBackIcon(icon: Int) = setNavigationIcon(icon)
fun BaseMapActivity<*>.setupBackNavigation() = setupToolbar()

// BaseReportFragment
fun BaseReportFragment<*>.getViewModel(): BaseReportViewModel = viewModel
val BaseReportFragment<*>.fromDate: Calendar @JvmName("fromDateValue") get() = fromCalendar
val BaseReportFragment<*>.toDate: Calendar @JvmName("toDateValue") get() = toCalendar
fun BaseReportFragment<*>.getFromDate(): Calendar = fromCalendar
fun BaseReportFragment<*>.getToDate(): Calendar = toCalendar
fun BaseReportFragment<*>.getFromCalendar(): Calendar = fromCalendar
fun BaseReportFragment<*>.getToCalendar(): Calendar = toCalendar
val BaseReportFragment<*>.calFrom: Calendar get() = fromCalendar
val BaseReportFragment<*>.calTo: Calendar get() = toCalendar
val BaseReportFragment<*>.mFromCalendar: Calendar get() = fromCalendar
val BaseReportFragment<*>.mToCalendar: Calendar get() = toCalendar
/**
 * mDatePosPosition and getDatePosition both return the fragment's datePosition.
 */
val BaseReportFragment<*>.mDatePosPosition: Int get() = datePosition
fun BaseReportFragment<*>.getDatePosition(): Int = datePosition
/**
 * mode is one String behind getMode, filterType, getReportParams and action. Writing it through
 * setMode, filterSelected or action changes what all of them return.
 */
fun BaseReportFragment<*>.getMode(): String = mode
fun BaseReportFragment<*>.setMode(value: String) { mode = value }
val BaseReportFragment<*>.filterType: String get() = mode
fun BaseReportFragment<*>.filterSelected(value: String) { mode = value }
fun BaseReportFragment<*>.getReportParams(): String = mode
fun BaseReportFragment<*>.getFilterDialog() = filterDialog
/**
 * Generic over the fragment's row type T, so the returned adapters keep that type without a cast.
 */
fun <T : TableRowProvider> BaseReportFragment<T>.getAdapter() = adapter
fun <T : TableRowProvider> BaseReportFragment<T>.getSecondaryAdapter() = secondaryAdapter
/**
 * clearAdapterItems, resetState, clearPaging, clearFilterSummary and setRefresh each only call
 * showLoading.
 */
fun BaseReportFragment<*>.clearAdapterItems() = showLoading()
fun BaseReportFragment<*>.resetState() = showLoading()
fun BaseReportFragment<*>.clearPaging() = showLoading()
fun BaseReportFragment<*>.clearFilterSummary() = showLoading()
fun BaseReportFragment<*>.setRefresh() = showLoading()

// BaseReportDetailActivity
fun BaseReportDetailActivity<*>.getViewModel(): BaseReportViewModel = viewModel
/**
 * vm and getViewModel both return the activity's viewModel property.
 */
val BaseReportDetailActivity<*>.vm: BaseReportViewModel get() = viewModel
fun BaseReportDetailActivity<*>.getAction(): String = action
fun BaseReportDetailActivity<*>.getHeaderTitle(): String = headerTitle
fun BaseReportDetailActivity<*>.setHeaderTitle(title: String) { headerTitle = title }
fun BaseReportDetailActivity<*>.getReportType(): Int = reportType
fun BaseReportDetailActivity<*>.reportType(): Int = reportType
fun BaseReportDetailActivity<*>.setReportType(type: Int) { reportType = type }
fun BaseReportDetailActivity<*>.setDatePosition(position: Int) { datePosition = position }
/**
 * Reads the view mode from selection but writes through setSelectedPage, so whatever that setter
 * does runs on each assignment.
 */
var BaseReportDetailActivity<*>.selectedPage: Int
    get() = selection.viewMode
    set(value) = setSelectedPage(value)
/**
 * On any BaseActivity, these four names also only call showLoading.
 */
fun BaseActivity<*>.clearReport() = showLoading()
fun BaseActivity<*>.resetView() = showLoading()
fun BaseActivity<*>.resetState() = showLoading()
fun BaseActivity<*>.refreshTable() = showLoading()
/**
 * position, type and value are three read-only names for viewMode.
 */
val ReportViewMode.position: Int get() = viewMode
val ReportViewMode.type: Int get() = viewMode
val ReportViewMode.value: Int get() = viewMode

// Search text kept in the preferences
fun AppPreferences.setReportMessage(text: String) { searchQuery = text }
/**
 * Both write the same searchQuery that SearchText and setSearchQuery below write; the last call
 * wins.
 */
fun AppPreferences.setVehicleSearchFilter(text: String) { searchQuery = text }

// BaseReportViewModel: loaders and results under the names the screens call
fun BaseReportViewModel.fetch(from: Calendar, to: Calendar, vehicleIds: String?, action: String) =
    fetchDigitalPortSummary(from, to, vehicleIds, action)
/**
 * Each loader forwards its arguments in the order received. The getter next to it returns the view
 * model member of the same report, such as digitalPortDetail for the digital-port calls.
 */
fun BaseReportViewModel.getDigitalPortDetail() = digitalPortDetail
/**
 * loadSummary has two overloads. This one, taking (from, to, vehicleIds, action), loads the analog
 * summary. The seven-parameter one further down loads the ValmeDor summary. Kotlin picks between
 * them by the argument list.
 */
fun BaseReportViewModel.loadSummary(from: Calendar, to: Calendar, vehicleIds: String?, action: String) =
    loadAnalogDataSummary(from, to, vehicleIds, action)
fun BaseReportViewModel.getSummaryResult() = analogDataSummaries
fun BaseReportViewModel.loadAnalogDetail(vehicleId: Int, from: Calendar, to: Calendar, analogNo: Int, action: String) =
    loadAnalogDataDetail(vehicleId, from, to, analogNo, action)
val BaseReportViewModel.analogDetailData get() = analogDataDetails
/**
 * fetchSummary and smsEmailDetailReport both go to the SMS/email loaders; report returns
 * smsEmailDetails.
 */
fun BaseReportViewModel.fetchSummary(from: Calendar, to: Calendar, vehicleIds: String?, action: String) =
    loadSmsEmailSummary(from, to, vehicleIds, action)
fun BaseReportViewModel.smsEmailDetailReport(vehicleId: Int, from: Calendar, to: Calendar, action: String) =
    loadSmsEmailDetail(vehicleId, from, to, action)
val BaseReportViewModel.report get() = smsEmailDetails
fun BaseReportViewModel.getPoiSummary() = poiSummaries
/**
 * Here the date range comes before the vehicle id, while loadAnalogDetail takes the vehicle id
 * first, so callers must match each signature.
 */
fun BaseReportViewModel.fetchPoiDetail(from: Calendar, to: Calendar, vehicleId: Int, poiId: Int, action: String) =
    loadPoiDetail(from, to, vehicleId, poiId, action)
val BaseReportViewModel.detailState get() = poiDetails
fun BaseReportViewModel.getAlertDetailList(from: Calendar, to: Calendar, vehicleId: Int, alertId: Int, action: String) =
    getAlertDetailData(from, to, vehicleId, alertId, action)
fun BaseReportViewModel.getAlertDetailResult() = alertDetailCards
val BaseReportViewModel.dormeRaSummaryData get() = dormeRaSummaries
fun BaseReportViewModel.getDormeRaSummary(from: Calendar, to: Calendar, ids: String?, action: String) =
    loadDormeRaSummary(from, to, ids, action)
/**
 * The ADAS/DMS reports have a vehicle side, read from the Primary members, and a driver side, read
 * from the Secondary members.
 */
fun BaseReportViewModel.objectResultsLoad(from: Calendar, to: Calendar, vehicleIds: String?, action: String) =
    getAdasDmsObjectSummary(from, to, vehicleIds, action)
val BaseReportViewModel.objectResults get() = adasDmsSummaryPrimary
fun BaseReportViewModel.fetchObjectDetail(from: Calendar, to: Calendar, vehicleId: Int, eventType: String, entityId: String) =
    getAdasDmsObjectDetail(from, to, vehicleId, eventType, entityId)
val BaseReportViewModel.objectDetailData get() = adasDmsDetailPrimary
fun BaseReportViewModel.driverResultsLoad(from: Calendar, to: Calendar, driverIds: String?, action: String) =
    loadAdasDmsDriverSummary(from, to, driverIds, action)
val BaseReportViewModel.driverResults get() = adasDmsSummarySecondary
/**
 * The driver detail takes both an entity id and the vehicle ids; all six arguments are forwarded
 * unchanged in this order.
 */
fun BaseReportViewModel.fetchDriverDetail(
    from: Calendar, to: Calendar, driverId: Int, action: String, entityId: String, vehicleIds: String,
) = loadAdasDmsDriverDetailsSummary(from, to, driverId, action, entityId, vehicleIds)
val BaseReportViewModel.driverDetailData get() = adasDmsDetailSecondary
fun BaseReportViewModel.loadSummary(
    companyIds: String, branchIds: String, driverIds: String, rating: String, from: Calendar, to: Calendar, action: String,
) = loadValmeDorSummary(companyIds, branchIds, driverIds, rating, from, to, action)
val BaseReportViewModel.summaryResult @JvmName("valmeDorSummaryResult") get() = valmeDorSummaries
fun BaseReportViewModel.getValmeDorDetails() = valmeDorDetails
/**
 * The lock/unlock calls take no action argument, unlike most loaders here.
 */
fun BaseReportViewModel.loadLockUnlockSummary(from: Calendar, to: Calendar, vehicleIds: String) =
    loadLockUnlockData(from, to, vehicleIds)
fun BaseReportViewModel.lockUnlockSummary() = lockUnlockSummaries
fun BaseReportViewModel.getLockUnlockReportDetails(vehicleId: Int, from: Calendar, to: Calendar) =
    loadLockUnlockDetail(vehicleId, from, to)
val BaseReportViewModel.lockUnlockDetailState get() = lockUnlockDetail
val BaseReportViewModel.reportState2 get() = cyviLix
val BaseReportViewModel.violationDetailData get() = violationDetails

// Adapters and views
val <VB : androidx.viewbinding.ViewBinding> app.dialogs.BaseRecyclerAdapter.BindingViewHolder<VB>.mBinding: VB get() = binding
/**
 * context and context2 both call the adapter's getContext().
 */
val app.dialogs.BaseRecyclerAdapter<*, *>.context: android.content.Context get() = getContext()
val app.dialogs.BaseRecyclerAdapter<*, *>.context2: android.content.Context get() = getContext()
/**
 * setItems hands the list to replaceItems; getCopyAll returns whatever getFilteredItems returns.
 */
fun <T> app.dialogs.BaseRecyclerAdapter<T, *>.setItems(list: ArrayList<T>) = replaceItems(list)
fun <T> app.dialogs.BaseRecyclerAdapter<T, *>.getCopyAll(): ArrayList<T> = getFilteredItems()
/**
 * This replaceItems extends ReportTableAdapter rather than BaseRecyclerAdapter. It passes the list
 * to setData and may receive null.
 */
fun <T : TableRowProvider> app.table.ReportTableAdapter<T>.replaceItems(list: List<T>?) = setData(list)

/** Sets the status bar colour of an activity (ADAS image / video screen). */
object StatusBarHelper {
    // ContextCompat resolves the colour resource against the activity before the window gets the
    // ARGB value.
    fun setStatusBarColor(activity: android.app.Activity, @androidx.annotation.ColorRes color: Int) {
        activity.window.statusBarColor = androidx.core.content.ContextCompat.getColor(activity, color)
    }
}
fun BaseActivity<*>.statusBarHelper() = StatusBarHelper
/**
 * color here is a colour int, not a resource id. If the layout has no view with the toolbar id,
 * the safe call makes this do nothing.
 */
fun BaseActivity<*>.setToolbarColor(color: Int) {
    findViewById<android.view.View>(com.welratec.trakzeelocal.R.id.toolbar)?.setBackgroundColor(color)
}

// Report search text, cleared when a report's rows change or a detail opens
class SearchText(private val session: AppPreferences) {
    /**
     * SearchText holds no text of its own, since every setter writes straight to the preferences.
     * Building a new instance on each access, as below, therefore loses nothing.
     */
    fun setSearchQuery(text: String) { session.searchQuery = text }
    fun setSearchText(text: String) { session.searchQuery = text }
    fun setSelected(text: String) { session.searchQuery = text }
}
/**
 * Each access builds a fresh SearchText over the fragment's session.
 */
val BaseFragment<*>.filterViewModel: SearchText get() = SearchText(session)
val BaseFragment<*>.sharedViewModel: SearchText get() = SearchText(session)
fun BaseFragment<*>.getSelectionStore(): SearchText = SearchText(session)
fun AppPreferences.setSearchQuery(text: String) { searchQuery = text }
fun AppPreferences.getUserId(): Int = userId
val AppPreferences.companyId: Int get() = userId

// Server calls under the names the screens call
fun app.api.MobileApiService.fetchDrivers(userId: Int, companyIds: String?, branchIds: String?) =
    getDriverList(userId, companyIds, branchIds)
/**
 * A read-write name for mode, matching getMode and setMode above.
 */
var BaseReportFragment<*>.action: String
    get() = mode
    set(value) { mode = value }
/**
 * The bare name in each body is the fragment's member property, so these functions return it
 * rather than calling themselves.
 */
fun BaseFragment<*>.fromCalendar(): Calendar = fromCalendar
fun BaseFragment<*>.toCalendar(): Calendar = toCalendar

// Map screens: one marker from a bitmap, anchored at its bottom centre
fun BaseMapActivity<*>.addMarker(latLng: com.google.android.gms.maps.model.LatLng, image: android.graphics.Bitmap): Any =
    addMarkerWithBitmap(latLng, image, 0.5f, 1f, 0f)
/**
 * The anchor is x 0.5, half the width, and y 1, the full height, so the bitmap's bottom centre
 * sits on latLng; bearing 0 leaves it unrotated. The body passes five arguments, so it calls the
 * five-parameter addMarkerWithBitmap, not this two-parameter one.
 */
fun BaseMapActivity<*>.addMarkerWithBitmap(latLng: com.google.android.gms.maps.model.LatLng, image: android.graphics.Bitmap): Any =
    addMarkerWithBitmap(latLng, image, 0.5f, 1f, 0f)
