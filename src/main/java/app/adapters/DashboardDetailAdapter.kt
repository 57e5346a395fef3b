/*
 * Binds object status cards from DashboardDetailItem, colouring each card and its indicator by
 * vehicle status and taking vehicle and IO icons from MarkerIconFactory. The init block registers
 * a matcher, so the base adapter's filtering compares against the vehicle number. Expired or
 * suspended items hide the detail and indicator layouts and show a badge and message instead. They
 * are also forced to the stop colours, whatever status they report. A projectId read from
 * AppPreferences decides whether the AC icon is shown.
 */
package app.adapters

import android.content.Context
import android.view.View
import androidx.core.content.ContextCompat
import app.dialogs.BaseRecyclerAdapter
import app.layout.binding.ItemObjectStatusCardBinding
import app.utils.AppPreferences
import app.utils.MarkerIconFactory
import welratec.trakzee.extra.ObjectStatus
import welratec.trakzee.models.DashboardDetailItem
import com.welratec.trakzeelocal.R

class DashboardDetailAdapter(private val context: Context) :
    BaseRecyclerAdapter<DashboardDetailItem, ItemObjectStatusCardBinding>(ItemObjectStatusCardBinding::inflate) {

    /**
     * bindItem reads projectId from these preferences on every bind.
     */
    private val vehicleStatusHelper = AppPreferences(context)
    private val vehicleIconHelper = MarkerIconFactory(context)

    init {
        addFilters(DashboardDetailNumberExtractor())
    }

    /**
     * Returns the text the base adapter's filter matches against for each item.
     */
    class DashboardDetailNumberExtractor : BaseRecyclerAdapter.FilterMatcher<DashboardDetailItem> {
        override fun apply(model: DashboardDetailItem): String {
            return model.vehicleNumber
        }
    }

    override fun bindItem(holder: ItemObjectStatusCardBinding, item: DashboardDetailItem, position: Int) {
        // The AC indicator is hidden for indicator mode 48
        val vehicleShowStatus =
            vehicleStatusHelper.projectId != 48

        holder.cardStatus.setCardBackgroundColor(getStatusColor(item.vehiclestatus))
        holder.viewStatusIndicator.setBackgroundResource(getStatusBackgorund(item.vehiclestatus))
        holder.ivVehicle.setImageResource(vehicleIconHelper.getVehicleIcon(item.vehicletype, item.vehiclestatus))
        holder.tvVehicleNumber.text = item.vehicleNumber
        holder.tvDataReceivedTime.text = item.dataReceivedTime
        holder.tvLocation.text = item.location
        // Only the text before the first space is kept, so "42 km/h" shows "42", and the unit
        // comes from speedunit instead; a value with no space is shown whole.
        holder.tvSpeed.text = item.speed.split(" ")[0]
        holder.tvSpeedUnit.text = item.speedunit
        holder.tvDuration.text = item.duration
        holder.ivIgnition.setImageResource(vehicleIconHelper.getIoStatus("ignition", item.ignition))
        holder.ivPower.setImageResource(vehicleIconHelper.getIoStatus("power", item.power))
        holder.ivAc.setImageResource(vehicleIconHelper.getIoStatus("ac", item.ac))
        holder.ivGps.setImageResource(vehicleIconHelper.getIoStatus("gps", item.gps))

        // Visibility is set in both branches because recycled views may carry the state of an
        // earlier item.
        if (vehicleShowStatus)
            holder.ivAc.visibility = View.VISIBLE
        else holder.ivAc.visibility = View.GONE

        // The placeholders "--" and "na" (in any case) are shown unchanged; any other value gets a
        // percent suffix, so "80" becomes "80 %".
        val batteryValue = if (item.battery == "--" || item.battery.equals("na", true))
            item.battery else item.battery + " %"
        holder.tvBattery.text = batteryValue

        if (item.isExpire || item.isVehicleSuspend) {
            holder.layoutDetail.visibility = View.INVISIBLE
            holder.layoutIndicators.visibility = View.INVISIBLE
            holder.tvExpireMessage.visibility = View.VISIBLE
            holder.tvExpireBadge.visibility = View.VISIBLE
            // When an item is both suspended and expired, the suspended badge and message win.
            if (item.isVehicleSuspend) {
                holder.tvExpireBadge.text = "S"
                holder.tvExpireMessage.text = context.getString(R.string.object_suspend)
            } else if (item.isExpire) {
                holder.tvExpireBadge.text = "E"
                holder.tvExpireMessage.text = context.getText(R.string.expired)
            }
            // This replaces the status colours set at the top of bindItem, so expired or suspended
            // cards always look stopped.
            holder.cardStatus.setCardBackgroundColor(getStatusColor(ObjectStatus.STOP.toString()))
            holder.viewStatusIndicator.setBackgroundResource(getStatusBackgorund(ObjectStatus.STOP.toString()))
        } else {
            // These views are restored for active items so a recycled card does not stay in the
            // expired layout.
            holder.layoutDetail.visibility = View.VISIBLE
            holder.layoutIndicators.visibility = View.VISIBLE
            holder.tvExpireMessage.visibility = View.GONE
            holder.tvExpireBadge.visibility = View.GONE
        }
    }

    /**
     * Each status is matched against the ObjectStatus names, any unknown value falls back to the
     * no-data colour, and the resource id is resolved to a colour int. getStatusBackgorund instead
     * returns a drawable id for setBackgroundResource.
     */
    private fun getStatusColor(status: String): Int {
        return when {
            status == ObjectStatus.RUNNING.toString() -> R.color.colorObjectStatusRunning
            status == ObjectStatus.STOP.toString() -> R.color.colorObjectStatusStop
            status == ObjectStatus.IDLE.toString() -> R.color.colorObjectStatusIdle
            status == ObjectStatus.INACTIVE.toString() -> R.color.colorObjectStatusInactive
            status == ObjectStatus.NODATA.toString() -> R.color.colorObjectStatusNoData
            else -> {
                R.color.colorObjectStatusNoData
            }
        }.let {
            ContextCompat.getColor(context, it)
        }
    }

    private fun getStatusBackgorund(status: String): Int {
        return when {
            status == ObjectStatus.RUNNING.toString() -> R.drawable.bg_circle_object_status_running
            status == ObjectStatus.STOP.toString() -> R.drawable.bg_circle_object_status_stop
            status == ObjectStatus.IDLE.toString() -> R.drawable.bg_circle_object_status_idle
            status == ObjectStatus.INACTIVE.toString() -> R.drawable.bg_circle_object_status_inactive
            status == ObjectStatus.NODATA.toString() -> R.drawable.bg_circle_object_status_nodata
            else -> R.drawable.bg_circle_object_status_nodata
        }
    }
}
