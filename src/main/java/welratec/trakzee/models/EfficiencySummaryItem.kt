package welratec.trakzee.models

import java.io.Serializable

import com.google.gson.annotations.SerializedName

/**
 * One vehicle's working efficiency; handed to the detail screen under
 * "objectEfficiencySummaryData". The card reads it through Java-style getters; times are hours.
 */
class EfficiencySummaryItem : Serializable {
    @SerializedName("vehicle_id")
    var vehicleId: Int = 0

    @SerializedName("vehicle_no")
    private var vehicleNo: String = ""

    @SerializedName("vehicle_category")
    private var vehicleCategory: String = ""

    @SerializedName("efficiency")
    private var efficiency: String = ""

    @SerializedName("working_time")
    private var workingTime: String = ""

    @SerializedName("avg_working_time")
    private var avgWorkingTime: String = ""

    @SerializedName("min_working_hrs")
    private var minWorkingHrs: String = ""

    @SerializedName("running_duration")
    private var runningDuration: String = ""

    @SerializedName("idle_time")
    private var idleTime: String = ""

    @SerializedName("stop_duration")
    private var stopDuration: String = ""

    fun getVehicleNo() = vehicleNo
    fun getVehicle_category() = vehicleCategory
    fun getEfficiency() = efficiency
    fun getWorking_time() = workingTime
    fun getAvgWorkingTime() = avgWorkingTime
    fun getMim_working_hrs() = minWorkingHrs
    fun getRunning_duration() = runningDuration
    fun getIdleTime() = idleTime
    fun getStop_duration() = stopDuration
}
