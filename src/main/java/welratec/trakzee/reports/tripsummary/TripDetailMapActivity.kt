package welratec.trakzee.reports.tripsummary

import app.reports.RouteMapActivity
import com.welratec.trakzeelocal.R
import welratec.trakzee.models.TripListItem.TripData

/** One trip of the trip detail report on the map (extra "tripDetailData"). */
class TripDetailMapActivity : RouteMapActivity() {

    override fun getScreenTitle(): String = getString(R.string.trip_detail_summary)

    override fun readRow(): LongRange {
        val trip = intent.getSerializableExtra("tripDetailData") as TripData
        showRow(trip.startTime, trip.startLocation, trip.endTime, trip.endLocation)
        return trip.startMillis..trip.endMillis
    }
}
