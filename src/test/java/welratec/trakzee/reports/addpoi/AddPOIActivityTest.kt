package welratec.trakzee.reports.addpoi

import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.welratec.trakzeelocal.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.Marker
import org.robolectric.annotation.GraphicsMode
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowToast
import testing.AppTest
import welratec.trakzee.main.SingleVehicleActivity
import welratec.trakzee.models.LiveTrackingModel

@GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes the marker's image as a device does
class AddPOIActivityTest : AppTest() {
    private fun views(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    @Test
    fun c17_addAddressSavesAPointOfInterestAtTheVehicle() {
        login()
        val v = store.vehicle(202)!!
        val p = store.latest(v.id)!!
        val live = launch<SingleVehicleActivity> { putExtra("openTooltipModel", LiveTrackingModel().apply {
            vehicleId = v.id; vehicleNumber = v.name; vehicleType = v.type.lowercase(); vehicleStatus = store.status(v.id).name }) }
        waitUntil("tooltip of ${v.name}") { store.address(p.lat, p.lng) in texts(live) }
        live.onOptionsItemSelected(RoboMenuItem(R.id.menu_more_single_vehicle))
        waitUntil("option Add Address") { "Add Address" in texts(live) }
        var option: View = views(live.findViewById(R.id.rvMoreMenu)!!).first { it is TextView && it.text.toString() == "Add Address" }
        while (!option.hasOnClickListeners()) option = option.parent as View
        option.performClick()
        idle()

        val screen = next<AddPOIActivity>(live)
        val marker = views(screen.window.decorView).filterIsInstance<MapView>().single().overlays.filterIsInstance<Marker>().single()
        assertEquals(p.lat, marker.position.latitude, 1e-6)
        assertNotNull("the marker's image", (marker.icon as BitmapDrawable).bitmap)
        screen.findViewById<EditText>(R.id.etName)!!.setText("Gate 4")
        screen.findViewById<View>(R.id.btnSave)!!.performClick()
        waitUntil("POI saved") { screen.isFinishing }
        val poi = store.places.single { it.name == "Gate 4" }
        assertEquals("POI", poi.type)
        assertEquals(p.lat, poi.lat, 1e-6)
        assertEquals(p.lng, poi.lng, 1e-6)
        assertEquals(screen.getString(R.string.lbl_poi_saved), ShadowToast.getTextOfLatestToast())
    }
}
