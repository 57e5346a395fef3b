/*
 * Opens a temperature tooltip screen for one vehicle: it reads the WidgetTooltipData from the
 * intent, titles the toolbar with the vehicle name, and sets up a report table with temperature
 * column titles.
 */
package welratec.trakzee.main

import android.os.Bundle
import app.dialogs.BaseActivity
import com.welratec.trakzeelocal.R
import app.table.ReportTableAdapter
import app.layout.binding.ActivityTooltipTemperatureBinding
import welratec.trakzee.models.WidgetTooltipData
import welratec.trakzee.models.Widgets

class TooltipTemperatureActivity : BaseActivity<ActivityTooltipTemperatureBinding>(ActivityTooltipTemperatureBinding::inflate) {

    private lateinit var tooltipData: WidgetTooltipData

    private fun init() {
        setupToolbar()
        if (intent != null) {
            // The cast throws if the extra is absent or of another type. The title is set only
            // when vehicleName is non-null.
            tooltipData = intent.getSerializableExtra("dataItem") as WidgetTooltipData
            tooltipData.vehicleName?.let { setToolbarTitle(it) }
        }

        // Receives the temperature column titles, an empty row list and the port label.
        ReportTableAdapter<Widgets>(
            binding.fixTableLayout,
            Widgets.getTemperatureTitleItems(this),
            arrayListOf(),
            getString(R.string.port)
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        init()
    }
}
