package reports.acsummary

import app.reports.clickRow
import com.welratec.trakzeelocal.R
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import testing.AppTest
import welratec.trakzee.reports.ac.AcDetailActivity

class AcSummaryFragmentTest : AppTest() {
    @Test
    fun e8_acSummaryListsAcVehiclesAndOpensAcDetail() {
        login()
        val summary = openScreen(R.id.acSummaryFragment) as AcSummaryFragment
        waitUntil("the AC summary") { texts(summary.requireView()).containsAll(listOf("Sales Car", "Staff Bus")) }
        assertFalse("Truck 01" in texts(summary.requireView()))

        clickRow(summary.requireView(), "Staff Bus")
        val detail = next<AcDetailActivity>(summary.requireActivity())
        waitUntil("the AC periods") { "South Hub Yard" in texts(detail) }
        assertTrue(texts(detail).isNotEmpty())
    }
}
