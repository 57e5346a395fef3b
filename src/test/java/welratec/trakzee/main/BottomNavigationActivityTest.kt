package welratec.trakzee.main

import android.view.View
import android.widget.TextView
import androidx.navigation.fragment.findNavController
import com.welratec.trakzeelocal.R
import org.junit.Assert.assertEquals
import org.junit.Test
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
            waitUntil { drawer.findViewHolderForAdapterPosition(i) != null }
            val row = drawer.findViewHolderForAdapterPosition(i)!!.itemView
            val title = row.findViewById<TextView>(R.id.tvMenuName)!!.text.toString()
            row.findViewById<View>(R.id.menuItemContainer)!!.performClick()
            waitUntil("$title opened") { nav.currentDestination!!.label == title }
            nav.currentDestination!!.id
        }
        assertEquals(granted.map { BottomNavigationActivity.SCREEN_DESTINATIONS[it] }.sortedBy { it }, opened.sorted())
    }
}
