package welratec.trakzee.models

import com.google.gson.annotations.SerializedName

class LiveTrackingItems {
    @SerializedName("vehicle_list")
    var vehicleList: ArrayList<LiveTrackingModel> = arrayListOf()

    /**
     * The number of vehicles in the status, as text; "ALL" counts every vehicle. Statuses match
     * ignoring case, e.g. "Running" counts the vehicles whose status is "RUNNING".
     */
    fun getVehicleCountByStatus(status: String): String {
        val count = if (status.equals("ALL", ignoreCase = true)) vehicleList.size
        else vehicleList.count { it.vehicleStatus.equals(status, ignoreCase = true) }
        return count.toString()
    }
}
