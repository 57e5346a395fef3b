/*
 * Shows a filter dialog whose only handled tab, rbStatus, lists statuses from ExpiryStatusAdapter
 * with the search box hidden. currentQuery holds the status string last applied, or the adapter's
 * initial selection. Apply needs network access and a listener; it stores the selected string and
 * passes it to the listener as an Int. Cancel, back and the base-class restore action all write
 * currentQuery back into the adapter, discarding unapplied picks.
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
import app.layout.binding.StatusFilterBinding
import adapters.ExpiryStatusAdapter
import app.utils.AppUtils
import app.utils.NetworkUtils
import app.adapters.CategoryListAdapterHost
import app.base.BaseFilterDialog
import com.welratec.trakzeelocal.R

class StatusFilterDialog(mContext: FragmentActivity, private val listener: StatusSelectListener?) : BaseFilterDialog(mContext), RadioGroup.OnCheckedChangeListener, CategoryListAdapterHost.SelectionListener {

     val binding: StatusFilterBinding = StatusFilterBinding.inflate(LayoutInflater.from(getContext()))
    /**
     * Holds the selected-status string, not search text; it is updated only by a successful apply.
     */
    private var currentQuery = ""
    private lateinit var statusAdapter: ExpiryStatusAdapter

    init {
        setContentView(binding.root)
        val mSearchView = binding.searchView
        setupSearchView(mSearchView)
        binding.toolbarLayout.toolbar.setTitle(mContext.getString(R.string.filter))
        binding.toolbarLayout.toolbar.inflateMenu(R.menu.menu_filter_apply)
        binding.toolbarLayout.toolbar.setOnMenuItemClickListener {
            onMenuItemClick(it)
        }
        binding.toolbarLayout.toolbar.setNavigationOnClickListener {
            onNavigationClick(it)
        }
        binding.radioGroup.setOnCheckedChangeListener(this)
        val mLayoutManager = LinearLayoutManager(mContext)
        binding.recyclerView.layoutManager = mLayoutManager
        statusAdapter = ExpiryStatusAdapter(mContext)
        // Remember the applied selection so it can be restored on cancel
        currentQuery = statusAdapter.getSelectedItem()
        binding.searchView.setOnQueryTextListener(QueryListener())
        // The check runs after the radio listener is set, so onCheckedChanged attaches
        // statusAdapter; until then the RecyclerView has no adapter.
        binding.radioGroup.check(R.id.rbStatus)
        // The base class runs restoreSelection as its restore action.
        setRestoreAction { this.restoreSelection() }
    }

    private fun onMenuItemClick(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_apply -> applySelection()
        }
        return false
    }

    private fun onNavigationClick(view: View) {
        cancelSelection()
    }

    /**
     * If offline, only a toast is shown. With a null listener nothing happens at all: the dialog
     * stays open and currentQuery is unchanged.
     */
    private fun applySelection() {
        val statuses = statusAdapter.getSelectedItem()
        if (NetworkUtils.isOnline(context)) {
            if (listener != null) {
                // currentQuery is updated before the callback. The selected string must parse as
                // an Int, or toInt throws before the dialog closes.
                currentQuery = statuses

                // Callers receive the selected status id (-1 for all).
                listener.onStatusSelected(statuses.toInt())
                AppUtils.hideKeyboard(context, binding.searchView)
                if (isShowing) {
                    dismiss()
                }
            }
        } else {
            Toast.makeText(context, context.getString(R.string.no_internet), Toast.LENGTH_SHORT)
                    .show()
        }
    }

    /**
     * Drops any unapplied pick by reselecting currentQuery, then closes if still showing.
     */
    private fun cancelSelection() {
        statusAdapter.setSelectedItem(currentQuery)
        AppUtils.hideKeyboard(context, binding.searchView)
        if (isShowing) {
            dismiss()
        }
    }

    private fun restoreSelection() {
        statusAdapter.setSelectedItem(currentQuery)
    }

    /**
     * The rbObject label counts the base class's objectAdapter selection, shown as "<label> ( n
     * )".
     */
    override fun updateTitle() {
        binding.rbObject.text = context.getString(R.string.`object`) + " ( " + objectAdapter().getSelectedCount() + " )"
    }

    override fun dismiss() {
        super.dismiss()
        binding.searchView.setQuery("", false)
        binding.searchView.clearFocus()
        AppUtils.hideKeyboard(context, binding.searchView)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        cancelSelection()
    }

    /**
     * Search and divider are made visible first, then hidden for rbStatus. Any other checked id
     * leaves the current adapter attached with search shown.
     */
    override fun onCheckedChanged(radioGroup: RadioGroup, checkedId: Int) {
        binding.searchView.setQuery("", false)
        binding.searchView.clearFocus()
        AppUtils.hideKeyboard(context, binding.searchView)
        binding.emptyLayout.tvEmpty.visibility = View.INVISIBLE
        binding.searchView.visibility = View.VISIBLE
        binding.searchDivider.visibility = View.VISIBLE

        when (radioGroup.checkedRadioButtonId) {
            R.id.rbStatus -> {
                binding.recyclerView.setAdapter(statusAdapter)
                binding.searchView.visibility = View.GONE
                binding.searchDivider.visibility = View.GONE
            }
        }
    }

    private inner class QueryListener : SearchView.OnQueryTextListener {

        override fun onQueryTextSubmit(query: String): Boolean {
            AppUtils.hideKeyboard(activityContext(), binding.searchView)
            return true
        }

        /**
         * Only the rbStatus tab reacts to queries; text typed on any other tab is ignored.
         */
        override fun onQueryTextChange(query: String): Boolean {
            when (binding.radioGroup.checkedRadioButtonId) {
                R.id.rbStatus -> statusAdapter.filter.filter(query, FilterCompleteListener())
            }
            return true
        }
    }

    interface StatusSelectListener {
        fun onStatusSelected(position: Int)
    }

    private inner class FilterCompleteListener : Filter.FilterListener {
        /**
         * Shows the empty message when filtering leaves zero results and removes it otherwise.
         */
        override fun onFilterComplete(i: Int) {
            binding.emptyLayout.tvEmpty.visibility = if (i == 0) View.VISIBLE else View.GONE
        }

    }

    
}
