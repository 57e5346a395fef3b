/*
 * Shows one vehicle's cost per distance, per day and per hour, each prefixed with the currency
 * symbol of its unit. A header above them gives the range and the period the costs were summed
 * over.
 */
package welratec.trakzee.reports.expense

import android.os.Bundle
import app.dialogs.BaseActivity
import app.layout.binding.ActivityVehicleCostCardDetailBinding
import com.welratec.trakzeelocal.R
import app.utils.ViewUtils
import welratec.trakzee.models.VehicleCostSummaryItem

/**
 * One vehicle's costs from the vehicle cost report (extra "vehicleCostDetails"), with the range
 * ("from", "to", "datePosition") and the period ("duration_type") they were summed over.
 */
class VehicleCostCardDetail :
    BaseActivity<ActivityVehicleCostCardDetailBinding>(ActivityVehicleCostCardDetailBinding::inflate) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupToolbar(getString(R.string.vehicle_cost))
        // Without the cost item, the screen stays with only its toolbar.
        val item = intent.getSerializableExtra("vehicleCostDetails") as? VehicleCostSummaryItem ?: return
        // Missing "from"/"to" extras leave the calendars at their current values.
        fromCalendar.timeInMillis = intent.getLongExtra("from", fromCalendar.timeInMillis)
        toCalendar.timeInMillis = intent.getLongExtra("to", toCalendar.timeInMillis)
        // Any duration type other than the weekly id, including none, is shown as month.
        val period = getString(
            if (intent.getStringExtra("duration_type") == getString(R.string.weekly_id)) R.string.week else R.string.month
        )
        setSubtitle(item.vehicleInfo)
        binding.tvDateFilterTitle.text =
            "${getHeaderText(intent.getIntExtra("datePosition", 1), fromCalendar, toCalendar)} ($period)"
        val symbol = ViewUtils.getCurrencySymbol(item.getCurrencyUnit())
        binding.costCard.tvVehicleInfo.text = item.vehicleInfo
        binding.costCard.tvCostPerDistance.text = "$symbol ${item.costPerDistance1}"
        binding.costCard.tvCostPerDay.text = "$symbol ${item.costPerDay1}"
        binding.costCard.tvCostPerHour.text = "$symbol ${item.costPerHour1}"
    }
}
