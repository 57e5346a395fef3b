/*
 * Inflates a menu into a PopupMenu, hides each mapped item that shares no feature id with the
 * given list, shows the menu, and returns a helper through which the click listener is attached
 * afterwards.
 */
package app.dialogs

import android.content.Context
import android.view.MenuItem
import android.view.View
import androidx.annotation.MenuRes
import androidx.appcompat.widget.PopupMenu
import com.welratec.trakzeelocal.R

/**
 * A popup menu at an anchor view showing only the camera actions a vehicle offers: live video
 * (features 4109/4112), snapshot (4110/4113) and recorded video (4111).
 */
class PopupMenuHelper private constructor(private val popupMenu: PopupMenu) {

    /**
     * Returns this so the call can chain onto show.
     */
    fun setOnMenuItemClick(listener: (MenuItem) -> Boolean): PopupMenuHelper {
        popupMenu.setOnMenuItemClickListener { listener(it) }
        return this
    }

    companion object {
        private val featuresByItem = mapOf(
            R.id.menu_live to listOf(4109, 4112),
            R.id.menu_snap to listOf(4110, 4113),
            R.id.menu_recording to listOf(4111)
        )

        fun show(context: Context, @MenuRes menuRes: Int, anchor: View, gravity: Int, featureIds: List<Int>): PopupMenuHelper {
            val popupMenu = PopupMenu(context, anchor, gravity)
            popupMenu.menuInflater.inflate(menuRes, popupMenu.menu)
            for (i in 0 until popupMenu.menu.size()) {
                val item = popupMenu.menu.getItem(i)
                // Items that have no entry in the map keep the visibility set in the menu
                // resource.
                val features = featuresByItem[item.itemId] ?: continue
                // For example, featureIds [4112] shows the live item but hides the snapshot and
                // recording items.
                item.isVisible = features.any { featureIds.contains(it) }
            }
            popupMenu.show()
            return PopupMenuHelper(popupMenu)
        }
    }
}
