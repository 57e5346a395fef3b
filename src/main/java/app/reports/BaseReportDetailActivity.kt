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
import app.errors.ErrorHandler
import app.utils.ViewUtils
import com.welratec.trakzeelocal.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import welratec.trakzee.models.Header
import java.util.ArrayList
import java.util.Calendar

abstract class BaseReportDetailActivity<T : TableRowProvider> :
    BaseActivity<ActivityBaseReportDetailBinding>(ActivityBaseReportDetailBinding::inflate),
    ReportAdapterHost<T> {

    lateinit var viewModel: BaseReportViewModel
    var tableAdapter: ReportTableAdapter<T>? = null
        private set
    var chartAdapter: BaseRecyclerAdapter<T, *>? = null
        private set
    var reportType: Int = 0
    var datePosition = 1
    var action = "Open"
    var reportTitle = ""
    var headerTitle = ""
    var selectedName = ""
    var selectedId = ""
    var chartDetailVisible = false
    var selection = ReportViewMode()
    private var headers: List<Header> = ArrayList()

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
                    loadData()
                }
            }
        }

    abstract override fun getReportName(): String

    /** Reads the screen's intent extras; runs first in onCreate. */
    open fun readIntentExtras() {}

    /** Lets the screen adjust its export menu. */
    open fun configureMenu(menu: Menu) {}

    open fun getScreenName(): String = javaClass.simpleName

    private fun populateReport(response: ArrayList<Header>) {
        headers = response.filter { it.showable }.sortedBy { it.index }
        tableAdapter = createTableAdapter(
            binding.panelTableView.fixTableLayout,
            buildTitleItems(headers),
            ArrayList(),
            getCornerText()
        )
        loadData()
        setupToolbar(getScreenTitle())
        ViewUtils.setVisible(binding.panelChartDetail, chartDetailVisible)

        binding.tvTableViewDateFilterTitle.text =
            getHeaderText(datePosition, fromCalendar, toCalendar)
        binding.tvCardViewDateFilterTitle.text =
            getHeaderText(datePosition, fromCalendar, toCalendar)
        setSubtitle(getHeaderText(datePosition, fromCalendar, toCalendar))

        tableAdapter?.setOnItemClickListener { _, it -> onItemClick(it) }
        chartAdapter?.setItemClickListener { _, it -> onItemClick(it) }
    }

    private fun observeViewModel() {
        viewModel.headers.observe(this) { state ->
            hideLoading()
            when (state) {
                is Resource.Success -> {
                    populateReport(state.data as ArrayList<Header>)
                }

                is Resource.Error -> ErrorHandler.handle(state, this)
            }
        }
    }

    private fun onSelectionChanged(sel: ReportViewMode?) {
        sel?.let { selection = it }
        updateVisibility()
    }

    private fun updateVisibility() {
        val isEmpty = selection.viewMode == 0
        ViewUtils.setVisible(binding.panelCardView.root, !isEmpty)
        ViewUtils.setVisible(binding.panelTableView.root, isEmpty)
        ViewUtils.setVisible(binding.panelTableViewDateFilter, false)
        ViewUtils.setVisible(binding.panelCardViewDateFilter, false)
    }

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

    fun setSelectedPage(page: Int) {
        selection.viewMode = page
        updateVisibility()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        readIntentExtras()
        setupToolbar(getScreenTitle())
        viewModel = ViewModelProvider(this)[BaseReportViewModel::class.java]

        chartAdapter = createAdapter()
        binding.panelCardView.recyclerView.adapter = chartAdapter

        // Uses the stored headers when present, otherwise requests them from the server.
        CoroutineScope(Dispatchers.Main).launch {
            withContext(Dispatchers.IO) {
                val headerList = ReportDatabase.headerDao().getHeaders(getReportId().toInt())
                withContext(Dispatchers.Main) {
                    if (headerList.isNullOrEmpty()) {
                        viewModel.getCustomizedReportData(getReportId(), getReportKey())
                        showLoading()
                    } else {
                        viewModel.headers.value =
                            Resource.Success(headerList as ArrayList<Header>)
                    }
                }
            }
        }

        observeViewModel()
        selection.reportId = getReportId().toInt()
        ReportDatabase.viewModeDao().getViewMode(selection.reportId).observe(this) { sel -> onSelectionChanged(sel) }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        val inflater: MenuInflater = menuInflater
        inflater.inflate(R.menu.menu_export, menu)
        menu?.let { configureMenu(it) }

        return super.onCreateOptionsMenu(menu)
    }

    override fun onDestroy() {
        filter.unregister()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val subtitle = "${getReportName()} ${getString(R.string.from)} ${
            DateUtils.formatDate(
                "dd-MM-yyyy", fromCalendar.time
            )
        } ${getString(R.string.to)} ${DateUtils.formatDate("dd-MM-yyyy", toCalendar.time)}"
        when (item.itemId) {
            R.id.menu_pdf -> PdfExporter(this)
                .export(getScreenTitle(), getHeaderText(datePosition, fromCalendar, toCalendar), subtitle, buildTitleItems(headers), tableAdapter?.getAllData())

            R.id.menu_excel -> ExcelExporter(this)
                .export(getScreenTitle(), getHeaderText(datePosition, fromCalendar, toCalendar), subtitle, buildTitleItems(headers), tableAdapter?.getAllData())
        }
        return super.onOptionsItemSelected(item)
    }
}
