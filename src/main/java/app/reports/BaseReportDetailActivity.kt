/*
 * Serves as the base for report detail screens. On creation it loads the report's column headers
 * from the local database on the IO dispatcher, or asks the view model to fetch them when none are
 * stored. Either way the headers arrive through viewModel.reportData, whose observer filters and
 * sorts them, builds the table adapter and starts the data load. A stored ReportViewMode decides
 * whether the card panel or the table panel shows, and the date filter screen returns a new range
 * that triggers a reload. Most open members are alias chains in which each defaults to the next,
 * so a subclass can override any name in a chain.
 */
package app.reports

import android.app.Activity
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import app.utils.DateUtils
import app.dialogs.BaseActivity
import app.dialogs.BaseRecyclerAdapter
import app.export.ExcelExporter
import app.export.PdfExporter
import app.layout.binding.ActivityBaseReportDetailBinding
import app.map.Resource
import app.tablemodel.TableRowProvider
import app.settings.ReportViewMode
import app.table.ReportTableAdapter
import app.tableitem.TableTitleItem
import com.welratec.report.overview.FixTableLayout
import app.errors.ErrorHandler
import app.utils.ViewUtils
import com.welratec.trakzeelocal.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import welratec.trakzee.models.Header
import welratec.trakzee.roomdatabase.AppDatabase
import java.util.ArrayList
import java.util.Calendar

/**
 * T is the row type shared by the table adapter, the chart adapter and the click callbacks.
 */
abstract class BaseReportDetailActivity<T : TableRowProvider> :
    BaseActivity<ActivityBaseReportDetailBinding>(ActivityBaseReportDetailBinding::inflate),
    ReportAdapterHost<T> {

    /**
     * Assigned in onCreate after initViews and initListeners and before readIntentExtras, so only
     * readIntentExtras and later steps may touch it.
     */
    lateinit var viewModel: BaseReportViewModel
    /**
     * Stays null until the first headers arrive in populateReport, so an export before then passes
     * null rows.
     */
    var tableAdapter: ReportTableAdapter<T>? = null
        private set
    /**
     * The getter is renamed so its JVM name does not clash with the open getChartAdapter() method.
     */
    @get:JvmName("chartAdapterValue")
    var chartAdapter: BaseRecyclerAdapter<T, *>? = null
        private set
    /**
     * The explicit getReportType/setReportType functions below carry their own JvmNames so they do
     * not clash with this property's accessors.
     */
    var reportType: Int = 0
    /**
     * Defaults to 1 and is replaced by the filter result; getHeaderText turns it and the two
     * calendars into the range label.
     */
    var datePosition = 1
    /**
     * Reads "Open" until a filter result arrives, then "Filter" for every later load.
     */
    var action = "Open"
    @get:JvmName("reportTitleValue")
    var reportTitle = ""
    var headerTitle = ""
    var selectedName = ""
    var selectedId = ""
    var chartDetailVisible = false
    /**
     * Its count() chooses between the card panel and the table panel, and the stored record
     * replaces it through onSelectionChanged.
     */
    var selection = ReportViewMode()
    /**
     * Holds the filtered and sorted headers so the export menu can rebuild the same title items.
     */
    private var headers: List<Header> = ArrayList()
    /**
     * SupervisorJob keeps one failed child from cancelling the scope, and onDestroy cancels it,
     * which stops any pending header fetch.
     */
    private val reportScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /**
     * Registered at construction, because result launchers must be registered before the activity
     * is started.
     */
    private val filter =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) {
            if (it.resultCode == Activity.RESULT_OK) {
                it.data?.let { res ->
                    fromCalendar.timeInMillis = res.getLongExtra("from", Calendar.getInstance().timeInMillis)
                    toCalendar.timeInMillis = res.getLongExtra("to", Calendar.getInstance().timeInMillis)
                    datePosition = res.getIntExtra("datePosition", 1)
                    binding.tvTableViewDateFilterTitle.text =
                        getHeaderText(datePosition, fromCalendar, toCalendar)
                    binding.tvCardViewDateFilterTitle.text =
                        getHeaderText(datePosition, fromCalendar, toCalendar)
                    action = "Filter"
                    // Both labels are refreshed first, so the new range shows while the reload is
                    // running.
                    getApiDataFromServer()
                }
            }
        }

    /**
     * Used only as the first word of the export subtitle.
     */
    abstract fun getReportName(): String

    /** Reads the screen's intent extras and registers its observers; runs once the viewModel is set. */
    open fun readIntentExtras() = initData()

    /** Lets the screen adjust its export menu. */
    open fun configureMenu(menu: Menu) {}

    open fun getScreenName(): String = javaClass.simpleName

    /** The report's menu entry (screen id) that the login's screen list must hold for playback. */
    open fun getReportMenuId(): String = ""

    fun isPlaybackMenuEntry(): Boolean = session.screenInfo.orEmpty().contains(getReportMenuId())

    fun showPermissionAlert() = showMessage(getString(R.string.access_denied_message))

    // Names the report screens use (aliases of the members above and of the ReportAdapterHost ones).
    fun getApiDataFromServer() = loadData()
    /**
     * Its result becomes the table's corner cell text through the getCornerText chain.
     */
    open fun rowProvider(): String = getCornerText()
    open fun setupAdapters() {}
    open fun getTitleText(): String = getScreenTitle()
    open fun initViews() {}
    open fun initListeners() {}
    open fun createChartAdapter(): BaseRecyclerAdapter<T, *>? = createAdapter()
    /**
     * Looks up the database instance on every access instead of caching it.
     */
    private val appSession get() = AppDatabase.getInstance(this)
    open fun getReportParams(): String = getReportKey()
    open fun loadReport() = showLoading()
    open fun getScreenId(): String = getReportId()
    open fun exportName(): String = getScreenTitle()
    /**
     * The export's date line matches the on-screen range label.
     */
    open fun exportDate(): String = getHeaderText(datePosition, fromCalendar, toCalendar)

    // The other names detail screens override; each defaults to the next, ending in the plain value.
    open fun initData() = onCreate()
    /**
     * This no-argument overload ends the initData chain and is separate from the lifecycle
     * onCreate(Bundle).
     */
    open fun onCreate() {}
    /**
     * Runs loadData, then loadReportData, onCreateApiCall and fetchData, which does nothing;
     * overriding any link ends the chain there.
     */
    override fun loadData() = loadReportData()
    open fun loadReportData() = onCreateApiCall()
    open fun onCreateApiCall() = fetchData()
    open fun fetchData() {}
    /**
     * The chain ends in an empty string, but onCreate calls toInt() on it, so a subclass must
     * return a numeric id from some link.
     */
    override fun getReportId(): String = getTableHeaderId()
    open fun getTableHeaderId(): String = ""
    override fun getReportKey(): String = getChartPermission()
    open fun getChartPermission(): String = ""
    /**
     * Resolves through getSummaryTitle, getTableTitle and getReportTitle, which ends in an empty
     * string.
     */
    override fun getScreenTitle(): String = getSummaryTitle()
    open fun getSummaryTitle(): String = getTableTitle()
    open fun getTableTitle(): String = getReportTitle()
    open fun getReportTitle(): String = ""
    /**
     * Resolves through four more names down to getFirstColumnTitle, which ends in an empty string.
     */
    override fun getCornerText(): String = getCornerTitle()
    open fun getCornerTitle(): String = getTableTitleLabel()
    open fun getTableTitleLabel(): String = getMasterTitle()
    open fun getMasterTitle(): String = getFirstColumnTitle()
    open fun getFirstColumnTitle(): String = ""
    /**
     * With no override the chain returns an empty list, giving a table with no column titles.
     */
    override fun buildTitleItems(headers: List<Header>): ArrayList<TableTitleItem> = getTableTitleItems(headers)
    open fun getTableTitleItems(headers: List<Header>): ArrayList<TableTitleItem> = getTitleItems(headers)
    open fun getTitleItems(headers: List<Header>): ArrayList<TableTitleItem> = getTableItems(headers)
    open fun getTableItems(headers: List<Header>): ArrayList<TableTitleItem> = ArrayList()
    /**
     * Ends in a plain ReportTableAdapter built from the same four arguments.
     */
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
    ): ReportTableAdapter<T> = getTableAdapter(fixTableLayout, titleItems, bottomTextItems, cornerText)
    open fun getTableAdapter(
        fixTableLayout: FixTableLayout,
        titleItems: ArrayList<TableTitleItem>,
        bottomTextItems: ArrayList<TableTitleItem>,
        cornerText: String
    ): ReportTableAdapter<T> = ReportTableAdapter(fixTableLayout, titleItems, bottomTextItems, cornerText)
    /**
     * Ends in null, and in that case the card panel's RecyclerView gets no adapter.
     */
    override fun createAdapter(): BaseRecyclerAdapter<T, *>? = getChartAdapter()
    open fun getChartAdapter(): BaseRecyclerAdapter<T, *>? = createHelper()
    open fun createHelper(): BaseRecyclerAdapter<T, *>? = null
    /**
     * Rows tapped in either adapter arrive here and end in onChartItemClicked.
     */
    override fun onItemClick(item: T) = onChartItemClicked(item)
    open fun onChartItemClicked(data: T) {}
    open fun getToolbarTitle(): String = ""
    /**
     * Continues through getSubtitle and getSubtitleText, which ends in an empty string;
     * populateReport then shows the date range instead.
     */
    open fun getToolbarSubtitle(): String = getSubtitle()
    open fun getSubtitle(): String = getSubtitleText()
    /** The action bar's subtitle; the report's date range when empty. */
    open fun getSubTitle(): String = getToolbarSubtitle()
    open fun getSubtitleText(): String = ""
    open fun getTabName(): String = ""
    open fun getSectionName(): String = ""
    open fun getScreenType(): String = ""
    open fun getDetailTitle(): String = ""
    open fun getEventListenerName(): String = ""
    open fun getPermissionKey(): String = ""
    open fun getSummaryReportId(): String = ""
    open fun getParentReportId(): String = ""
    open fun getReportCategoryId(): String = ""
    /**
     * All six aliases return the same two Calendar objects, so mutating one also changes the
     * others and the range label.
     */
    val calendarFrom: Calendar get() = fromCalendar
    val calendarTo: Calendar get() = toCalendar
    val fromDate: Calendar get() = fromCalendar
    val toDate: Calendar get() = toCalendar
    val requestFromDate: Calendar get() = fromCalendar
    val requestToDate: Calendar get() = toCalendar
    val sessionHelper get() = session
    val isConnected: Boolean get() = isInternetAvailable()
    fun canOpenMap(): Boolean = isInternetAvailable()
    fun showMapUnavailable() = showNoInternetDialog()
    fun handleLoading() = hideLoading()
    fun resetState() = showLoading()
    @JvmName("chartDetailVisibleTo") fun setChartDetailVisible(visible: Boolean) {
        chartDetailVisible = visible
    }
    @JvmName("reportTypeOf") fun getReportType(): Int = reportType
    @JvmName("reportTypeTo") fun setReportType(type: Int) {
        reportType = type
    }

    /**
     * Runs on every successful header emission and rebuilds the table adapter each time. For
     * example, showable headers with index 3 and 1 plus a hidden one with index 2 give the columns
     * [1, 3].
     */
    private fun populateReport(response: ArrayList<Header>) {
        headers = response.filter { it.showable }.sortedBy { it.index }
        tableAdapter = createTableAdapter(
            binding.panelTableView.fixTableLayout,
            buildTitleItems(headers),
            ArrayList(),
            rowProvider()
        )
        setupAdapters()
        // The data request comes after the table adapter exists and after setupAdapters has run.
        getApiDataFromServer()
        setupToolbar(getTitleText())
        ViewUtils.setVisible(binding.panelChartDetail, chartDetailVisible)

        binding.tvTableViewDateFilterTitle.text =
            getHeaderText(datePosition, fromCalendar, toCalendar)
        binding.tvCardViewDateFilterTitle.text =
            getHeaderText(datePosition, fromCalendar, toCalendar)
        // An empty subtitle from the chain is replaced by the same range label the two filter
        // titles show.
        setSubtitle(getSubTitle().ifEmpty { getHeaderText(datePosition, fromCalendar, toCalendar) })

        // Listeners are set after setupAdapters, so they go on whichever adapters are current at
        // that point.
        tableAdapter?.setItemClickListener { _, it -> onItemClick(it) }
        chartAdapter?.setItemClickListener { _, it -> onItemClick(it) }
    }

    private fun observeViewModel() {
        // Progress is hidden for every state. Success builds the report, Error goes to
        // ErrorHandler, and any other state changes nothing else.
        viewModel.reportData.observe(this) { state ->
            hideProgress()
            when (state) {
                is Resource.Success -> {
                    // The cast requires the Success payload to be an ArrayList of Header, or it
                    // throws ClassCastException.
                    populateReport(state.data as ArrayList<Header>)
                }

                is Resource.Error -> ErrorHandler.handle(state, this)
                else -> {}
            }
        }
    }

    private fun onSelectionChanged(sel: ReportViewMode?) {
        // A null record keeps the current selection but still refreshes the panels.
        sel?.let { selection = it }
        updateVisibility()
    }

    private fun updateVisibility() {
        // An empty selection shows the table panel. Otherwise the card panel shows, and both date
        // filter bars are hidden either way.
        val isEmpty = selection.count() == 0
        ViewUtils.setVisible(binding.panelCardView.root, !isEmpty)
        ViewUtils.setVisible(binding.panelTableView.root, isEmpty)
        ViewUtils.setVisible(binding.panelTableViewDateFilter, false)
        ViewUtils.setVisible(binding.panelCardViewDateFilter, false)
    }

    /**
     * Labels and values are matched by position. Any exception from the chart is printed and the
     * chart keeps its earlier state.
     */
    fun drawChart(alChartLabel: ArrayList<String>, alChartData: ArrayList<Float>) {
        try {
            binding.barChartTravelDetail.legend.setWordWrapEnabled(true)
            binding.barChartTravelDetail.setFormatterArray(alChartLabel.toTypedArray())
            binding.barChartTravelDetail.setChartData(
                alChartData,
                ContextCompat.getColor(this, R.color.report_count_color),
                setXAxis = true,
                setYAxis = true
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Changes only the in-memory selection and then re-evaluates which panel shows.
     */
    fun setSelectedPage(page: Int) {
        selection.setPage(page)
        updateVisibility()
    }

    /**
     * The order matters: views and listeners are set up before the view model exists, extras are
     * read after it, and the chart adapter is attached before any headers load.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initViews()
        initListeners()
        viewModel = ViewModelProvider(this)[BaseReportViewModel::class.java]
        readIntentExtras()
        setupToolbar(getTitleText())

        chartAdapter = createChartAdapter()
        binding.panelCardView.recyclerView.adapter = chartAdapter

        // Uses the stored headers when present, otherwise requests them from the server.
        reportScope.launch {
            withContext(Dispatchers.IO) {
                // Parses the report id on the IO thread, so a non-numeric id throws inside the
                // coroutine.
                val headerList = appSession.reportRepository.fetch(getReportId().toInt())
                withContext(Dispatchers.Main) {
                    // Null or empty stored headers start a server request, and loadReport shows
                    // the loading state until the observer receives data.
                    if (headerList.isNullOrEmpty()) {
                        viewModel.getCustomizedReportData(getReportId(), getReportParams())
                        loadReport()
                    } else {
                        // The value is set on the main thread. Because LiveData delivers its
                        // latest value once an observer is active, it does not matter that
                        // observeViewModel is registered after this launch.
                        viewModel.reportData.value =
                            Resource.Success(headerList as ArrayList<Header>)
                    }
                }
            }
        }

        observeViewModel()
        // The screen id must be numeric; it keys the selection record looked up in the next line.
        selection.setScreenId(getScreenId().toInt())
        appSession.selectionStore.get(selection.id()).observe(this) { sel -> onSelectionChanged(sel) }
    }

    /**
     * Inflates the PDF/Excel menu first, so configureMenu can change its items.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        val inflater: MenuInflater = menuInflater
        inflater.inflate(R.menu.menu_export, menu)
        menu?.let { configureMenu(it) }

        return super.onCreateOptionsMenu(menu)
    }

    override fun onDestroy() {
        filter.unregister()
        reportScope.cancel()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Builds "<report name> <from> dd-MM-yyyy <to> dd-MM-yyyy" from the current calendars.
        val subtitle = "${getReportName()} ${getString(R.string.from)} ${
            DateUtils.format(
                "dd-MM-yyyy", fromCalendar.time
            )
        } ${getString(R.string.to)} ${DateUtils.format("dd-MM-yyyy", toCalendar.time)}"
        when (item.itemId) {
            // Both exporters get the same name, date line, subtitle, title items and the table's
            // visible rows.
            R.id.menu_pdf -> PdfExporter(this)
                .export(exportName(), exportDate(), subtitle, buildTitleItems(headers), tableAdapter?.visibleItems())

            R.id.menu_excel -> ExcelExporter(this)
                .export(exportName(), exportDate(), subtitle, buildTitleItems(headers), tableAdapter?.visibleItems())
        }
        return super.onOptionsItemSelected(item)
    }
}
