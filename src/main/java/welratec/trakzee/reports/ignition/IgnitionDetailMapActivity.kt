/*
 * An ignition-on period on the route map: readRow shows the row's start and end and returns the
 * time range to draw. That range comes from the "from"/"to" extras in ms or, without them, from
 * the row's own start and reach.
 */
package welratec.trakzee.reports.ignition

import app.reports.RouteMapActivity
import com.welratec.trakzeelocal.R
import welratec.trakzee.models.IgnitionDetailItem

/** One ignition-on period on the map (extras "ignitionDetailData", "from", "to"). */
class IgnitionDetailMapActivity : RouteMapActivity() {

    override fun getScreenTitle(): String = getString(R.string.ignition_detail)

    override fun readRow(): LongRange {
        val item = intent.getSerializableExtra("ignitionDetailData") as IgnitionDetailItem
        showRow(item.startTime, item.startLocation, item.endTime, item.endLocation)
        return intent.getLongExtra("from", item.startMillis)..intent.getLongExtra("to", item.reachMillis)
    }
}
