/*
 * Binds expense cost rows, each with a name, a value, a category icon from MarkerIconFactory and a
 * value text colour chosen by category id. The divider is hidden only under the last row.
 */
package app.adapters

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import app.dialogs.BaseRecyclerAdapter
import app.layout.binding.LayExpenseItemBinding
import app.utils.MarkerIconFactory
import welratec.trakzee.models.ExpenseSummaryItem.Costs
import com.welratec.trakzeelocal.R

class ExpenseCostAdapter(private val context: AppCompatActivity) :
    BaseRecyclerAdapter<Costs, LayExpenseItemBinding>(LayExpenseItemBinding::inflate) {

    private val iconLoader = MarkerIconFactory(context)

    override fun bindItem(holder: LayExpenseItemBinding, item: Costs, position: Int) {
        // Text color per expense category id
        val color = when (item.expenseCategory) {
            // Ids not listed here, such as 4473, fall back to report_text_color.
            4472 -> R.color.colorFuel
            4474 -> R.color.colorMaintenance
            4475 -> R.color.colorBreakdownExpense
            4476 -> R.color.colorAccident
            4477 -> R.color.colorFine
            4478 -> R.color.colorToll
            4479 -> R.color.colorSubstance
            4480 -> R.color.colorBonuses
            4481 -> R.color.colorDepreciation
            4482 -> R.color.colorFinancing
            4483 -> R.color.colorDriver
            4484 -> R.color.colorInsurance
            4485 -> R.color.colorTaxes
            else -> R.color.report_text_color
        }
        holder.tvValue.setTextColor(ContextCompat.getColor(context, color))
        holder.tvName.text = item.name
        holder.tvValue.text = item.value.toString()
        // The icon is looked up by the category id as text, so 4472 is passed as "4472".
        holder.ivCategory.setImageResource(iconLoader.getIcon(item.expenseCategory.toString()))
        // With five items, only position 4 hides its divider; both branches set visibility because
        // rows are recycled.
        if (position == items.size - 1) {
            holder.viewDivider.visibility = View.GONE
        } else {
            holder.viewDivider.visibility = View.VISIBLE
        }
    }
}
