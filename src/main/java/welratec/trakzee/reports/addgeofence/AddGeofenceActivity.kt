/*
 * Lets the user place a circular geofence on the map and save it locally. The centre starts at the
 * vehicle position from the intent and then follows map location changes, and each change redraws
 * one circle with the radius from etRadius. Saving checks the name, centre and radius, builds a
 * Geofence of type 1 whose shape holds that circle, and inserts it off the main thread before
 * closing.
 */
package welratec.trakzee.reports.addgeofence

import android.os.Bundle
import app.layout.binding.ActivityAddGeofenceBinding
import app.map.BaseMapActivity
import com.google.android.gms.maps.model.LatLng
import com.welratec.trakzeelocal.R
import welratec.trakzee.models.GeofenceDataBean
import welratec.trakzee.models.TooltipBean
import welratec.trakzee.roomdatabase.AppDatabase
import welratec.trakzee.roomdatabase.Geofence
import java.util.concurrent.Executors

/**
 * Adds a circular geofence around a point, at first the vehicle's position (extra toolTipModel).
 * The geofence is kept in the local geofence table, checked, so the maps draw it.
 */
class AddGeofenceActivity : BaseMapActivity<ActivityAddGeofenceBinding>(ActivityAddGeofenceBinding::inflate) {

    /**
     * This is null until the intent gives a position or the map reports one; drawCircle does
     * nothing and save refuses while it is null.
     */
    private var center: LatLng? = null

    override fun getFragmentContainerId(): Int = R.id.mapContainer

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupToolbar(getString(R.string.lbl_add_geofence))
        binding.tvHint.setText(R.string.lbl_geofence_hint)
        binding.etName.setHint(R.string.master_geofence_name)
        center = (intent.getSerializableExtra("toolTipModel") as? TooltipBean)?.vehicleInfo?.position
        binding.btnSave.setOnClickListener { save() }
    }

    override fun setupMap() {
        center?.let {
            zoomToLocation(it)
            drawCircle()
        }
        // Each reported location replaces the centre, so the saved geofence uses the last one.
        onLocationChangeListener = { latLng ->
            center = latLng
            drawCircle()
        }
    }

    /**
     * Empty or non-numeric input gives 0.0, which save rejects; for example "1.5" gives 1.5.
     */
    private fun radiusKm(): Double = binding.etRadius.text.toString().toDoubleOrNull() ?: 0.0

    private fun drawCircle() {
        val point = center ?: return
        // Old overlays are cleared first so that only one circle is on the map.
        clearGeoOverlays()
        drawGeoShape(arrayListOf(point), radiusKm(), 1, FILL_COLOR, STROKE_COLOR)
    }

    private fun save() {
        val name = binding.etName.text.toString().trim()
        val point = center
        if (name.isEmpty() || point == null || radiusKm() <= 0.0) {
            showMessage(getString(R.string.lbl_enter_name))
            return
        }
        val dao = AppDatabase.getInstance(this).geofenceDao()
        val geofence = Geofence().apply {
            geofenceName = name
            geoType = 1
            isChecked = true
            setShape(GeofenceDataBean().apply {
                geotype = 1
                region = radiusKm()
                geopoint = arrayListOf(GeofenceDataBean.GeoPoint().apply {
                    lat = point.latitude
                    lon = point.longitude
                })
                fillColor = FILL_COLOR
                strokeColor = STROKE_COLOR
            })
        }
        // A new single-thread executor runs the insert away from the UI thread, and the message
        // and finish run back on the UI thread after the insert.
        Executors.newSingleThreadExecutor().execute {
            dao.insertAll(listOf(geofence))
            runOnUiThread {
                showMessage(getString(R.string.lbl_geofence_saved))
                finish()
            }
        }
    }

    companion object {
        private const val FILL_COLOR = "#332196F3"
        private const val STROKE_COLOR = "#FF2196F3"
    }
}
