/*
 * Shows one driver's RAG score breakdown as a list of label and value rows. init reads the
 * serialized RagScoreItem from the intent and turns each metric into a string field. It then
 * appends ten VehicleInfo2 rows, in a fixed order, to the adapter it attaches to rvRagDetail.
 * onCreate runs init before setting the toolbar title, so the title can use the driver name.
 * Without the extra, nothing is read, the list stays empty and the title is the empty string.
 */
package welratec.trakzee.reports.ragscore

import app.report.*
import android.os.Bundle
import app.dialogs.BaseActivity
import app.layout.binding.ActivityRagscoreDetailBinding
import app.vehicle.VehicleInfo2
import adapters.RagDetailAdapter
import com.welratec.trakzeelocal.R
import welratec.trakzee.models.RagScoreItem

class RagScoreDetailActivity : BaseActivity<ActivityRagscoreDetailBinding>(RagScoreBindingInflater) {

    /**
     * These fields start as empty strings and keep that value when the "ragSummaryData" extra is
     * missing.
     */
    private var driverName = ""
    private var totalScore = ""
    private var harshAccelOccurrences = ""
    private var harshAccelViolationScore = ""
    private var harshBreakOccurrences = ""
    private var decelerationViolationScore = ""
    private var harshCorneringOccurrences = ""
    private var harshCorneringViolationScore = ""
    private var highestSpeed = ""
    private var overSpeedingTime = ""
    private var overspeed = ""
    private var overSpeedingViolationScore = ""
    private var ragScoreItem: RagScoreItem = RagScoreItem()

    /**
     * Created with the activity; init attaches it to the recycler and then appends rows, so rows
     * appear in the order they are added.
     */
    private var adapter: RagDetailAdapter = RagDetailAdapter()



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupToolbar()
        init()
        // Must come after init, because driverName is only filled there.
        setToolbarTitle(driverName)
    }

    private fun init() {

        // A missing extra skips the whole block; an extra of another type throws
        // ClassCastException.
        intent.getSerializableExtra("ragSummaryData")?.let {
            ragScoreItem = it as RagScoreItem

            driverName = ragScoreItem.driverName
            totalScore = ragScoreItem.totalScore.toString()
            harshAccelOccurrences = ragScoreItem.harshAccelOccurrences.toString()
            harshAccelViolationScore = ragScoreItem.harshAccelViolationScore.toString()
            harshBreakOccurrences = ragScoreItem.harshBreakOccurrences.toString()
            decelerationViolationScore = ragScoreItem.decelerationViolationScore.toString()
            harshCorneringOccurrences = ragScoreItem.harshCorneringOccurrences.toString()
            harshCorneringViolationScore = ragScoreItem.harshCorneringViolationScore.toString()
            highestSpeed = ragScoreItem.highestSpeed.toString()
            // This value is assigned directly, while the other metrics go through toString().
            overSpeedingTime = ragScoreItem.overSpeedingTime
            overspeed = ragScoreItem.overspeed.toString()
            overSpeedingViolationScore = ragScoreItem.overSpeedingViolationScore.toString()

            val from = intent.getLongExtra("from", fromCalendar.timeInMillis)
            val to = intent.getLongExtra("to", toCalendar.timeInMillis)

            // The adapter is attached before rows are added, so each addItem goes to the adapter
            // the recycler is already showing.
            binding.rvRagDetail.adapter = adapter
            // The first row is the overall score; the next rows follow in pairs of occurrence
            // count and violation score for acceleration, braking and cornering, then the speed
            // metrics.
            adapter.addItem(VehicleInfo2(getString(R.string.RAG_SCORE), value = totalScore))
            adapter.addItem(
                VehicleInfo2(
                    getString(R.string.harsh_accel_occur),
                    value = harshAccelOccurrences
                )
            )
            adapter.addItem(
                VehicleInfo2(
                    getString(R.string.harsh_violation_score),
                    value = harshAccelViolationScore
                )
            )
            adapter.addItem(
                VehicleInfo2(
                    getString(R.string.harsh_brake_occurences),
                    value = harshBreakOccurrences
                )
            )
            adapter.addItem(
                VehicleInfo2(
                    getString(R.string.decel_violation_score),
                    value = decelerationViolationScore
                )
            )
            adapter.addItem(
                VehicleInfo2(
                    getString(R.string.harsh_cornering_occurence),
                    value = harshCorneringOccurrences
                )
            )
            adapter.addItem(
                VehicleInfo2(
                    getString(R.string.harsh_cornering_vialotion),
                    value = harshCorneringViolationScore
                )
            )
            adapter.addItem(
                VehicleInfo2(
                    getString(R.string.highest_speed),
                    value = highestSpeed
                )
            )
            // overSpeedingTime is shown exactly as the item holds it.
            adapter.addItem(
                VehicleInfo2(
                    getString(R.string.over_speed_time),
                    value = overSpeedingTime
                )
            )
            adapter.addItem(
                VehicleInfo2(
                    getString(R.string.overspeed),
                    value = overspeed
                )
            )
            adapter.addItem(
                VehicleInfo2(
                    getString(R.string.over_speed_violation),
                    value = overSpeedingViolationScore
                )
            )
        }
    }
}
