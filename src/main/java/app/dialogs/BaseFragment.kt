package app.dialogs

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding
import app.api.ApiClientProvider
import app.api.MobileApiService
import app.logging.Tracker
import app.utils.AppPreferences
import com.welratec.trakzeelocal.R
import java.util.Calendar
import welratec.trakzee.roomdatabase.AppDatabase
import welratec.trakzee.reports.schedule.ScheduleReportDetailActivity

/**
 * Inflates the screen's binding in onCreateView and hands the view to [onViewReady]. Options
 * menus are enabled for every screen.
 */
abstract class BaseFragment<VB : ViewBinding>(
    private val inflate: (LayoutInflater) -> VB
) : Fragment() {

    lateinit var binding: VB
        private set

    val session: AppPreferences by lazy { AppPreferences.getInstance(requireContext()) }

    /** Built from the stored server URL and user on each access, so a server change takes effect. */
    val apiService: MobileApiService
        get() = ApiClientProvider.provideRetrofit(session.baseUrl, session.userId, session.projectId)
            .create(MobileApiService::class.java)

    /** The app's local tables (geofences, parking, lookups). */
    val database: AppDatabase
        get() = AppDatabase.getInstance(requireContext())

    /** The range a screen reports on; it starts as today up to now (date position 1). */
    val fromCalendar: Calendar = startOfToday()
    val toCalendar: Calendar = Calendar.getInstance()

    private var loadingDialog: Dialog? = null

    /** The name the screen is logged under. */
    open fun getScreenName(): String = getReportTag()

    /** Screens override this one or [initView]. */
    open fun onViewReady(rootView: View, savedInstanceState: Bundle?) = initView(rootView, savedInstanceState)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = inflate(inflater)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Tracker.logEvent("screen: ${getScreenName()}")
        onViewReady(view, savedInstanceState)
    }

    override fun onDestroyView() {
        hideLoading()
        super.onDestroyView()
    }

    /** Titles the fragment's own toolbar when its layout has one, else the host's action bar. */
    fun setToolbarTitle(title: String?) {
        val toolbar = view?.findViewById<View>(R.id.toolbar) as? Toolbar
        if (toolbar != null) toolbar.title = title
        else (activity as? AppCompatActivity)?.supportActionBar?.title = title
    }

    fun showLoading() {
        val context = context ?: return
        val dialog = loadingDialog ?: createLoadingDialog(context).also { loadingDialog = it }
        if (!dialog.isShowing) dialog.show()
    }

    fun hideLoading() {
        loadingDialog?.takeIf { it.isShowing }?.dismiss()
    }

    fun showMessage(message: String?) {
        val context = context ?: return
        if (!message.isNullOrEmpty()) Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }

    fun isInternetAvailable(): Boolean = isOnline(requireContext())

    fun showNoInternetDialog() {
        val context = context ?: return
        AlertDialog.Builder(context)
            .setMessage(R.string.no_internet)
            .setPositiveButton(R.string.ok, null)
            .show()
    }

    /** The label of a date position, or the range itself for a custom one (position 0). */
    fun getHeaderText(datePosition: Int, from: Calendar, to: Calendar): String =
        headerText(requireContext(), datePosition, from, to)

    fun logEvent(event: String, value: String) {
        Tracker.logEvent("$event: $value")
    }

    /** Offers scheduling only for the screens the login allows it for (scheduleScreenList). */
    fun configureMenu(menu: Menu, formId: String) {
        menu.findItem(R.id.menu_schedule)?.isVisible = session.scheduleScreenList?.contains(formId) == true
    }

    /**
     * Opens the report schedules of the screen; the report type (summary or detail, the detail
     * being detailScreenId) is offered only when there is a detail screen and not isSchedule.
     */
    fun openSchedule(screenId: String, detailScreenId: String = "", isSchedule: Boolean = false) {
        startActivity(
            Intent(requireContext(), ScheduleReportDetailActivity::class.java)
                .putExtra("screenId", screenId)
                .putExtra("detailScreenId", detailScreenId)
                .putExtra("isHideReportType", isSchedule || detailScreenId.isEmpty())
        )
    }

    // Names callers use (aliases of the members above).
    open fun getReportTag(): String = javaClass.simpleName
    open fun initView(rootView: View, savedInstanceState: Bundle?) {}
    open fun populateUI(rootView: View, bundle: Bundle?) {}
    val calFrom: Calendar get() = fromCalendar
    val calTo: Calendar get() = toCalendar
    val prefs: AppPreferences get() = session
    val mobileApi: MobileApiService get() = apiService
    fun showToast(message: String?) = showMessage(message)
    fun showLoader() = showLoading()
    fun hideLoader() = hideLoading()
    fun hasInternet(): Boolean = isInternetAvailable()
    fun isConnected(): Boolean = isInternetAvailable()
    fun showNoNetwork() = showNoInternetDialog()
    fun trackEvent(event: String, value: String) = logEvent(event, value)
    val appPreferences: AppPreferences get() = session
    fun showErrorMessage() = showMessage(getString(R.string.oops_something_wrong_server))
    fun hideKeyboard() = app.utils.AppUtils.hideKeyboard(context, view)
}
