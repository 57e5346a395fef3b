/*
 * Lists the fault codes of one vehicle in a table that can be sorted and searched, using a
 * serialized list handed over in the launching intent. init reads the toolbar title and the list
 * from the extras, and builds the DtcTableAdapter with its title row and corner text. It then
 * attaches the sort and row-click handlers and fills the adapter. Tapping a row opens
 * DtcErrorDetailActivity with that row's third-level data and port id. onCreateOptionsMenu hooks
 * the search view to the same adapter, which relies on init having run in onCreate before it.
 */
package welratec.trakzee.reports.dashboardsreport.dtc

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import adapters.DtcTableAdapter
import app.dialogs.BaseActivity
import com.welratec.trakzeelocal.R
import app.table.ReportTableAdapter
import app.layout.binding.ActivityDtcErrorListBinding
import welratec.trakzee.main.DtcErrorDetailActivity
import welratec.trakzee.models.DtcVehicleItem
import welratec.trakzee.widget.MySearchView

class MasterDtcErrorListActivity : BaseActivity<ActivityDtcErrorListBinding>(ActivityDtcErrorListBinding::inflate) {

    private lateinit var adapter: DtcTableAdapter
    /**
     * Starts empty, so a launch without extras shows a table with no rows.
     */
    private var secondLevelItems = arrayListOf<DtcVehicleItem.DtcData.DtcSecondLevel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        init()
    }

    fun init() {
        setupToolbar()
        showBackArrow()

        if (intent.extras != null) {
            title = intent.getStringExtra("toolbarTitle")
            // The whole list is replaced by the one read under the "dtcSecondLevel" key, which
            // MasterDtcVehicleListActivity writes.
            secondLevelItems =
                intent.getSerializableExtra("dtcSecondLevel") as ArrayList<DtcVehicleItem.DtcData.DtcSecondLevel>
        }

        adapter = DtcTableAdapter(
            binding.fixTableLayout,
            DtcVehicleItem.DtcData.DtcSecondLevel.getTitleItems(this),
            arrayListOf(),
            getString(R.string.master_fault_code)
        ).apply {

            setSelectionListener(object : ReportTableAdapter.SelectionListener<DtcVehicleItem.DtcData.DtcSecondLevel> {})

            /* Sorting */
            setOnHeaderClickListener { position, _, _, _ ->
                adapter.sortItems(position) { p0, p1 ->
                    when (position) {
                        0 -> p0.portId.compareTo(p1.portId, true)
                        1 -> p0.description.compareTo(p1.description, true)
                        else -> -1
                    }
                }
            }

            /* Row click opens the third-level detail screen */
            setOnRowClickListener { _, item ->
                startActivity(
                    Intent(this@MasterDtcErrorListActivity, DtcErrorDetailActivity::class.java)
                        .putExtra("dtcThirdLevel", item.thirdLevel)
                        .putExtra("toolbarTitle", item.portId)
                )
            }

            // The handlers are attached before the rows are set, so the first rows shown already
            // respond to taps and sorting.
            setItems(secondLevelItems)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_vor_search, menu)

        val v = menu?.findItem(R.id.menu_search)?.actionView as MySearchView
        // The search view filters through the adapter built in init, and reading the lateinit
        // field before init would throw.
        v.setAdapter(adapter)

        return super.onCreateOptionsMenu(menu)
    }
}
