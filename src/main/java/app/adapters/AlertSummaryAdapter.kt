/*
 * Binds alert summary cards and makes the vehicle number the text the base adapter filters on.
 * Each card shows an icon chosen by alert type, the vehicle number, the alert type, and the alert
 * count and duration with their unit strings.
 */
package app.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import app.dialogs.BaseRecyclerAdapter
import app.dialogs.BaseRecyclerAdapter.TextExtractor
import app.layout.binding.LayObjectAlertSummaryItemBinding
import app.utils.MarkerIconFactory
import com.welratec.trakzeelocal.R
import welratec.trakzee.models.AlertSummaryCardItem

class AlertSummaryAdapter(mContext: Context) :
    BaseRecyclerAdapter<AlertSummaryCardItem, LayObjectAlertSummaryItemBinding>(AlertSummaryInflater::inflate) {

    private val context: Context = mContext

    init {
        addFilters(AlertSummaryVehicleNoExtractor)
    }

    /**
     * Gives the base adapter each item's vehicle number as its filter text.
     */
    private object AlertSummaryVehicleNoExtractor : TextExtractor<AlertSummaryCardItem> {
        override fun apply(item: AlertSummaryCardItem): String {
            return item.getVehicleNo()
        }
    }

    /**
     * Returns the context passed to the constructor; bindItem uses it for the icon factory and for
     * string resources.
     */
    override fun getContext(): Context {
        return context
    }

    override fun bindItem(binding: LayObjectAlertSummaryItemBinding, item: AlertSummaryCardItem, position: Int) {
        // MarkerIconFactory maps the alert type string to a drawable resource id for the icon.
        val markerIconPortIcon = MarkerIconFactory.getInstance(getContext()).getAlertTypeIcon(item.getAlertType())
        binding.ivAlertIcon.setImageResource(markerIconPortIcon)
        binding.tvVehicleNo.text = item.getVehicleNo()
        binding.tvAlertType.text = item.getAlertType()
        // The count and the duration each get a space and a unit string, e.g. a total of 4 becomes
        // "4 " followed by the alerts string.
        binding.tvTotalAlert.text = StringBuilder().append(item.getTotalAlert()).append(" ")
            .append(context.getString(R.string.alerts)).toString()
        binding.tvAlertDuration.text = StringBuilder().append(item.getAlertDuration()).append(" ")
            .append(context.getString(R.string.hrs)).toString()
    }

    private object AlertSummaryInflater {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): LayObjectAlertSummaryItemBinding {
            return LayObjectAlertSummaryItemBinding.inflate(inflater, parent, attachToParent)
        }
    }
}
