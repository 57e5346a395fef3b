/*
 * Shows a table read from TripDataHolder as a grid with a fixed header row, plus a toolbar, back
 * arrow and title, and empties the holder once the screen finishes. onCreate builds column titles
 * from the table's headers and passes rows to a TableAdapter only when the header count matches
 * the first row's width. The adapter's action callback can open a detail view, start
 * TableFormActivity with form data, or both. The holder must be filled before this activity
 * starts.
 */
package welratec.trakzee.fragment.dashboard

import android.content.Intent
import android.os.Bundle
import app.dialogs.BaseActivity
import app.layout.binding.ActivityDashboardSecondLevelBinding
import adapter.TableAdapter
import app.tableitem.TableTitleItem
import app.utils.AppUtils
import welratec.trakzee.extra.TripDataHolder
import welratec.trakzee.main.TableFormActivity
import welratec.trakzee.models.FormData
import welratec.trakzee.models.Table

class DashboardTableActivity :
    BaseActivity<ActivityDashboardSecondLevelBinding>(ActivityDashboardSecondLevelBinding::inflate) {

    /**
     * Returns an empty list for a null table or for null or empty headers, which makes onCreate
     * skip the adapter; otherwise it returns one non-expanding title item per header.
     */
    private fun buildColumns(table: Table?): ArrayList<TableTitleItem> {
        val columnList = ArrayList<TableTitleItem>()
        if (table != null && !table.columnHeader.isNullOrEmpty()) {
            for (col in table.columnHeader) {
                columnList.add(
                    TableTitleItem(
                        col,
                        isExpandLayout = false
                    )
                )
            }
        }
        return columnList
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val table = TripDataHolder.getTable()
        if (table != null) {
            val title = buildColumns(table)
            if (title.isNotEmpty() && table.tableData.isNotEmpty()) {
                TableAdapter(binding.fixTableLayout, title).apply {
                    // Only the first row is checked: with 4 headers and a first row of 3 cells the
                    // adapter gets an empty list, so the headers show without rows.
                    setData(if (title.size == table.tableData[0].size) table.tableData else ArrayList())
                    // The two flags are checked independently, so one action can both show the
                    // detail view and open the form.
                    setOnActionListener { tag: Int, value: Table, canMultilineReview: Boolean, isReview: Boolean, formData: FormData ->
                        if (canMultilineReview) {
                            AppUtils.showTableDetail(this@DashboardTableActivity, value, "1")
                        }
                        if (isReview) {
                            startActivity(
                                Intent(
                                    this@DashboardTableActivity,
                                    TableFormActivity::class.java
                                ).putExtra("tableFormData", formData)
                            )
                        }
                    }
                }
            }

            // The toolbar and title are set even when no adapter was built, but not when the
            // holder is empty.
            setupToolbar()
            setUpBackArrow()
            setupTitle(AppUtils.getTitle("3015", table.mainHeader))
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the table held in TripDataHolder, which onCreate reads, once this screen is
        // finishing.
        if (isFinishing) TripDataHolder.setTable(null)
    }
}
