/*
 * Lets the user name a point of interest on the map and posts it to the server. onCreate takes the
 * starting point and address from the vehicle info of the serialized tooltip extra. setupMap, the
 * map base class's override, puts a marker there and then moves the point and the marker on each
 * map location change. save checks the name and the point, sends the request on an IO thread and
 * handles the answer on the main thread, closing the screen on success.
 */
package welratec.trakzee.reports.addpoi

import android.os.Bundle
import android.view.View
import app.api.ApiResponse
import app.layout.binding.ActivityAddGeofenceBinding
import app.map.ApiClient
import app.map.BaseMapActivity
import app.map.BaseObserver
import com.google.android.gms.maps.model.LatLng
import com.google.gson.JsonObject
import com.welratec.trakzeelocal.R
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import welratec.trakzee.models.TooltipBean

/**
 * Adds a point of interest ("poiDataIU" insert) at a point of the map, at first the vehicle's
 * position (extra toolTipModel), and saves it on the server.
 */
class AddPOIActivity : BaseMapActivity<ActivityAddGeofenceBinding>(ActivityAddGeofenceBinding::inflate) {

    /**
     * Null when the extra gives no vehicle position; save refuses to post until a map location
     * change sets it.
     */
    private var point: LatLng? = null
    /**
     * The last marker placed, kept so placeMarker can remove it through removeOverlay before
     * adding the next one.
     */
    private var marker: Any? = null
    /**
     * The address sent with the point: the vehicle's location text at first, blanked once the user
     * picks another point, so a moved point is never saved with the old address.
     */
    private var address = ""

    override fun getFragmentContainerId(): Int = R.id.mapContainer

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupToolbar(getString(R.string.lbl_add_poi))
        binding.etName.setHint(R.string.master_poi_name)
        binding.etRadius.visibility = View.GONE
        // A missing or wrong-typed extra gives null here, which leaves point null and address
        // empty.
        val vehicleInfo = (intent.getSerializableExtra("toolTipModel") as? TooltipBean)?.vehicleInfo
        point = vehicleInfo?.position
        address = vehicleInfo?.location.orEmpty()
        binding.tvHint.text = address
        binding.btnSave.setOnClickListener { save() }
    }

    override fun setupMap() {
        point?.let {
            zoomToLocation(it)
            placeMarker(it)
        }
        // Each map location change replaces the point, the address and the hint together.
        onLocationChangeListener = { latLng ->
            point = latLng
            address = ""
            binding.tvHint.text = ""
            placeMarker(latLng)
        }
    }

    private fun placeMarker(latLng: LatLng) {
        // Removing the old marker first keeps a single marker on the map.
        marker?.let { removeOverlay(it) }
        marker = addMarkerWithIcon(latLng, R.drawable.ic_icon_default, 0.5f, 1f, 0f)
    }

    private fun save() {
        val name = binding.etName.text.toString().trim()
        val location = point
        // One message covers both a blank name and a missing point; because of trim, a name of
        // only spaces counts as blank.
        if (name.isEmpty() || location == null) {
            showMessage(getString(R.string.lbl_enter_name))
            return
        }
        if (!isInternetAvailable()) {
            showNoInternetDialog()
            return
        }
        showLoading()
        // poi_data_iu falls back to "insert" when the extra is absent; lat and lng come from the
        // local copy checked above, so a location change during the request can't alter it.
        apiService.savePoi(
            ApiClient.buildRequest(
                "user_id" to session.userId,
                "project_id" to session.projectId,
                "poi_data_iu" to (intent.getStringExtra("poiDataIU") ?: "insert"),
                "poi_name" to name,
                "lat" to location.latitude,
                "lng" to location.longitude,
                "address" to address
            )
        ).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseObserver<ApiResponse<JsonObject>>(this) {
                override fun onSuccess(response: ApiResponse<JsonObject>) {
                    // A failed answer keeps the screen open and shows the server's message, so the
                    // user can retry.
                    if (response.isSuccess()) {
                        showMessage(getString(R.string.lbl_poi_saved))
                        finish()
                    } else {
                        showMessage(response.message)
                    }
                }
            })
    }
}
