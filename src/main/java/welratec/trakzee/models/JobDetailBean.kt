package welratec.trakzee.models

import com.google.gson.annotations.SerializedName

/**
 * Whether a vehicle is on a job, and the job's point counts.
 */
class JobDetailBean {
    @SerializedName("is_vehicle_on_job")
    var isVehicleOnJob: Boolean = false

    @SerializedName("job_data")
    var jobData: JobData? = null

    class JobData {
        @SerializedName("job_name")
        var jobName: String = ""

        @SerializedName("job_total_point")
        var jobTotalPoint: Int = 0

        @SerializedName("job_visited_point")
        var jobVisitedPoint: Int = 0

        @SerializedName("job_upcoming_point")
        var jobUpcomingPoint: Int = 0

        /** The job's check points, visited (status 1) and upcoming (2, 3). */
        @SerializedName("job_points")
        var jobPoints: ArrayList<JobCheckPointData> = arrayListOf()
    }
}
