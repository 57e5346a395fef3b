/*
 * Lets the user pick which dashboard widgets are shown, limited to 15 checked at a time, and saves
 * that choice. An activity-scoped view model delivers the widget arrangement. Each load resets the
 * checked counter and flattens the permitted widgets and sub widgets into one adapter list.
 * Adapter check callbacks change those same objects, so the save menu sends the full list as JSON
 * through the view model. A successful save stores the list in preferences and finishes the
 * activity with a reload flag.
 */
package app.dashboard.widget

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import adapters.WidgetArrangementAdapter2
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import app.dashboard.DashboardWidgetEditViewModel
import app.dialogs.BaseFragment
import app.layout.binding.FragmentDashboardWidgetEditBinding
import app.map.Resource
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.welratec.report.detail.widget.CustomCheckBox
import com.welratec.trakzeelocal.R
import app.utils.AppUtils
import welratec.trakzee.models.WidgetArrangementItem

/**
 * Receives checkbox changes from the adapter through OnItemCheckListener.
 */
class DashboardWidgetEditFragment :
    BaseFragment<FragmentDashboardWidgetEditBinding>(FragmentDashboardWidgetEditBinding::inflate),
    WidgetArrangementAdapter2.OnItemCheckListener {

    /**
     * Counts checked standalone widgets plus checked sub widgets, including ones without rights.
     * It is rebuilt on every load and then adjusted by each check event.
     */
    private var checkedWidgetCount = 0

    /** Map Widget List */
    private var widgetArrangementItems: ArrayList<WidgetArrangementItem>? = null

    /* Single Widget and sub Widget list */
    private lateinit var dashboardWidgetEditAdapter: WidgetArrangementAdapter2
    /**
     * Scoped to the activity, so it outlives this fragment's view and is shared with any fragment
     * that asks the same provider.
     */
    private lateinit var dashboardWidgetEditViewModel: DashboardWidgetEditViewModel

    override fun getScreenName(): String = "dashboard_edit_widget"

    override fun onItemChecked(
        widgetArrangementItem: WidgetArrangementItem,
        cbWidget: CustomCheckBox,
        isChecked: Boolean
    ) {
        dashboardWidgetEditViewModel.setLoadingVisible(true)
        when {
            /** Home Page widget always stays checked **/
            widgetArrangementItem.widgetId == 1 -> {
                // Re-checking the box leaves the counter untouched, because this widget is never
                // unchecked.
                cbWidget.isChecked = true
                widgetArrangementItem.isCheck = true
            }
            else -> {
                // The counter moves before the limit test. From 15, a new check gives 16, which
                // falls to the else branch.
                checkedWidgetCount += if (isChecked) 1 else -1
                when {
                    checkedWidgetCount <= 15 -> {
                        widgetArrangementItem.isCheck = isChecked
                        cbWidget.isChecked = isChecked
                    }
                    else -> {
                        cbWidget.isChecked = false
                        // Inserts the limit of 15 into the localized warning text.
                        showMessage(String.format(getString(R.string.max_widget_selection_warning_message), 15))
                        // Reverses the increment above, so 16 returns to 15 and the rejected
                        // widget stays unchecked.
                        checkedWidgetCount--
                    }
                }
            }
        }

    }

    override fun onViewReady(rootView: View, savedInstanceState: Bundle?) {
        setToolbarTitle(AppUtils.localize("3015", requireActivity().getString(R.string.edit_widget)))
        /** Init Dashboard Widget Edit View Model */
        dashboardWidgetEditViewModel =
            ViewModelProvider(requireActivity()).get(DashboardWidgetEditViewModel::class.java)
        dashboardWidgetEditAdapter = WidgetArrangementAdapter2(requireActivity(), this)
        binding.recyclerView.apply {
            layoutManager = LinearLayoutManager(requireActivity())
            adapter = dashboardWidgetEditAdapter
        }
        // Swaps in the arrangement screen and adds it to the back stack, so Back returns here.
        binding.addButton.setOnClickListener(::onAddWidgetClick)
        /** Observe widget rights response */
        dashboardWidgetEditViewModel.widgetArrangement.observe(viewLifecycleOwner, ::onWidgetArrangementLoaded)
        /** Observe User Rights Save Response */
        dashboardWidgetEditViewModel.saveResult.observe(viewLifecycleOwner, ::onSaveResult)
    }

    private fun onAddWidgetClick(view: View) {
        requireActivity().supportFragmentManager.beginTransaction()
            .replace(R.id.fragmentContainer, DashboardWidgetArrangementFragment())
            .addToBackStack(DashboardWidgetEditFragment::class.java.simpleName)
            .commit()
    }

    /**
     * Builds the flat list the adapter shows from a fresh arrangement response.
     */
    private fun onWidgetArrangementLoaded(response: ArrayList<WidgetArrangementItem>) {
        /** Store widget list for get checking widget object **/
        widgetArrangementItems = response
        // Recounts from the incoming isCheck flags before anything is sorted or shown.
        recountCheckedWidgets()

        val widgetArrangementItemList: ArrayList<WidgetArrangementItem> = ArrayList()
        if (widgetArrangementItems!!.size > 1) {
            // Sorts the response in place, and widgetArrangementItems is that same list. groupBy
            // then keeps index order inside each category, and categories follow their first
            // appearance. For A(1), B(2), A(3) the result is 1, 3, 2.
            response.sortWith(kotlin.Comparator { o1, o2 -> compareValues(o1.index, o2.index) })
        }

        /** Map widgets based on the category_id **/
        val mappedWidget = widgetArrangementItems!!.groupBy { it.categoryId }

        for (entry in mappedWidget) {
            for (widgetArrangements in entry.value) {
                // Widgets without rights are skipped, but they stay in the list that gets saved.
                if (widgetArrangements.isRights) {
                    // A sub-category item is only a container and is never added itself. Its sub
                    // widgets take its category name and id, and only those with rights are shown.
                    if (widgetArrangements.isSubCategory) {
                        for (widget in widgetArrangements.subWidget) {
                            widget.categoryName = widgetArrangements.categoryName
                            widget.categoryId = widgetArrangements.categoryId
                        }
                        if (widgetArrangements.subWidget.size > 1) {
                            widgetArrangements.subWidget.sortWith(
                                kotlin.Comparator { p0, p1 -> compareValues(p0?.index, p1?.index) })
                        }
                        widgetArrangementItemList.addAll(widgetArrangements.subWidget.filter { it.isRights })
                    } else widgetArrangementItemList.add(widgetArrangements)
                }
            }
        }
        // The adapter holds the same objects as widgetArrangementItems, so check changes reach the
        // list that gets saved.
        dashboardWidgetEditAdapter.setItems(widgetArrangementItemList)
    }

    /**
     * Success and Error are handled. Any other state or a null result only hides the loader.
     */
    private fun onSaveResult(result: Resource<String>?) {
        hideProgress()
        when (result) {
            is Resource.Success -> {
                showMessage(AppUtils.localize("3015", result.data))
                // Stores the whole arrangement locally so the dashboard can read it without a new
                // request.
                val convertWidgetArrangementList = Gson().toJson(widgetArrangementItems)
                appPreferences.saveWidgetArrangement(convertWidgetArrangementList)
                // The isReloadWidget extra tells the caller to rebuild its widgets.
                requireActivity().setResult(Activity.RESULT_OK, Intent().putExtra("isReloadWidget", true))
                requireActivity().finish()
            }
            is Resource.Error -> showErrorMessage()
            else -> {}
        }
    }

    private fun recountCheckedWidgets() {
        checkedWidgetCount = 0
        widgetArrangementItems?.let {
            // Sub-category containers are not counted themselves. Their checked sub widgets are
            // added in the next step.
            checkedWidgetCount = it.count { widgetArrangementItem -> !widgetArrangementItem.isSubCategory && widgetArrangementItem.isCheck }
            it.filter { widgetArrangementItem -> widgetArrangementItem.isSubCategory }.forEach { widgetArrangementItem ->
                checkedWidgetCount += widgetArrangementItem.subWidget.count { subWidget -> subWidget.isCheck }
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_save_data, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_save -> {
                // Does nothing until an arrangement has loaded.
                widgetArrangementItems?.let {
                    val convertToUserRightsJson =
                        Gson().toJsonTree(it, object : TypeToken<List<WidgetArrangementItem?>?>() {}.type)
                    val userId = appPreferences.userId
                    showLoading()
                    dashboardWidgetEditViewModel.saveDashboardWidgetRights(userId, convertToUserRightsJson)
                    hideKeyboard()
                }
            }
        }
        // Returns the superclass result even after handling save.
        return super.onOptionsItemSelected(item)
    }

    /**
     * Closes the loader that showLoading opened before the save request.
     */
    private fun hideProgress() = hideLoading()
}
