/*
 * Shows the start, reach and fuel used of one fuel usage row as text, then draws the path the
 * vehicle drove over that row's time. onCreate reads the row and its extras into the fields.
 * setupMap, the map base class's override, fetches the playback for the range, draws every trip's
 * points as one polyline and zooms to fit them. setupMap reads vehicleId, from and to, so onCreate
 * fills them.
 */
package welratec.trakzee.reports.fuelusage

import android.os.Bundle
import androidx.core.content.ContextCompat
import app.api.ApiResponse
import app.layout.binding.ActivityFuelUsageDetailMapBinding
import app.map.BaseMapActivity
import app.map.BaseObserver
import com.google.android.gms.maps.model.LatLng
import com.welratec.trakzeelocal.R
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import welratec.trakzee.models.FuelUsageDetailItem
import welratec.trakzee.models.TripWisePlaybackItem

/**
 * The path a vehicle drove over one fuel usage row (extras "tripDetailData", "vehicleId",
 * "vehicleNo", "from" and "to" in ms), read from the playback data of that range.
 */
class FuelUsageDetailMapActivity :
    BaseMapActivity<ActivityFuelUsageDetailMapBinding>(ActivityFuelUsageDetailMapBinding::inflate) {

    /**
     * A hard cast: a missing or wrong-typed "tripDetailData" extra throws in onCreate.
     */
    private lateinit var item: FuelUsageDetailItem
    /**
     * 0 when the "vehicleId" extra is missing.
     */
    private var vehicleId = 0
    private var from = 0L
    private var to = 0L

    override fun getFragmentContainerId(): Int = R.id.mapContainer

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        item = intent.getSerializableExtra("tripDetailData") as FuelUsageDetailItem
        vehicleId = intent.getIntExtra("vehicleId", 0)
        // Missing "from"/"to" extras fall back to the row's own start and reach times.
        from = intent.getLongExtra("from", item.startMillis)
        to = intent.getLongExtra("to", item.reachMillis)
        setupToolbar(getString(R.string.Fuel_usage_detail))
        setSubtitle(intent.getStringExtra("vehicleNo"))
        binding.tvStart.text = "${getString(R.string.master_start_location)}: ${item.startTime} ${item.startLocation}"
        binding.tvReach.text = "${getString(R.string.master_reach_location)}: ${item.reachTime} ${item.reachLocation}"
        binding.tvFuelUsed.text = "${getString(R.string.master_fuel_used)}: ${item.fuelUsed}"
    }

    override fun setupMap() {
        if (!isInternetAvailable()) {
            showNoInternetDialog()
            return
        }
        showLoading()
        // Asks for the range's playback with the session's user and playback type.
        apiService.getReplay(session.userId, vehicleId, session.getPlaybackType(), from, to, "NO")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseObserver<ApiResponse<TripWisePlaybackItem>>(this) {
                override fun onSuccess(response: ApiResponse<TripWisePlaybackItem>) {
                    // The trips' paths are joined into one list in trip order, so the gap between
                    // one trip's end and the next trip's start is drawn as a straight segment.
                    val points = ArrayList(
                        response.data?.trips.orEmpty().flatMap { trip -> trip.path.map { LatLng(it.lat, it.lon) } }
                    )
                    // With no points, nothing is drawn and the map keeps its view.
                    if (points.isEmpty()) return
                    addPolylineWithPoints(ContextCompat.getColor(this@FuelUsageDetailMapActivity, R.color.report_path_color), 8, points)
                    zoomToFitBounds(100, points, false)
                }
            })
    }
}
