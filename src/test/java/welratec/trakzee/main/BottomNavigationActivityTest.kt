/*
 * Checks that the main screen's drawer lists exactly the screens the user's rights map to, and
 * that every row opens its screen. The granted ids are the entries of session.screenInfo that are
 * keys of BottomNavigationActivity.SCREEN_DESTINATIONS. Each row is scrolled into view, clicked
 * and matched to a navigation graph node by its label. The row then counts as opened either as a
 * started activity or as the nav controller's current destination.
 */
package welratec.trakzee.main

import android.view.View
import android.widget.TextView
import androidx.navigation.ActivityNavigator
import androidx.navigation.fragment.findNavController
import com.welratec.trakzeelocal.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import testing.AppTest

class BottomNavigationActivityTest : AppTest() {

    @Test
    fun drawerOpensEachScreenTheLoginGrants() {
        login()
        val main = main()
        val nav = main.supportFragmentManager.findFragmentById(R.id.navHostFragment)!!.findNavController()
        val drawer = main.binding.rvDrawer
        val granted = session.screenInfo!!.filter { it in BottomNavigationActivity.SCREEN_DESTINATIONS }
        assertEquals(granted.size, drawer.adapter!!.itemCount)
        val opened = (0 until drawer.adapter!!.itemCount).map { i ->
            drawer.scrollToPosition(i)
            // A row has a view holder only once the RecyclerView has laid it out after scrolling.
            waitUntil { drawer.findViewHolderForAdapterPosition(i) != null }
            val row = drawer.findViewHolderForAdapterPosition(i)!!.itemView
            val title = row.findViewById<TextView>(R.id.tvMenuName)!!.text.toString()
            // Drains intents started earlier, so the one read after the click belongs to this row.
            generateSequence { shadowOf(main).nextStartedActivity }.count()
            row.findViewById<View>(R.id.menuItemContainer)!!.performClick()
            val node = nav.graph.first { it.label == title }
            if (node is ActivityNavigator.Destination) {
                assertEquals(node.component!!.className, shadowOf(main).nextStartedActivity.component!!.className)
            } else {
                waitUntil("$title opened") { nav.currentDestination!!.id == node.id }
            }
            node.id
        }
        // Both lists are sorted, so row order does not matter, but each granted destination must
        // be opened exactly once.
        assertEquals(granted.map { BottomNavigationActivity.SCREEN_DESTINATIONS[it] }.sortedBy { it }, opened.sorted())
    }
}
