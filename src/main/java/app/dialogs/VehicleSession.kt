package app.dialogs

import android.view.View
import welratec.trakzee.models.TooltipBean

/**
 * The vehicle the user follows from the single-vehicle screen, with the tooltip it was followed
 * with. A vehicleId of 0 means no vehicle is followed; [history] gets each vehicle left behind.
 */
class VehicleSession(private val history: MutableList<Int>) {

    interface Callback {
        fun onVehicleChanged(tooltip: TooltipBean?)
    }

    var vehicleId: Int = 0
        private set

    private var currentTooltip: TooltipBean? = null
    private var tooltipList = ArrayList<TooltipBean>()
    private val listeners = ArrayList<Callback>()
    private var view: View? = null

    /** Follows the tooltip's vehicle and tells every listener. */
    fun startTracking(tooltip: TooltipBean?, tooltips: ArrayList<TooltipBean>) {
        if (vehicleId != 0) history.add(vehicleId)
        currentTooltip = tooltip
        tooltipList = ArrayList(tooltips)
        vehicleId = tooltip?.vehicleInfo?.vehicleId ?: 0
        listeners.forEach { it.onVehicleChanged(tooltip) }
    }

    fun getTooltipList(): ArrayList<TooltipBean> = tooltipList

    fun getCurrentTooltip(): TooltipBean? = currentTooltip

    /** The followed vehicle's name, null while none is followed. */
    fun getFollowedName(): String? =
        if (vehicleId == 0) null else currentTooltip?.vehicleInfo?.vehicleName

    fun addListener(listener: Callback) {
        if (!listeners.contains(listener)) listeners.add(listener)
    }

    /**
     * The view that shows the followed vehicle. Null unbinds the screen that is going away: its
     * view and the listeners it added.
     */
    fun bindView(view: View?) {
        this.view = view
        if (view == null) listeners.clear()
    }

    /** Stops the running marker animation so the next position is drawn where it is. */
    fun resetAnimation() {
        view?.animate()?.cancel()
        view?.clearAnimation()
    }
}
