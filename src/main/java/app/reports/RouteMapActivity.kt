package app.reports

import android.os.Bundle
import androidx.core.content.ContextCompat
import app.api.ApiResponse
import app.layout.binding.ActivityRouteMapBinding
import app.map.BaseMapActivity
import app.map.BaseObserver
import com.google.android.gms.maps.model.LatLng
import com.welratec.trakzeelocal.R
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import welratec.trakzee.models.TripWisePlaybackItem

/**
 * The path one vehicle (extras "vehicleId", "vehicleNo") drove between a report row's start and
 * end, read from the playback data of that range and drawn from a start to an end marker.
 */
abstract class RouteMapActivity :
    BaseMapActivity<ActivityRouteMapBinding>(ActivityRouteMapBinding::inflate) {

    private var vehicleId = 0

    /** The row's range in ms; its start and end texts go to the panel below the map. */
    abstract fun readRow(): LongRange

    abstract fun getScreenTitle(): String

    override fun getFragmentContainerId(): Int = R.id.mapContainer

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        vehicleId = intent.getIntExtra("vehicleId", 0)
        setupToolbar(getScreenTitle())
        setSubtitle(intent.getStringExtra("vehicleNo"))
    }

    override fun setupMap() {
        if (!isInternetAvailable()) {
            showNoInternetDialog()
            return
        }
        val range = readRow()
        showLoading()
        apiService.getReplay(session.userId, vehicleId, session.getPlaybackType(), range.first, range.last, "NO")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseObserver<ApiResponse<TripWisePlaybackItem>>(this) {
                override fun onSuccess(response: ApiResponse<TripWisePlaybackItem>) {
                    val points = ArrayList(
                        response.data?.trips.orEmpty().flatMap { trip -> trip.path.map { LatLng(it.lat, it.lon) } }
                    )
                    if (points.isEmpty()) {
                        showMessage(getString(R.string.no_data))
                        return
                    }
                    addPolylineWithPoints(ContextCompat.getColor(this@RouteMapActivity, R.color.report_path_color), 8, points)
                    addMarkerWithIcon(points.first(), R.drawable.ic_trip_report_start, 0.5f, 1f, 0f)
                    addMarkerWithIcon(points.last(), R.drawable.ic_trip_report_end, 0.5f, 1f, 0f)
                    zoomToFitBounds(100, points, false)
                }
            })
    }

    /** Shows the row's start and end (time and location) below the map. */
    fun showRow(startTime: String, startLocation: String, endTime: String, endLocation: String) {
        binding.tvStart.text = "${getString(R.string.master_start_location)}: $startTime $startLocation"
        binding.tvEnd.text = "${getString(R.string.master_end_location)}: $endTime $endLocation"
    }
}
