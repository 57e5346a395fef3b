/*
 * Shows the checked sub widgets of one dashboard widget, where the user has rights to them, as a
 * list the user can reorder by dragging. onViewReady reads the widget from the "widgetData"
 * argument, sets the toolbar title from its name, and wires one adapter both to the RecyclerView
 * and to a SwipeDragCallback-driven ItemTouchHelper. The fragment is the adapter's
 * DragStartListener, so a drag started from a row comes back through onStartDrag to that same
 * helper.
 */
package app.dashboard.widget

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.dialogs.BaseFragment
import app.layout.binding.FragmentDashboardSubWidgetArrangementBinding
import dragdrop.DragStartListener
import dragdrop.SwipeDragCallback
import adapters.WidgetArrangeAdapter
import welratec.trakzee.models.WidgetArrangementItem
import app.utils.AppUtils

class DashboardSubWidgetArrangementFragment :
    BaseFragment<FragmentDashboardSubWidgetArrangementBinding>(FragmentDashboardSubWidgetArrangementBinding::inflate),
    DragStartListener {

    /**
     * Stays null until onViewReady runs; the safe call in onStartDrag then ignores drag requests.
     */
    private var itemTouchHelper: ItemTouchHelper? = null
    private lateinit var mDashboardWidgetArrangementAdapter: WidgetArrangeAdapter

    override fun getScreenName(): String = "dashboard_arrangement_sub_widget"

    override fun onViewReady(rootView: View, bundle: Bundle?) {
        // Needs a serialized WidgetArrangementItem under "widgetData"; the cast fails if the
        // argument is missing.
        val widgetArrangementItem: WidgetArrangementItem =
            arguments?.getSerializable("widgetData") as WidgetArrangementItem

        val string =
            AppUtils.helper.getLabel("3015", widgetArrangementItem.widgetName)
        setToolbarTitle(string)

        mDashboardWidgetArrangementAdapter =
            WidgetArrangeAdapter(requireActivity(), this@DashboardSubWidgetArrangementFragment)

        val callback = SwipeDragCallback(mDashboardWidgetArrangementAdapter)
        itemTouchHelper = ItemTouchHelper(callback)
        itemTouchHelper?.attachToRecyclerView(binding.recyclerView)
        binding.recyclerView.layoutManager = LinearLayoutManager(requireActivity())
        binding.recyclerView.adapter = mDashboardWidgetArrangementAdapter

        // The empty view is shown only when no sub widget is checked
        if (widgetArrangementItem.subWidget.any { it.isCheck }) {
            binding.emptyView.visibility = View.GONE

            // Sorts the argument's own list in place by index, so the item's subWidget order
            // changes too. For example, indexes 3, 1, 2 become 1, 2, 3.
            val subWidget: ArrayList<WidgetArrangementItem> = widgetArrangementItem.subWidget
            if (subWidget.size > 1) {
                subWidget.sortWith(
                    (Comparator { o1: WidgetArrangementItem, o2: WidgetArrangementItem ->
                        compareValues(o1.index, o2.index)
                    })
                )
            }
            // Keeps only entries that are both checked and allowed by rights, and keeps the sorted
            // order.
            val list =
                subWidget.filter { it.isCheck && it.isRights } as ArrayList<WidgetArrangementItem>
            mDashboardWidgetArrangementAdapter.setItems(list)
        } else {
            binding.emptyView.visibility = View.VISIBLE
        }
    }

    /**
     * Called by the adapter when a row's drag begins, and hands that row to the ItemTouchHelper.
     */
    override fun onStartDrag(viewHolder: RecyclerView.ViewHolder) {
        itemTouchHelper?.startDrag(viewHolder)
    }
}
