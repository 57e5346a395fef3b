/*
 * Shows one report screen and is the base for report fragments with either a fixed table or an
 * optional card list. On view setup it loads the column headers from the local database, or from
 * the server when none are stored. The headers then build the table adapter and, when the screen
 * asks for it, start a vehicle fetch; only after that does the first data load run. The view mode
 * comes from a stored row and switches the table or card panels. The search field, date picker
 * result and swipe refresh then reload or filter whichever list is showing.
 */
package app.reports

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.SearchView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import app.dialogs.BaseFragment
import app.dialogs.BaseRecyclerAdapter
import app.export.ExcelExporter
import app.export.PdfExporter
import app.base.BaseFilterDialog
import app.layout.binding.FragmentBaseReportBinding
import app.map.Resource
import androidx.activity.result.contract.ActivityResultContracts
import app.settings.ReportViewMode
import app.tablemodel.TableRowProvider
import app.table.ReportTableAdapter
import app.errors.ErrorHandler
import app.ui.show
import app.utils.AppUtils
import app.utils.DateUtils
import app.utils.AppPreferences
import app.vehicle.VehicleFilterItem
import app.tableitem.TableTitleItem
import com.welratec.report.overview.FixTableLayout
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import welratec.trakzee.extra.VTSApplication
import welratec.trakzee.models.Header
import welratec.trakzee.models.VehicleItem
import welratec.trakzee.widget.MySearchView
import welratec.trakzee.widget.filter.datefilter.ReportDateDialogFilter
import com.welratec.trakzeelocal.R
import java.util.ArrayList
import java.util.Calendar
import java.util.Comparator

/**
 * T is the row type shared by the table adapter, the card adapter, the exporters and the item
 * click callbacks.
 */
abstract class BaseReportFragment<T : TableRowProvider> :
    BaseFragment<FragmentBaseReportBinding>(FragmentBaseReportBinding::inflate),
    ReportAdapterHost<T> {
    lateinit var viewModel: BaseReportViewModel
    var filterItem: MenuItem? = null
        private set
    private var searchView: MySearchView? = null
    /**
     * Mirrors selection.viewMode each time updateVisibility runs: 0 means table, any other value
     * means cards.
     */
    var currentViewMode = 0
        private set
    private var lastRefreshTime = 0L
    /**
     * Starts as "Open" and becomes "Filter" once a date range comes back from the date picker,
     * before the reload.
     */
    var mode = "Open"
    var filterDialog: BaseFilterDialog? = null
    private var loadVehicles = false
    /**
     * Stays null until populateHeaders builds it, so menu actions that read it can see null before
     * headers arrive.
     */
    var adapter: ReportTableAdapter<T>? = null
        private set
    var secondaryAdapter: BaseRecyclerAdapter<T, *>? = null
        private set
    /**
     * Holds the stored view-mode row for this report; its reportId is set in populateUI before the
     * database is queried.
     */
    private var selection = ReportViewMode()
    private var headers: List<Header> = ArrayList()
    var scheduleEnabled = false
    var dateFilterVisible = true
    var refreshEnabled = false
    var datePosition = 1
    /**
     * Steps run in order: title and date label, view model, card adapter, then the observers that
     * drive headers, vehicles and view mode.
     */
    override fun populateUI(rootView: View, bundle: Bundle?) {
        initToolbar(toolbarTitle)
        binding.tvCardViewDateFilterTitle.text =
            getHeaderText(datePosition, calFrom, calTo)
        viewModel = ViewModelProvider(this)[BaseReportViewModel::class.java]
        // Read once here; populateHeaders checks it to decide whether vehicles must be fetched
        // before the first load.
        loadVehicles = shouldLoadOnStart()
        secondaryAdapter = createAdapter()
        binding.panelCardView.recyclerView.adapter = secondaryAdapter
        binding.panelCardViewDateFilter.setOnClickListener {
            openDateFilter()
        }

        // Use the locally stored headers when present, otherwise request them from the server
        viewLifecycleOwner.lifecycleScope.launch {
            // The DAO read runs on the IO dispatcher; the result is then posted on Main, because a
            // LiveData value may only be set on the main thread.
            withContext(Dispatchers.IO) {
                val headers = getDatabase().headerDao().getHeaders(getReportId().toInt())
                withContext(Dispatchers.Main) {
                    if (!headers.isNullOrEmpty()) {
                        // Stored headers go into the same LiveData the server response uses, so
                        // the observer below handles both sources the same way.
                        viewModel.getHeaderResponse().value = Resource.Success(headers as ArrayList<Header>)
                    } else {
                        viewModel.fetchHeaders(getReportId(), getReportKey())
                        // The spinner shown here is hidden by the header observer when the
                        // response arrives.
                        showLoading()
                    }
                }
            }
        }

        viewModel.getHeaderResponse().observe(viewLifecycleOwner) { list ->
            hideLoading()
            if (list is Resource.Success) {
                populateHeaders(list.data as ArrayList<Header>)
            } else if (list is Resource.Error) {
                ErrorHandler.handleError(list, requireActivity())
            }
        }

        // The list is turned into filter items and cached before the first data load; an Error
        // response still falls through to loadReportData.
        viewModel.getVehicleResponse().observe(viewLifecycleOwner) { response: Resource<*> ->
            hideLoading()
            // A dialog is built before the response is checked, so the screen has one even when
            // the fetch failed.
            filterDialog = createDialog()
            if (response is Resource.Success) {
                val list = ArrayList<VehicleFilterItem>()
                for (item in response.data as ArrayList<VehicleItem>) {
                    list.add(
                        VehicleFilterItem(
                            item.vehicleNo,
                            item.vehicleId,
                            item.companyId,
                            item.branchId,
                            item.vehicleStatus,
                        ),
                    )
                }
                // Cached per report id in the application object, so populateHeaders skips the
                // fetch when the screen is opened again.
                VTSApplication.getInstance().getVehicleFilterMap()[getReportId().toInt()] = list
                // Built a second time now that the map entry is stored, so createDialog runs with
                // the vehicle list already in place.
                filterDialog = createDialog()
            } else if (response is Resource.Error) {
                ErrorHandler.handleError(response, requireActivity())
            } else {
                // Any other state, such as loading, ends here without starting a data load.
                return@observe
            }
            loadReportData()
        }

        selection.reportId = getReportId().toInt()
        getDatabase()
            .viewModeDao()
            .getViewMode(selection.reportId)
            .observe(viewLifecycleOwner) {
                if (it != null) {
                    this.selection = it
                }
                // With no stored row, the default ReportViewMode keeps the reportId set above and
                // takes its mode from the preferences.
                if (it == null) this.selection.viewMode = getAppPreferences().getDefaultViewMode()
                // This observer is the only caller of updateVisibility, so panels change only when
                // the stored view mode emits.
                updateVisibility()
            }

        viewModel.getSaveViewModeResponse().observe(viewLifecycleOwner) { response ->
            if (response is Resource.Error) {
                ErrorHandler.handleError(response, requireActivity())
            }
        }
    }

    open fun shouldLoadOnStart(): Boolean = false

    /**
     * The first load, once headers (and vehicles) are in: requests the data at once. A screen that
     * waits for a filter first, or observes its data, overrides this.
     */
    open fun loadReportData() = onFirstVisible()

    /** The id of the report's detail screen, offered when scheduling the report. */
    open fun getDetailReportId(): String = filterReportId

    // Names the report screens use (aliases of the members above and of the ReportAdapterHost ones).
    override fun initView(rootView: View, savedInstanceState: Bundle?) = populateUI(rootView, savedInstanceState)
    /**
     * Follows loadData to refreshData and then getReport, which does nothing unless a subclass
     * overrides one of them.
     */
    fun getApiDataFromServer() = loadData()
    open fun getReportName(): String = getReportTitle()
    open fun getReportTitle(): String = reportTitle()
    open val toolbarTitle: String get() = toolbarTitle()
    open fun getTableOptions(): String = getCornerText()
    open fun getReportType(): String = getDetailReportId()
    fun getTableTitles(headers: List<Header>): ArrayList<TableTitleItem> = buildTitleItems(headers)
    fun initToolbar(title: String) = setToolbarTitle(title)
    /**
     * The JvmName annotations here and below give these functions different JVM names from the
     * getters and setters Kotlin generates for the properties of the same name, so the signatures
     * do not clash.
     */
    @JvmName("databaseOf") fun getDatabase() = database
    @JvmName("appPreferencesOf") fun getAppPreferences() = session
    fun prepareReportMenu(menu: Menu, reportId: String) = configureMenu(menu, reportId)
    fun openScheduleReport(screenId: String, detailScreenId: String, isSchedule: Boolean) =
        openSchedule(screenId, detailScreenId, isSchedule)
    fun resetSearch() = searchView?.setQuery("", false)
    val headerAdapter get() = adapter
    val tableAdapter get() = adapter
    val chartAdapter get() = secondaryAdapter
    @JvmName("refreshEnabledTo") fun setRefreshEnabled(enabled: Boolean) {
        refreshEnabled = enabled
    }
    var isDateFilterVisible: Boolean
        get() = dateFilterVisible
        @JvmName("dateFilterVisibleTo") set(value) {
            dateFilterVisible = value
        }
    fun hideProgress() = hideLoading()
    fun setRefresh() = showLoading()
    fun loadReport() = showLoading()
    fun analyticEventLogger(event: String, value: String) = logEvent(event, value)
    fun savePresetIfNeeded(event: String, value: String) = logEvent(event, value)
    fun applyReportFilter(event: String, value: String) = logEvent(event, value)
    /**
     * Each read creates a new SearchBar over the same preferences, so searchBar and
     * sharedViewModel give the same query.
     */
    val searchBar get() = SearchBar(session)
    val sharedViewModel get() = SearchBar(session)
    val preferenceManager get() = session
    fun getFromDate(): Calendar = fromCalendar
    fun getToDate(): Calendar = toCalendar
    @JvmName("datePositionOf") fun getDatePosition(): Int = datePosition
    @JvmName("modeOf") fun getMode(): String = mode
    @JvmName("modeTo") fun setMode(value: String) {
        mode = value
    }

    // The other names report screens override; each defaults to the next, ending in the plain value.
    override fun getReportId(): String = getFormId()
    open fun getFormId(): String = menuId()
    open fun menuId(): String = ""
    override fun getReportKey(): String = analyticsScreenName()
    open fun analyticsScreenName(): String = ""
    open val filterReportId: String get() = getModuleId()
    open fun getModuleId(): String = getSummaryId()
    open fun getSummaryId(): String = secondaryMenuId()
    open fun secondaryMenuId(): String = summaryReportId
    open val summaryReportId: String get() = ""
    open fun reportTitle(): String = headerTitle
    open val headerTitle: String get() = subtitle
    open val subtitle: String get() = ""
    open fun toolbarTitle(): String = getTitle()
    /**
     * Falls back to subtitle when getScreenTitle returns an empty string.
     */
    open fun getTitle(): String = getScreenTitle().ifEmpty { subtitle }
    open fun screenType(): String = getCategoryName()
    open fun getCategoryName(): String = getTabName()
    open fun getTabName(): String = getSectionName()
    open fun getSectionName(): String = getTabTitle()
    open fun getTabTitle(): String = ""
    override fun getCornerText(): String = masterLabel
    open val masterLabel: String get() = getMenuTitle()
    open fun getMenuTitle(): String = getMasterObjectLabel()
    open fun getMasterObjectLabel(): String = firstColumnTitle()
    open fun firstColumnTitle(): String = firstColumnTitle
    open val firstColumnTitle: String get() = getObjectTypeLabel()
    open fun getObjectTypeLabel(): String = filterTitle
    open val filterTitle: String get() = ""
    override fun buildTitleItems(headers: List<Header>): ArrayList<TableTitleItem> = getTitleItems(headers)
    open fun getTitleItems(headers: List<Header>): ArrayList<TableTitleItem> = createTitleItems(headers)
    open fun createTitleItems(headers: List<Header>): ArrayList<TableTitleItem> = ArrayList()
    override fun createTableAdapter(
        fixTableLayout: FixTableLayout,
        titleItems: ArrayList<TableTitleItem>,
        bottomTextItems: ArrayList<TableTitleItem>,
        cornerText: String
    ): ReportTableAdapter<T> = createTable(fixTableLayout, titleItems, bottomTextItems, cornerText)
    open fun createTable(
        fixTableLayout: FixTableLayout,
        titleItems: ArrayList<TableTitleItem>,
        bottomTextItems: ArrayList<TableTitleItem>,
        cornerText: String
    ): ReportTableAdapter<T> = createSummaryTable(fixTableLayout, titleItems, bottomTextItems, cornerText)
    open fun createSummaryTable(
        fixTableLayout: FixTableLayout,
        titleItems: ArrayList<TableTitleItem>,
        bottomTextItems: ArrayList<TableTitleItem>,
        cornerText: String
    ): ReportTableAdapter<T> = ReportTableAdapter(fixTableLayout, titleItems, bottomTextItems, cornerText)
    override fun createAdapter(): BaseRecyclerAdapter<T, *>? = createReportBuilder()
    open fun createReportBuilder(): BaseRecyclerAdapter<T, *>? = createExporter()
    open fun createExporter(): BaseRecyclerAdapter<T, *>? = createListAdapter()
    open fun createListAdapter(): BaseRecyclerAdapter<T, *>? = createHeaderAdapter()
    open fun createHeaderAdapter(): BaseRecyclerAdapter<T, *>? = null
    override fun onItemClick(item: T) = openDetail(item)
    open fun openDetail(item: T) = onItemClicked(item)
    open fun onItemClicked(item: T) {}
    override fun loadData() = refreshData()
    open fun refreshData() = getReport()
    open fun getReport() {}
    /**
     * By default the whole chain runs loadReportData, onFirstVisible, onViewReady, onReadyToLoad,
     * initData, readArguments, loadData, refreshData and getReport, which is empty. So the first
     * load does nothing until a subclass overrides one link.
     */
    open fun onFirstVisible() = onViewReady()
    open fun onViewReady() = onReadyToLoad()
    open fun onReadyToLoad() = initData()
    open fun initData() = readArguments()
    open fun readArguments() = loadData()

    abstract fun createDialog(): BaseFilterDialog?

    private fun openDateFilter() {
        // The current range travels as epoch millis along with the preset position; the result
        // comes back through dateFilterLauncher.
        dateFilterLauncher.launch(
            Intent(requireActivity(), ReportDateDialogFilter::class.java)
                .putExtra("from", calFrom.time.time)
                .putExtra("to", calTo.time.time)
                .putExtra("datePosition", datePosition),
        )
    }

    // View mode 0 shows the table, any other value shows the cards (a report without cards keeps its table)
    private fun updateVisibility() {
        // A report with no card adapter always shows its table, even when the stored mode asks for
        // cards.
        val isTable = selection.viewMode == 0 || secondaryAdapter == null
        currentViewMode = selection.viewMode
        binding.panelCardView.root.show(!isTable)
        binding.panelCardViewDateFilter.show(!isTable)
        binding.panelTableView.root.show(
            isTable,
        )
        // Runs last, so the date panel is finally shown or hidden by dateFilterVisible, not by the
        // mode check just above.
        updateDateFilterVisibility()
    }

    fun updateDateFilterVisibility() {
        binding.panelCardViewDateFilter.show(dateFilterVisible)
    }

    override fun onCreateOptionsMenu(
        menu: Menu,
        inflater: MenuInflater,
    ) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.menu_base_report, menu)
        filterItem = menu.findItem(R.id.menu_filter)
        menu.findItem(R.id.menu_view_as).isVisible = getAppPreferences().isViewAsEnabled()
        // The same view gets a query listener that filters the table or the cards, matching the
        // rule in updateVisibility.
        searchView = menu.findItem(R.id.menu_search)?.actionView as MySearchView
        searchView?.setAdapter(adapter)
        searchView?.setOnQueryTextListener(queryTextListener)
        // Report-specific menu changes run after the base menu is inflated, so they can change its
        // items.
        prepareReportMenu(menu, getReportId())
    }

    override fun onDestroy() {
        // Ends the launcher's registration when the fragment is destroyed.
        dateFilterLauncher.unregister()
        super.onDestroy()
    }

    @Suppress("DEPRECATION")
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Builds the period line shared by both exports: the duration, from and to labels from
        // resources with both dates in dd-MM-yyyy form.
        val persistedFrom =
            "${requireActivity().getString(R.string.duration)}: ${requireActivity().getString(
                R.string.from,
            )} ${DateUtils.formatDate("dd-MM-yyyy", calFrom.time)} " +
                    requireActivity().getString(R.string.to) + " ${DateUtils.formatDate(
                        "dd-MM-yyyy",
                        calTo.time,
                    )}"
        when (item.itemId) {
            // Both exporters get the title, the period line, the name, titles built from the
            // filtered headers and the table rows; the rows are null if no table adapter exists
            // yet.
            R.id.menu_excel -> ExcelExporter<T>(requireActivity())
                .export(getReportTitle(),
                    persistedFrom,
                    getReportName(),
                    getTableTitles(headers),
                    adapter?.getRows())

            R.id.menu_pdf -> PdfExporter<T>(requireActivity())
                .export(getReportTitle(),
                    persistedFrom,
                    getReportName(),
                    getTableTitles(headers),
                    adapter?.getRows())

            R.id.menu_filter -> {
                AppUtils.hideKeyboard(requireActivity(), binding.root)
                filterDialog?.show()
            }

            // Acts only when the mode changes. The menu is redrawn and the row is saved; the
            // panels switch when the stored view mode observer runs.
            R.id.menu_table -> if (selection.viewMode != 0) {
                selection.viewMode = 0
                requireActivity().invalidateOptionsMenu()
                viewModel.saveViewMode(selection)
            }

            R.id.menu_card -> if (1 != selection.viewMode) {
                selection.viewMode = 1
                requireActivity().invalidateOptionsMenu()
                viewModel.saveViewMode(selection)
            }

            R.id.menu_schedule -> {
                openScheduleReport(getReportId(), getReportType(), scheduleEnabled)
                logEvent("report_schedule", getReportName())
            }
        }
        // The base result is returned for every item, including the ones handled above.
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        // Swipe refresh is turned off in onPause and turned back on here only when refreshEnabled
        // is set.
        binding.swipeRefreshLayout.isEnabled = refreshEnabled
    }

    override fun onPause() {
        super.onPause()
        binding.swipeRefreshLayout.isEnabled = false
    }

    private fun setupRefresh() {
        binding.swipeRefreshLayout.isEnabled = refreshEnabled
        binding.swipeRefreshLayout.setOnRefreshListener {
            // Ignore refreshes within 10 seconds of the previous one
            if (System.currentTimeMillis() - lastRefreshTime > 10000) {
                getApiDataFromServer()
                lastRefreshTime = System.currentTimeMillis()
            }
            // The spinner is cleared even for a skipped refresh, so the gesture never leaves it
            // running.
            binding.swipeRefreshLayout.isRefreshing = false
        }
    }

    private fun populateHeaders(list: ArrayList<Header>) {
        // Hidden columns are dropped and the rest are sorted by index, so headers with indices 3,
        // 1, 2 become 1, 2, 3.
        headers = list.filter { it.showable }.sortedWith(HeaderComparator())
        adapter = createTableAdapter(binding.panelTableView.fixTableLayout, getTableTitles(headers), arrayListOf(), getTableOptions())
        // Vehicles are fetched only when the screen asked for them and none are cached for this
        // report. Otherwise the dialog is built and the first load starts at once.
        if (loadVehicles && VTSApplication.getInstance().getVehicleFilterMap()[getReportId().toInt()] == null) {
            viewModel.fetchVehicles(getReportId())
            showLoading()
        } else {
            filterDialog = createDialog()
            loadReportData()
        }
        // Runs each time headers are applied, resetting the refresh listener and its enabled
        // state.
        setupRefresh()
        adapter?.setOnItemClickListener { _, item ->
            onItemClick(item)
        }

        secondaryAdapter?.setOnItemClickListener { _, item ->
            onItemClick(item)
        }
    }

    /**
     * Registered in a property initializer, so registration happens while the fragment is
     * constructed; the Activity Result API requires it before the fragment is created.
     */
    private val dateFilterLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode != Activity.RESULT_OK) return@registerForActivityResult
            val data = result.data ?: return@registerForActivityResult
            // A missing extra falls back to the current time; a missing position falls back to 1.
            calFrom.timeInMillis = data.getLongExtra("from", Calendar.getInstance().timeInMillis)
            calTo.timeInMillis = data.getLongExtra("to", Calendar.getInstance().timeInMillis)
            datePosition = data.getIntExtra("datePosition", 1)
            requireActivity().invalidateOptionsMenu()
            binding.tvCardViewDateFilterTitle.text = getHeaderText(datePosition, calFrom, calTo)
            // Set before the reload, so screens reading getMode during the load see "Filter".
            mode = "Filter"
            getApiDataFromServer()
        }

    private val queryTextListener =
        object : SearchView.OnQueryTextListener {
            override fun onQueryTextChange(query: String): Boolean {
                // Uses the same test as updateVisibility, so the query filters whichever list is
                // on screen.
                if (selection.viewMode == 0 || secondaryAdapter == null) {
                    adapter?.filter?.filter(query)
                } else {
                    secondaryAdapter?.filter?.filter(query)
                }
                return true
            }

            // Submitting only closes the keyboard focus; filtering already happened as the text
            // changed.
            override fun onQueryTextSubmit(query: String): Boolean {
                searchView?.clearFocus()
                return true
            }
        }

    /**
     * Orders headers by their index; the elements are cast to Header, so it is used only on Header
     * lists.
     */
    private class HeaderComparator<T> : Comparator<T> {
        override fun compare(
            p1: T,
            p2: T,
        ): Int = compareValues((p1 as Header).index, (p2 as Header).index)
    }
}

/** The report search text (kept in the preferences) under the names some screens clear it by. */
class SearchBar(private val session: AppPreferences) {
    /**
     * Reads and writes go straight to the preferences, so the text lasts beyond this object.
     */
    var query: String
        get() = session.searchQuery
        set(value) {
            session.searchQuery = value
        }

    /**
     * Has the same effect as assigning query.
     */
    fun setSearchText(text: String) {
        session.searchQuery = text
    }
}
