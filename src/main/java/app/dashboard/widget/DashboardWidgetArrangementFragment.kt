/*
 * Shows the top-level dashboard widget arrangement as two lists: checked widgets that can be
 * reordered by dragging, and widgets that open a sub-widget screen. The data comes from a
 * DashboardWidgetEditViewModel scoped to the activity, so it is shared with other fragments of
 * that activity. Each value of widgetArrangement is sorted by index and split between the two
 * adapters. Tapping an option opens DashboardSubWidgetArrangementFragment for that widget on the
 * back stack. Drags started in the first list come back through onStartDrag to the
 * ItemTouchHelper.
 */
package app.dashboard.widget

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.dialogs.BaseFragment
import app.layout.binding.FragmentDashboardArrangementWidgetBinding
import app.dashboard.DashboardWidgetEditViewModel
import dragdrop.DragStartListener
import dragdrop.SwipeDragCallback
import adapters.WidgetArrangeAdapter
import adapters.WidgetArrangementAdapter
import welratec.trakzee.models.WidgetArrangementItem
import app.utils.AppUtils
import com.welratec.trakzeelocal.R

class DashboardWidgetArrangementFragment :
    BaseFragment<FragmentDashboardArrangementWidgetBinding>(FragmentDashboardArrangementWidgetBinding::inflate),
    DragStartListener, WidgetArrangementAdapter.OnWidgetClickListener {

    private var itemTouchHelper: ItemTouchHelper? = null
    private lateinit var mDashboardWidgetArrangementAdapter: WidgetArrangeAdapter
    private lateinit var mDashboardWidgetArrangementOptionAdapter: WidgetArrangementAdapter
    private lateinit var mDashboardWidgetEditViewModel: DashboardWidgetEditViewModel

    override fun getScreenName(): String = "dashboard_arrangement_widget"

    override fun onViewReady(rootView: View, bundle: Bundle?) {
        val string = requireActivity().getString(R.string.arrange_widget)
        setToolbarTitle(AppUtils.helper.getLabel("3015", string))

        // Uses the activity as owner, so this fragment and the sub-widget screen see the same view
        // model instance.
        mDashboardWidgetEditViewModel =
            ViewModelProvider(requireActivity()).get(DashboardWidgetEditViewModel::class.java)

        mDashboardWidgetArrangementAdapter =
            WidgetArrangeAdapter(requireActivity(), this@DashboardWidgetArrangementFragment)

        val callback = SwipeDragCallback(mDashboardWidgetArrangementAdapter)
        itemTouchHelper = ItemTouchHelper(callback)
        itemTouchHelper?.attachToRecyclerView(binding.widgetRecyclerView)
        binding.widgetRecyclerView.layoutManager = LinearLayoutManager(requireActivity())
        binding.widgetRecyclerView.adapter = mDashboardWidgetArrangementAdapter

        mDashboardWidgetArrangementOptionAdapter = WidgetArrangementAdapter(requireActivity(), this)
        binding.optionRecyclerView.layoutManager = LinearLayoutManager(requireActivity())
        binding.optionRecyclerView.adapter = mDashboardWidgetArrangementOptionAdapter

        // Observes with the view's lifecycle, so updates stop when the view is destroyed. Both
        // adapters are created above because the callback fills them.
        mDashboardWidgetEditViewModel.widgetArrangement.observe(viewLifecycleOwner) {
            onArrangementListChanged(it)
        }
    }

    private fun onArrangementListChanged(list: java.util.ArrayList<WidgetArrangementItem>) {
        // sortedWith returns a new list, so the view model's list keeps its order. For example,
        // indexes 2, 0, 1 give 0, 1, 2.
        val newList = list.sortedWith(Comparator { o1, o2 ->
            compareValues(o1.index, o2.index)
        })
        // Fills the draggable list with entries that are checked and allowed by rights.
        val arrayList = newList.filter { it.isCheck && it.isRights } as ArrayList<WidgetArrangementItem>
        mDashboardWidgetArrangementAdapter.setItems(arrayList)

        // Fills the option list with entries that have sub categories and are allowed by rights.
        // An item that is also checked appears in both lists.
        val arrayList1 = newList.filter { it.isSubCategory && it.isRights } as ArrayList<WidgetArrangementItem>
        mDashboardWidgetArrangementOptionAdapter.setWidgets(arrayList1)
    }

    override fun onStartDrag(viewHolder: RecyclerView.ViewHolder) {
        itemTouchHelper?.startDrag(viewHolder)
    }

    /**
     * Passes the tapped item as a Serializable under "widgetData", which is the key the sub-widget
     * fragment reads.
     */
    override fun onWidgetClicked(widgetArrangementItem: WidgetArrangementItem) {
        val bundle = Bundle()
        bundle.putSerializable("widgetData", widgetArrangementItem)

        val subWidgetArrangementFragment = DashboardSubWidgetArrangementFragment()
        subWidgetArrangementFragment.arguments = bundle

        // Replaces the shared container and adds the change to the back stack, so Back returns to
        // this list.
        requireActivity().supportFragmentManager.beginTransaction()
            .replace(
                R.id.fragmentContainer,
                subWidgetArrangementFragment
            )
            .addToBackStack(DashboardWidgetArrangementFragment::class.java.simpleName)
            .commit()
    }
}
