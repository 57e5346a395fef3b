/*
 * Gson target for the fleet status chart. It holds a vehicle total with its label and, for each of
 * five statuses, a count, a percentage and a display label. Every field falls back to zero, zero
 * point zero or an empty string when the answer omits it. The per-status percentage fields and
 * chartData are read separately, and nothing in this class keeps them equal.
 */
package welratec.trakzee.models

import com.google.gson.annotations.SerializedName

/**
 * Vehicle counts and shares per status. chartData holds the pie slices' percentages in the order
 * running, idle, stop, inactive, no data.
 */
class ChartDataFleetStatus {
    @SerializedName("total_vehicle")
    var totalVehicle: Int = 0

    @SerializedName("total_label")
    var totalLabel: String = ""

    /**
     * Each status is a group of three fields under one key prefix: count, percentage and label.
     * The idle, stop, inactive and no-data groups below follow the same pattern.
     */
    @SerializedName("running_vehicle_count")
    var runningVehicleCount: Int = 0

    @SerializedName("running_vehicle_percentage")
    var runningVehiclePercentage: Double = 0.0

    @SerializedName("running_label")
    var runningLabel: String = ""

    @SerializedName("idle_vehicle_count")
    var idleVehicleCount: Int = 0

    @SerializedName("idle_vehicle_percentage")
    var idleVehiclePercentage: Double = 0.0

    @SerializedName("idle_label")
    var idleLabel: String = ""

    @SerializedName("stop_vehicle_count")
    var stopVehicleCount: Int = 0

    @SerializedName("stop_vehicle_percentage")
    var stopVehiclePercentage: Double = 0.0

    @SerializedName("stop_label")
    var stopLabel: String = ""

    @SerializedName("inactive_vehicle_count")
    var inactiveVehicleCount: Int = 0

    @SerializedName("inactive_vehicle_percentage")
    var inactiveVehiclePercentage: Double = 0.0

    @SerializedName("inactive_label")
    var inactiveLabel: String = ""

    @SerializedName("no_data_vehicle_count")
    var noDataVehicleCount: Int = 0

    @SerializedName("no_data_vehicle_percentage")
    var noDataVehiclePercentage: Double = 0.0

    @SerializedName("no_data_label")
    var noDataLabel: String = ""

    /**
     * Starts empty, so a reader that indexes the five slices must check its size first.
     */
    @SerializedName("chart_data")
    var chartData: ArrayList<Double> = arrayListOf()
}
