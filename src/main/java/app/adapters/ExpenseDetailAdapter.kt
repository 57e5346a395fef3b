/*
 * Binds expense detail cards and picks which detail groups are visible from the report type held
 * in TripDataHolder.type. Each code range shows a different mix of the address, hours and fuel
 * groups. Category, expenseBy, reference, date and attachment are filled for every row, whatever
 * the code.
 */
package app.adapters

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import app.dialogs.BaseRecyclerAdapter
import com.welratec.trakzeelocal.R
import app.utils.AppUtils
import app.layout.binding.LayExpenseCardDetailsItemBinding
import welratec.trakzee.extra.TripDataHolder
import welratec.trakzee.models.ExpenseDetail
import app.utils.ViewUtils

class ExpenseDetailAdapter(mContext: AppCompatActivity) :
    BaseRecyclerAdapter<ExpenseDetail, LayExpenseCardDetailsItemBinding>(
        LayExpenseCardDetailsItemBinding::inflate
    ) {

    val context = mContext

    override fun bindItem(binding: LayExpenseCardDetailsItemBinding, item: ExpenseDetail, position: Int) {
        // The current report type decides which detail group is shown
        when (TripDataHolder.type) {
            // Codes 4481 to 4485 show only the address group, filled with the from and to text.
            4481,
            4482,
            4483,
            4484,
            4485 -> {
                binding.fuelGroup.visibility = View.GONE
                binding.hoursGroup.visibility = View.GONE
                binding.addressGroup.visibility = View.VISIBLE

                binding.expenseFromText.text = item.expenseFrom
                binding.expenseToText.text = item.expenseTo
            }

            // Codes 4473 to 4476 show only the hours group: the work hours with the hrs label, and
            // the odometer.
            4473,
            4474,
            4475,
            4476 -> {
                binding.fuelGroup.visibility = View.GONE
                binding.hoursGroup.visibility = View.VISIBLE
                binding.addressGroup.visibility = View.GONE

                binding.workHourText.text =
                    "${item.workHour} ${context.getString(R.string.hrs)}"

                binding.odometerText.text = item.odometer.toString()
            }

            // Code 4472 shows both the fuel and hours groups. The cost line joins the currency
            // symbol for currencyUnit with the per-litre cost, so 95.5 gives "<symbol> 95.5".
            4472 -> {
                binding.fuelGroup.visibility = View.VISIBLE
                binding.hoursGroup.visibility = View.VISIBLE
                binding.addressGroup.visibility = View.GONE

                binding.quantityText.text =
                    "${item.filledQuantity} ${context.getString(R.string.ltr)}"

                binding.costText.text =
                    "${ViewUtils.getCurrencySymbol(item.currencyUnit)} ${item.perLiterCost}"

                binding.workHourText.text =
                    "${item.workHour} ${context.getString(R.string.hrs)}"

                binding.odometerText.text = item.odometer.toString()
            }

            else -> {
                // Any other code hides every group, and only this branch touches extraInfoGroup.
                binding.fuelGroup.visibility = View.GONE
                binding.hoursGroup.visibility = View.GONE
                binding.addressGroup.visibility = View.GONE
                binding.extraInfoGroup.visibility = View.GONE
            }
        }

        binding.categoryText.text = item.expenseCategory
        binding.byText.text = item.expenseBy
        binding.referenceText.text = item.referenceNo
        binding.dateText.text = item.expenseDate

        // The attachment reference is carried in the view's tag and cast back to String on click,
        // then opened through AppUtils.openAttachment with the activity.
        binding.attachment.tag = item.billAttachment
        binding.attachment.setOnClickListener {
            AppUtils.openAttachment(context, it.tag as String)
        }
    }
}
