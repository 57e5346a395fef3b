/*
 * Shows one vehicle's expense summary, split into unavoidable and avoidable cost lists, each shown
 * by its own ExpenseCostAdapter. onCreate reads the summary item and the date range from the
 * intent and fills the totals with a currency symbol. It then wires both lists the same way:
 * tapping a category with a positive value stores that category in TripDataHolder and opens
 * ExpenseDetailSummaryActivity with the same summary and range. A category with a value of zero or
 * less shows a no-data message instead.
 */
package welratec.trakzee.reports.expense

import android.content.Intent
import android.os.Bundle
import app.dialogs.BaseActivity
import com.welratec.trakzeelocal.R
import app.layout.binding.ActivityExpenseWiseCardBinding
import app.utils.ViewUtils
import app.adapters.ExpenseCostAdapter
import welratec.trakzee.extra.TripDataHolder
import welratec.trakzee.models.ExpenseSummaryItem

class ExpenseWiseDetail :
    BaseActivity<ActivityExpenseWiseCardBinding>(ActivityExpenseWiseCardBinding::inflate) {
    /**
     * Used to fill the totals, and forwarded unchanged to the detail screen on every tap.
     */
    private var summaryItem: ExpenseSummaryItem? = null
    private var unavoidableAdapter: ExpenseCostAdapter? = null
    private var avoidableAdapter: ExpenseCostAdapter? = null
    private var vehicleInfo = ""
    private var datePosition = 1


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupToolbar()
        if (intent != null) {
            summaryItem =
                intent.getSerializableExtra("expenseSummaryData") as ExpenseSummaryItem
            // If summaryItem is null, this gives the text "null", which then becomes the toolbar
            // title.
            vehicleInfo = summaryItem?.vehicleInfo.toString()
            fromCalendar.timeInMillis = intent.getLongExtra("from", 0)
            toCalendar.timeInMillis = intent.getLongExtra("to", 0)
            datePosition = intent.getIntExtra("datePosition", 1)
        }

        // Both adapters are created before the summary block, so replaceItems has a target and the
        // !! below holds.
        unavoidableAdapter = ExpenseCostAdapter(this)
        avoidableAdapter = ExpenseCostAdapter(this)
        setToolbarTitle(vehicleInfo)

        summaryItem?.let {
            binding.tvTotalExpense.text = it.totalExpense.toString()
            // Each cost shows as the currency symbol, a space and the value, for example "<symbol>
            // 250".
            binding.tvUnavoidableCost.text = "${ViewUtils.getCurrencySymbol(it.currencyUnit)} ${it.unavoidableCost}"
            binding.tvAvoidableCost.text = "${ViewUtils.getCurrencySymbol(it.currencyUnit)} ${it.avoidableCost}"

            unavoidableAdapter!!.replaceItems(it.unavoidableCosts)
            avoidableAdapter!!.replaceItems(it.avoidableCosts)
        }

        // Each adapter is attached to its own recycler after it has been filled.
        binding.rvUnavoidable.adapter = unavoidableAdapter
        binding.rvAvoidable.adapter = avoidableAdapter

        unavoidableAdapter?.setItemClickListener { _, m ->
            if (m.value > 0) {
                // The category must be stored before the start, because the detail screen reads it
                // from TripDataHolder when it loads.
                TripDataHolder.setExpenseCategory(m.expenseCategory)
                startActivity(
                    Intent(applicationContext, ExpenseDetailSummaryActivity::class.java)
                        .putExtra("expenseSummaryData", summaryItem)
                        .putExtra("from", fromCalendar.time.time)
                        .putExtra("to", toCalendar.time.time)
                        .putExtra("datePosition", datePosition)
                )
            } else {
                // A value of 0 or less never opens the detail screen.
                showMessage(getString(R.string.no_data))
            }
        }

        // The same rule as the unavoidable list, so both lists lead to the same detail screen with
        // the same extras.
        avoidableAdapter?.setItemClickListener { _, m ->
            if (m.value > 0) {
                TripDataHolder.setExpenseCategory(m.expenseCategory)
                startActivity(
                    Intent(applicationContext, ExpenseDetailSummaryActivity::class.java)
                        .putExtra("expenseSummaryData", summaryItem)
                        .putExtra("from", fromCalendar.time.time)
                        .putExtra("to", toCalendar.time.time)
                        .putExtra("datePosition", datePosition)
                )
            } else {
                showMessage(getString(R.string.no_data))
            }
        }
    }
}
