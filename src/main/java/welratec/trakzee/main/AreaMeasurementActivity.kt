/*
 * Turns map points into a polygon and reports its area and perimeter. Each point passed to
 * onLocationChangeListener becomes a corner. Corners live in TripDataHolder's area points, so
 * setupMap re-adds a marker for every stored corner. setupMap, addCorner and clearArea all end in
 * drawOutline, which rebuilds the closed outline and then refreshes the panel through showValues.
 */
package welratec.trakzee.main

import android.graphics.Color
import android.os.Bundle
import android.view.View
import app.layout.binding.ActivityAreaMeasurementBinding
import app.map.BaseMapActivity
import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.SphericalUtil
import com.welratec.trakzeelocal.R
import welratec.trakzee.extra.TripDataHolder

/**
 * Measures an area on the map: each tap adds a corner (kept in TripDataHolder's area points); the
 * closed outline is drawn and its area and perimeter shown below the map.
 */
class AreaMeasurementActivity :
    BaseMapActivity<ActivityAreaMeasurementBinding>(ActivityAreaMeasurementBinding::inflate) {

    /**
     * Marker objects from the base map class, kept so clearArea can remove them one by one.
     */
    private val cornerMarkers = ArrayList<Any>()
    private var outline: Any? = null

    override fun getFragmentContainerId(): Int = R.id.mapContainer

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupToolbar(getString(R.string.lbl_area_measurement))
        binding.btnClear.setOnClickListener { clearArea() }
        showValues()
    }

    override fun setupMap() {
        onLocationChangeListener = { latLng -> addCorner(latLng) }
        TripDataHolder.getAreaPoints().forEach {
            cornerMarkers.add(addMarkerWithIcon(it, R.drawable.ic_icon_default, 0.5f, 0.5f, 0f))
        }
        drawOutline()
    }

    private fun addCorner(latLng: LatLng) {
        TripDataHolder.getAreaPoints().add(latLng)
        cornerMarkers.add(addMarkerWithIcon(latLng, R.drawable.ic_icon_default, 0.5f, 0.5f, 0f))
        drawOutline()
    }

    private fun drawOutline() {
        val points = TripDataHolder.getAreaPoints()
        outline?.let { removeMarker(it) }
        outline = null
        // Appending the first point closes the ring: corners A, B, C are drawn as A, B, C, A. A
        // single corner gets no line.
        if (points.size > 1) outline = addPolylineWithPoints(Color.BLUE, 6, ArrayList(points + points[0]))
        showValues()
    }

    private fun clearArea() {
        // Markers go first, then the stored points; drawOutline then removes the old outline and
        // shows zero values.
        cornerMarkers.forEach { removeOverlay(it) }
        cornerMarkers.clear()
        TripDataHolder.getAreaPoints().clear()
        drawOutline()
    }

    private fun showValues() {
        val points = TripDataHolder.getAreaPoints()
        // computeArea returns square metres, divided by 1,000,000 for square kilometres; fewer
        // than three corners enclose nothing, so the area is 0.
        val area = if (points.size > 2) SphericalUtil.computeArea(points) / 1_000_000 else 0.0
        // Kilometres including the closing edge: two corners A and B give A to B to A, twice their
        // distance.
        val perimeter = if (points.size > 1) SphericalUtil.computeLength(points + points[0]) / 1000 else 0.0
        binding.areaPanel.tvArea.text = getString(R.string.lbl_area_value, area)
        binding.areaPanel.tvPerimeter.text = getString(R.string.lbl_perimeter_value, perimeter)
        binding.areaPanel.root.visibility = View.VISIBLE
        // With no corners the area line shows a hint in place of a zero.
        if (points.isEmpty()) binding.areaPanel.tvArea.text = getString(R.string.lbl_area_hint)
    }
}
