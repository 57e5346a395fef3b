package welratec.trakzee.reports.fueltripsummary

import app.reports.RouteMapActivity
import com.welratec.trakzeelocal.R
import welratec.trakzee.models.FuelTripListItem.TripData

/** One trip of the fuel trip detail report on the map (extra "fuelTripDetailData"). */
class FuelTripDetailMapActivity : RouteMapActivity() {

    override fun getScreenTitle(): String = getString(R.string.fuel_trip_detail_summary)

    override fun readRow(): LongRange {
        val trip = intent.getSerializableExtra("fuelTripDetailData") as TripData
        showRow(trip.startTime, trip.startLocation, trip.endTime, trip.endLocation)
        return trip.startMillis..trip.endMillis
    }
}
