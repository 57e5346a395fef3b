/*
 * A filter dialog that lets the user pick a company, a branch and a RAG score from one shared
 * list. The checked radio button decides which adapter that list shows, and the search box filters
 * whichever adapter is showing. Filter results toggle an empty view. Apply checks that all three
 * picks are present and that the device is online, stages the company and branch, and reports the
 * ids to the listener. Closing any other way sends a result, restores the staged company and
 * branch, and rebuilds the score list around the last applied score.
 */
package app.filter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.RadioGroup
import android.widget.Toast
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import app.dialogs.BaseRecyclerAdapter
import app.layout.binding.RagScoreFilterBinding
import adapters.RagScoreAdapter
import app.base.BaseFilterDialog
import com.welratec.trakzeelocal.R
import app.utils.AppUtils
import app.utils.NetworkUtils
import welratec.trakzee.models.RagScoreItem

/**
 * When the listener is null, apply still runs its checks but never stages, reports or dismisses.
 */
class RagScoreFilterDialog(
    context: FragmentActivity,
    private val listener: OnRagFilterApplyListener?
) : BaseFilterDialog(context), RadioGroup.OnCheckedChangeListener, RagScoreAdapter.RagScoreAdapterListener {

    private lateinit var binding: RagScoreFilterBinding
    private lateinit var adRagScore: RagScoreAdapter
    /**
     * Holds the last applied score id and is used to reselect it when the score tab is shown again
     * or the dialog closes without applying. It is lateinit, so it must be set before any radio
     * change or close reads it.
     */
    private lateinit var selectedRagScoreId: String
    /**
     * One list is reused for every build, so each call to buildRagScoreItems returns this same
     * instance after clearing and refilling it.
     */
    private val ragScoreItems = ArrayList<RagScoreItem>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The binding is inflated here and not in the constructor, and initViews comes right after
        // because every setup step reads the binding.
        binding = RagScoreFilterBinding.inflate(LayoutInflater.from(context))
        initViews()
    }

    private fun setupToolbar() {
        setContentView(binding.root)

        with(binding.toolbarInclude.toolbar) {
            title = activity.getString(R.string.filter)
            inflateMenu(R.menu.menu_filter_apply)
            // The lambda returns false after handling the apply item.
            setOnMenuItemClickListener { if (it.itemId == R.id.menu_apply) applySelection(); false }
            setNavigationOnClickListener { saveAndClose() }
        }
        val searchView: SearchView = binding.searchView
        setupSearchView(searchView)
    }

    private fun initViews() {
        setupToolbar()

        // The listener is registered before rbVehicle is checked below, so that check already runs
        // onCheckedChanged and attaches the score adapter.
        binding.radioGroup.setOnCheckedChangeListener(this)

        binding.recyclerView.layoutManager = LinearLayoutManager(activity)
        adRagScore = RagScoreAdapter()

        binding.searchView.setOnQueryTextListener(
            RagScoreFilter(this)
        )
        adRagScore.setListener(this)

        adRagScore.addFilters(
            RagScoreTitleMapper()
        )

        refreshSelections()
        adRagScore.updateItems(buildRagScoreItems())
        // This is set before rbVehicle is checked, because the else branch of onCheckedChanged
        // reads this lateinit field.
        selectedRagScoreId = adRagScore.selectedId

        binding.rbVehicle.isChecked = true

        // The labels are rebuilt from the adapters' counts, so each header reads its string
        // followed by the count in brackets, for example "( 3 )".
        setOnCountChanged {
            binding.tvCompany.text = activity.getString(R.string.company) + " ( ${companyAdapter.count} )"
            binding.tvBranch.text = activity.getString(R.string.branch) + " ( ${branchAdapter.count} )"
            binding.rbVehicle.text = activity.getString(R.string.rag_score_consider_for)
        }
    }

    /**
     * The checks run in order: company, branch, then score. Only the first empty id gets a
     * message. If company and branch are both "", only the company prompt appears. The network is
     * checked only after all three ids are present.
     */
    private fun applySelection() {
        val companyId = companyAdapter.selectedId
        val branchId  = branchAdapter.selectedId
        val ragScore  = adRagScore.selectedId

        when {
            companyId == "" -> {
                AppUtils.showMessage(context, context.getString(R.string.please_select_company)); return
            }
            branchId == ""  -> {
                AppUtils.showMessage(context, context.getString(R.string.please_select_branch)); return
            }
            ragScore == ""  -> {
                AppUtils.showMessage(context, context.getString(R.string.please_select_rag_score)); return
            }
        }

        if (!NetworkUtils.isConnected(context)) {
            Toast.makeText(context, context.getString(R.string.no_internet), Toast.LENGTH_SHORT).show()
            return
        }

        listener?.let {
            selectedRagScoreId = adRagScore.selectedId
            // Clearing pending changes and staging company and branch come before the listener
            // call, so a later saveAndClose restores these ids.
            setPendingChanges(false)
            stageCompanySelection(companyId)
            stageBranchSelection(branchId)
            selectCompany(companyId)
            selectBranch(branchId)

            it.onFiltersApplied(
                companyId,
                branchId,
                ragScore
            )
            AppUtils.hideKeyboard(context, binding.searchView)
            if (isShowing) dismiss()
            refreshSelections()
        }
    }

    /**
     * The result is true only when the selection is complete and the filter is not locked. The
     * restore that follows discards any unapplied picks.
     */
    private fun saveAndClose() {
        filterResultListener.sendResult(isSelectionComplete() && !AppUtils.isFilterLocked())
        // Restore the last applied selection
        selectCompany(stagedCompanyId)
        selectBranch(stagedBranchId)
        refreshSelections()
        // Rebuilding clears the adapter's selection, so the last applied score has to be selected
        // again afterwards.
        adRagScore.updateItems(buildRagScoreItems())
        adRagScore.select(selectedRagScoreId)
        AppUtils.hideKeyboard(context, binding.searchView)
        if (isShowing) dismiss()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        saveAndClose()
    }

    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        binding.searchView.setQuery("", false)
        binding.searchView.clearFocus()
        AppUtils.hideKeyboard(context, binding.searchView)

        // This reads the group's checked id and ignores checkedId. A null group or any id other
        // than company or branch falls to the score adapter.
        when (group?.checkedRadioButtonId) {
            R.id.rbCompany -> {
                companyAdapter.reload()
                binding.recyclerView.adapter = companyAdapter
                // The scroll is posted so that it runs after the newly set adapter has been handed
                // to the list.
                binding.recyclerView.post { scrollToSelected() }
            }

            R.id.rbBranch -> {
                branchAdapter.reload()
                binding.recyclerView.adapter = branchAdapter
            }

            else -> {
                // Clearing before selecting drops any score picked but not applied. Only
                // selectedRagScoreId stays selected.
                adRagScore.clearSelection()
                adRagScore.select(selectedRagScoreId)
                binding.recyclerView.adapter = adRagScore
            }
        }
    }

    /**
     * The list scrolls to the selected company position only when the company adapter's count is
     * exactly 1.
     */
    private fun RagScoreFilterDialog.scrollToSelected() {
        if (companyAdapter.count == 1) {
            binding.recyclerView.smoothScrollToPosition(companyAdapter.selectedPosition)
        }
    }

    /**
     * Titles and values are paired by index, so the values array needs at least as many entries as
     * titles. With 3 titles, indices 0 to 2 are read from both. Every item starts with isCheck set
     * to true.
     */
    private fun buildRagScoreItems(): ArrayList<RagScoreItem> {
        ragScoreItems.clear()
        adRagScore.clearSelection()

        val titles = context.resources.getStringArray(R.array.rag_score_title)
        val values = context.resources.getStringArray(R.array.rag_score_value)

        for (i in titles.indices) {
            ragScoreItems.add(
                RagScoreItem().apply {
                    filterTitle = titles[i]
                    filterValue = values[i]
                    isCheck = true
                }
            )
        }
        return ragScoreItems
    }

    interface OnRagFilterApplyListener {
        fun onFiltersApplied(selectedCompanyId: String, selectedBranchId: String, selectedRagScoreId: String)
    }

    /**
     * Submitting only hides the keyboard, and returning true consumes the event. Each text change
     * filters the adapter that matches the checked button.
     */
    private class RagScoreFilter(private val dialog: RagScoreFilterDialog) : SearchView.OnQueryTextListener {
        override fun onQueryTextSubmit(query: String): Boolean {
            AppUtils.hideKeyboard(dialog.activity, dialog.binding.searchView)
            return true
        }
        override fun onQueryTextChange(newText: String): Boolean {
            val id = dialog.binding.radioGroup.checkedRadioButtonId
            val filterable = when (id) {
                R.id.rbCompany -> dialog.companyAdapter.filter
                R.id.rbBranch  -> dialog.branchAdapter.filter
                else           -> dialog.adRagScore.filter
            }
            filterable.filter(newText, RagScoreFilterDialog.RagScoreFilterResultListener(dialog))
            return true
        }
    }

    private class RagScoreFilterResultListener(private val dialog: RagScoreFilterDialog) : android.widget.Filter.FilterListener {
        override fun onFilterComplete(count: Int) {
            // The empty view shows only when the filter leaves zero rows. Any other count hides
            // it.
            dialog.binding.emptyInclude.emptyView.visibility =
                if (count == 0) View.VISIBLE else View.GONE
        }
    }

    // Supplies the text the adapter's filter matches against
    class RagScoreTitleMapper : BaseRecyclerAdapter.FilterMatcher<RagScoreItem> {
        override fun apply(item: RagScoreItem): String = item.filterTitle
    }
}
