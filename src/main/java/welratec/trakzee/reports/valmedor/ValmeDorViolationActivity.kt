/*
 * Lists the violations carried inside one driver rating summary in a sortable table and exports
 * them to Excel or PDF. init reads the summary and date range from the intent, builds the table
 * adapter with its sort rule and fills it after a short delay on the main thread. The export menu
 * builds a subject from the driver name and dates, then sends the adapter's current items to the
 * chosen exporter.
 */
package welratec.trakzee.reports.valmedor

import app.report.*
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Menu
import android.view.MenuItem
import app.dialogs.BaseActivity
import com.welratec.trakzeelocal.R
import app.layout.binding.ActivityMasterReportDetailWithToolbarBinding
import app.export.ExcelExporter
import app.export.PdfExporter
import app.table.ReportTableAdapter
import welratec.trakzee.models.ValmeDorSummaryItem.ValmeDorSummary
import app.utils.DateUtils

class ValmeDorViolationActivity : BaseActivity<ActivityMasterReportDetailWithToolbarBinding>(
    ActivityMasterReportDetailWithToolbarBinding::inflate
) {

    private lateinit var valmeDorSummary : ValmeDorSummary

    /**
     * Created in init; the sort listener, the delayed fill and both export actions all use this
     * one instance.
     */
    private lateinit var adapter: ReportTableAdapter<ValmeDorSummary.Violations>
    private var violations = arrayListOf<ValmeDorSummary.Violations>()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        init()
    }

    private fun init() {
        setupToolbar()

        this.intent?.let {
            // The cast is non-null, so a missing or mismatched "valmeDorSummary" extra throws
            // here. Menu handling also reads this field.
            valmeDorSummary =
                intent.getSerializableExtra("valmeDorSummary") as ValmeDorSummary
            // A missing from or to extra sets that calendar to 0 milliseconds, and that value then
            // appears in the export subject.
            fromCalendar().timeInMillis = intent.getLongExtra("from", 0L)
            toCalendar().timeInMillis = intent.getLongExtra("to", 0L)

            violations = valmeDorSummary.violations
        }

        setToolbarTitle(getString(R.string.violations))
        // Bottom text items are empty, and the corner cell shows the violation label.
        adapter = ReportTableAdapter(
            binding.fixTableLayout,
            ValmeDorSummary.Violations.getTitleItems(this),
            arrayListOf(),
            getString(R.string.violation)
        )


        // Name comparison ignores case, and any column index above 3 makes every pair compare as
        // equal.
        adapter.setSortListener { columnIndex, _, _ ->
            adapter.sortBy(columnIndex, Comparator { m1, m2 ->
                when (columnIndex) {
                    0 -> m1.violationName.compareTo(m2.violationName, ignoreCase = true) // Sort by name alphabetically
                    1 -> m1.totalViolation.compareTo(m2.totalViolation) // Sort by violation count
                    2 -> m1.totalPenalty.compareTo(m2.totalPenalty) // Sort by total penalty
                    3 -> m1.averagePenalty.compareTo(m2.averagePenalty) // Sort by average penalty
                    else -> 0
                }
            })
        }

        // Rows are set 200 milliseconds after init on the main looper, not immediately.
        Handler(Looper.getMainLooper()).postDelayed(
            {
                adapter.setItems(violations)
            },200)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_export, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The subject is the driver name, a dash, then the from and to labels, each followed by
        // its date as a two-digit day, a two-digit month and a four-digit year.
        val subject =
            "${valmeDorSummary.driverName} - ${getString(R.string.from)} ${
                DateUtils.format("dd-MM-yyyy", fromCalendar().time)
            } ${getString(R.string.to)} ${DateUtils.format("dd-MM-yyyy", toCalendar().time)}"
        when (item.itemId) {
            R.id.menu_excel -> {
                ExcelExporter(this).export(
                    getString(R.string.violation),
                    subject,
                    "driver_violation",
                    ValmeDorSummary.Violations.getTitleItems(this),
                    adapter.getItems()
                )
            }

            R.id.menu_pdf -> {
                PdfExporter(this).export(
                    getString(R.string.violation),
                    subject,
                    "driver_violation",
                    ValmeDorSummary.Violations.getTitleItems(this),
                    adapter.getItems()
                )
            }
        }

        // Every item, exported or not, still returns the superclass result.
        return super.onOptionsItemSelected(item)
    }

}
