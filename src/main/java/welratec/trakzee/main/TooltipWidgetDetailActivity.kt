/*
 * Lists the widgets of a tooltip with its label and an input/output status icon. Vehicle id,
 * number and IMEI come from intent extras and are used only when a widget is clicked. A clickable
 * widget in category 96 or 97 opens AdasDmsObjectDetail for that vehicle and passes the shared
 * date range.
 */
package welratec.trakzee.main

import widget.adapters.MultiWidgetAdapter
import android.content.Intent
import android.os.Bundle
import app.dialogs.BaseActivity
import app.layout.binding.ActivityTooltipWidgetDetailBinding
import welratec.trakzee.models.AdasDmsObjectSummaryItem
import welratec.trakzee.models.WidgetTooltipData
import welratec.trakzee.reports.adas.AdasDmsObjectDetail
import app.utils.MarkerIconFactory

class TooltipWidgetDetailActivity : BaseActivity<ActivityTooltipWidgetDetailBinding>(ActivityTooltipWidgetDetailBinding::inflate) {

    private lateinit var mTooltipWidgetDetailAdapter: MultiWidgetAdapter
    /**
     * Falls back to 0, an empty string and 0L when the extras are missing.
     */
    private var vehicleId: Int = 0
    private var vehicleNumber: String = ""
    private var imeiNo: Long = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        mTooltipWidgetDetailAdapter = MultiWidgetAdapter(this)
        vehicleId = intent.getIntExtra("vehicle_id", 0)
        vehicleNumber = intent.getStringExtra("vehicle_number") ?: ""
        imeiNo = intent.getLongExtra("imeiNo", 0L)
        // The non-null cast throws if the extra is missing or not a WidgetTooltipData.
        val tooltipWidgetData = intent.getSerializableExtra("tooltipWidgetData") as WidgetTooltipData

        binding.tvLabel.text = tooltipWidgetData.label
        binding.rvWidgets.adapter = mTooltipWidgetDetailAdapter
        tooltipWidgetData.widgets?.let { mTooltipWidgetDetailAdapter.setItems(it) }
        // The icon is chosen from the category id as a string and a 1 or 0 derived from
        // widgetStatusValue.
        binding.ivStatusIcon.setImageResource(
            MarkerIconFactory(this).getIoStatus(tooltipWidgetData.categoryId.toString(), if (tooltipWidgetData.widgetStatusValue) 1 else 0)
        )
        binding.ivBack.setOnClickListener { onBackPressed() }

        mTooltipWidgetDetailAdapter.onItemClick = { position, item ->
            // Only category 96 (ADAS) and 97 (DMS) open the object detail
            if (item.isClickable && (tooltipWidgetData.categoryId == 96 || tooltipWidgetData.categoryId == 97)) {
                // Category 96 maps to "ADAS", and the only other case that reaches here, 97, maps
                // to "DMS".
                val eventType = if (tooltipWidgetData.categoryId == 96) "ADAS" else "DMS"
                val adasSummaryItem = AdasDmsObjectSummaryItem()
                adasSummaryItem.vehicleID = vehicleId
                adasSummaryItem.vehicleNo = vehicleNumber
                // With the extra missing, the entity id becomes "0".
                adasSummaryItem.entityId = imeiNo.toString()

                // The from and to extras are epoch milliseconds taken from fromCalendar and
                // toCalendar, and datePosition is fixed at 1.
                startActivity(
                    Intent(this, AdasDmsObjectDetail::class.java)
                    .putExtra("adas_dms_object_summary_data", adasSummaryItem)
                    .putExtra("from_tooltip", true)
                    .putExtra("event_type", eventType)
                    .putExtra("from", fromCalendar.time.time)
                    .putExtra("to", toCalendar.time.time)
                    .putExtra("datePosition", 1)
                )
            }
        }
    }
}
