/*
 * Lets the user pick a company, a branch and a status in one dialog whose tabs are chosen by a
 * radio group; the company and branch tabs swap the shared recycler view to companyAdapter and
 * branchAdapter, and the status tab shows a radio list built from a string array. Typing filters
 * only the adapter of the checked company or branch tab. Apply needs a company id, a branch id and
 * a network connection, then stores both ids as saved and as current before calling the listener
 * and closing. Cancel and back restore the last applied status and the saved company and branch.
 */
package app.filter

import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.Filter
import android.widget.RadioGroup
import android.widget.Toast
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import adapters.RadioFilterAdapter
import app.layout.binding.CompanyFilterBinding
import com.welratec.trakzeelocal.R
import app.utils.AppUtils
import app.utils.NetworkUtils
import app.base.BaseFilterDialog

/**
 * With a null listener, apply still checks the company and branch ids but then stores nothing and
 * leaves the dialog open.
 */
class CompanyFilterDialog(
    context: FragmentActivity,
    private val listener: SelectionListener?
) : BaseFilterDialog(context), RadioGroup.OnCheckedChangeListener {

    private val binding: CompanyFilterBinding
    private var adapter: RadioFilterAdapter? = null
    /**
     * Status value last confirmed by apply, or the adapter's default at construction; cancel puts
     * the status list back to it.
     */
    private var selectedValue = ""

    init {
        binding = CompanyFilterBinding.inflate(LayoutInflater.from(context))
        setContentView(binding.root)
        setupSearchView(binding.searchView)
        binding.radioGroup.setOnCheckedChangeListener(this)
        binding.toolbarLayout.toolbar.title = activity.getString(R.string.filter)
        binding.toolbarLayout.toolbar.inflateMenu(R.menu.menu_filter_apply)
        binding.toolbarLayout.toolbar.setOnMenuItemClickListener { menuItem: MenuItem? ->
            if (menuItem!!.itemId == R.id.menu_apply) {
                applyFilter()
            }
            // Returning false leaves the menu click unconsumed; applyFilter has already run by
            // then.
            false
        }
        binding.toolbarLayout.toolbar.setNavigationOnClickListener { v: View? -> cancelFilter() }
        adapter = RadioFilterAdapter()
        val layoutManager = LinearLayoutManager(activity)
        binding.recyclerView.layoutManager = layoutManager
        binding.recyclerView.adapter = adapter
        // The string array is spread into a list and wrapped in an ArrayList, so the adapter gets
        // its own list of the status names.
        adapter!!.replaceItems(ArrayList(listOf(*activity.resources.getStringArray(R.array.geofence_type))))
        // Reading the adapter's default and setting it back makes selectedValue and the adapter
        // agree before any apply or cancel.
        selectedValue = adapter!!.selectedItem
        adapter!!.setSelected(selectedValue)
        binding.searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextChange(newText: String): Boolean {
                // Typing on the status tab, or on any tab other than company or branch, filters
                // nothing. The progress bar is visible when the filter leaves zero rows and gone
                // otherwise.
                when (binding.radioGroup.checkedRadioButtonId) {
                    R.id.rbCompany -> companyAdapter.filter.filter(newText, object : Filter.FilterListener {
                        override fun onFilterComplete(count: Int) {
                            binding.loader.progressBar.visibility = if (count == 0) View.VISIBLE else View.GONE
                        }
                    })

                    R.id.rbBranch -> branchAdapter.filter.filter(newText, object : Filter.FilterListener {
                        override fun onFilterComplete(count: Int) {
                            binding.loader.progressBar.visibility = if (count == 0) View.VISIBLE else View.GONE
                        }
                    })
                }
                return true
            }

            override fun onQueryTextSubmit(query: String): Boolean {
                AppUtils.hideKeyboard(activity, binding.searchView)
                return true
            }
        })
        updateView()
        // Checking rbAll fires onCheckedChanged, which resets and shows the search field, but no
        // branch of its when matches rbAll, so the list keeps the status adapter set above.
        binding.rbAll.isChecked = true
        // Tab titles show adapter counts, so they are written from the setOnLoaded callback rather
        // than here.
        setOnLoaded {
            updateTitles()
        }
    }

    /**
     * Checks run in order: company, then branch, then network. The first one that fails shows a
     * message and returns before any stored value changes, so an empty company id reports only the
     * missing company even when a branch is chosen.
     */
    private fun applyFilter() {
        val value = adapter!!.selectedItem
        val companyId = companyAdapter.selectedId
        val branchId = branchAdapter.selectedId
        if (companyId == "") {
            AppUtils.showMessage(context, context.getString(R.string.please_select_company))
            return
        }
        if (branchId == "") {
            AppUtils.showMessage(context, context.getString(R.string.please_select_branch))
            return
        }
        if (NetworkUtils.isNetworkAvailable(context)) {
            if (listener != null) {
                // Saved ids are what cancelFilter restores later; the current ids are set with
                // them so both match after a successful apply.
                setSavedCompany(companyId)
                setSavedBranch(branchId)
                setCompany(companyId)
                setBranch(branchId)
                selectedValue = value
                listener.onSelected(
                    adapter!!.selectedPosition, companyId, branchId
                )
                AppUtils.hideKeyboard(context, binding.searchView)
                if (isShowing) {
                    dismiss()
                }
                updateView()
            }
        } else {
            Toast.makeText(
                context, context.getString(R.string.no_internet), Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * Drops every pick made since the last apply: the status list returns to selectedValue, and
     * company and branch return to the saved ids.
     */
    private fun cancelFilter() {
        adapter!!.setSelected(selectedValue)
        AppUtils.hideKeyboard(context, binding.searchView)
        setCompany(savedCompany)
        setBranch(savedBranch)
        updateView()
        if (isShowing) {
            dismiss()
        }
    }

    /**
     * Scrolls only when the company adapter's count is exactly one. It is posted from
     * onCheckedChanged so the recycler has taken the company adapter before the scroll.
     */
    private fun scrollToSelected() {
        if (companyAdapter.count == 1) {
            val position = companyAdapter.position
            binding.recyclerView.smoothScrollToPosition(position)
        }
    }

    /**
     * Each title is the label followed by the count in brackets, such as label ( 3 ).
     */
    private fun updateTitles() {
        binding.rbCompany.text =
            activity.getString(R.string.company) + " ( " + companyAdapter.count + " )"
        binding.rbBranch.text =
            activity.getString(R.string.branch) + " ( " + branchAdapter.count + " )"
    }

    /**
     * Clearing the query after the dialog closes leaves the search empty the next time it opens.
     */
    override fun dismiss() {
        super.dismiss()
        binding.searchView.setQuery("", false)
        binding.searchView.clearFocus()
        AppUtils.hideKeyboard(context, binding.searchView)
    }

    /**
     * Back runs the superclass handling and then cancelFilter, so leaving by back discards
     * unapplied picks just as the navigation button does.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        cancelFilter()
    }

    interface SelectionListener {
        fun onSelected(position: Int, companyId: String, branchId: String)
    }

    /**
     * Every tab switch clears the search text and keyboard and hides the progress bar, so a query
     * from one tab never carries over to the next. The company and branch adapters are loaded
     * before they are attached.
     */
    override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
        binding.searchView.setQuery("", false)
        binding.searchView.clearFocus()
        AppUtils.hideKeyboard(context, binding.searchView)
        binding.loader.progressBar.visibility = View.INVISIBLE
        binding.searchView.visibility = View.VISIBLE
        binding.searchHint.visibility = View.VISIBLE
        when (group.checkedRadioButtonId) {
            R.id.rbBranch -> {
                branchAdapter.load()
                binding.recyclerView.adapter = branchAdapter
            }

            R.id.rbCompany -> {
                companyAdapter.load()
                binding.recyclerView.adapter = companyAdapter
                binding.recyclerView.post { scrollToSelected() }
            }

            R.id.rbStatus -> {
                // The status list has no search
                binding.recyclerView.adapter = adapter
                binding.searchView.visibility = View.GONE
                binding.searchHint.visibility = View.GONE
            }
        }
    }
}
