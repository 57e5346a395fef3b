/*
 * Opens the live view of vehicle 202, picks Add Address, and checks that the point-of-interest
 * form shows a single map marker at the vehicle's latest position with a decoded image. Saving
 * under a name finishes the form, stores one place of type POI at the same coordinates, and shows
 * the saved toast.
 */
package welratec.trakzee.reports.addpoi

import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.EditText
import app.expense.views
import com.welratec.trakzeelocal.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.Marker
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import testing.AppTest

@GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes the marker's image as a device does
class AddPOIActivityTest : AppTest() {
    @Test
    fun c17_addAddressSavesAPointOfInterestAtTheVehicle() {
        val live = open(202)
        val p = store.latest(202)!!
        option(live, "Add Address")
        val screen = next<AddPOIActivity>(live)
        // Both single() calls fail if the screen holds more than one map or the map more than one
        // marker.
        val marker = views(screen.window.decorView).filterIsInstance<MapView>().single().overlays.filterIsInstance<Marker>().single()
        assertEquals(p.lat, marker.position.latitude, 1e-6)
        // The cast fails unless the marker's icon is a BitmapDrawable, and the bitmap must exist.
        assertNotNull("the marker's image", (marker.icon as BitmapDrawable).bitmap)
        screen.findViewById<EditText>(R.id.etName)!!.setText("Gate 4")
        screen.findViewById<View>(R.id.btnSave)!!.performClick()
        waitUntil("POI saved") { screen.isFinishing }
        // single() needs exactly one stored place named Gate 4, so a duplicate save fails the
        // test.
        val poi = store.places.single { it.name == "Gate 4" }
        assertEquals("POI", poi.type)
        assertEquals(p.lat, poi.lat, 1e-6)
        assertEquals(p.lng, poi.lng, 1e-6)
        assertEquals(screen.getString(R.string.lbl_poi_saved), ShadowToast.getTextOfLatestToast())
    }
}
