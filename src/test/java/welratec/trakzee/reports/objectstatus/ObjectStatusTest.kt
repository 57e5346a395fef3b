package welratec.trakzee.reports.objectstatus

import app.reports.clickRow
import com.welratec.trakzeelocal.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import stubs.server.State
import testing.AppTest
import welratec.trakzee.main.SingleVehicleActivity
import welratec.trakzee.models.LiveTrackingModel

class ObjectStatusTest : AppTest() {
    @Test
    fun e1_objectStatusListsVehiclesByStatusAndOpensOne() {
        login()
        val screen = openScreen(R.id.objectStatus) as ObjectStatus
        val vehicles = store.vehiclesOf(store.user(101)!!)
        waitUntil("the object list") { screen.chartAdapter?.itemCount == vehicles.size }
        assertEquals(vehicles.map { it.name }, screen.tableAdapter!!.getRows().map { it.vehicleNumber })

        val running = vehicles.filter { store.status(it.id) == State.RUNNING }
        screen.onSelected("1", "11,12", "", 1)
        runCatching { waitUntil("the running objects") { screen.tableAdapter!!.getRows().map { it.vehicleNumber } == running.map { it.name } } }
        assertEquals(running.map { it.name to "RUNNING" }, screen.tableAdapter!!.getRows().map { it.vehicleNumber to it.vehiclestatus })
        assertEquals(running.size, screen.chartAdapter!!.itemCount)

        clickRow(screen.requireView(), running.first().name)
        val intent = shadowOf(screen.requireActivity()).nextStartedActivity
        assertEquals(SingleVehicleActivity::class.java.name, intent.component!!.className)
        assertEquals(running.first().id, (intent.getSerializableExtra("openTooltipModel") as LiveTrackingModel).vehicleId)
    }
}
