package app.base

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.LiveData
import app.dialogs.BaseFragment
import app.errors.ErrorHandler
import app.layout.binding.PanelTableViewBinding
import app.map.Resource
import app.table.ReportTableAdapter
import app.tableitem.TableTitleItem
import app.tablemodel.TableRowProvider
import com.welratec.trakzeelocal.R
import welratec.trakzee.widget.MySearchView

/**
 * A drawer list of saved items in a table, as the expense overview: add and a tapped row open the item's detail
 * screen ([detailIntent], null for a new item), whose RESULT_OK (a save or delete) reloads the list.
 */
abstract class OverviewListFragment<T : TableRowProvider> :
    BaseFragment<PanelTableViewBinding>(PanelTableViewBinding::inflate) {
    lateinit var adapter: ReportTableAdapter<T>

    private val detailLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK) load()
    }

    abstract fun getTitleItems(): ArrayList<TableTitleItem>

    /** Asks the server for the rows, which come back through [showRows]. */
    abstract fun loadRows()

    abstract fun detailIntent(item: T?): Intent

    /** The view model's rows, observed while the view lives; null where [loadRows] hands them to [showRows] itself. */
    open val rows: LiveData<out Resource<List<T>?>>? get() = null

    open fun createAdapter(titles: ArrayList<TableTitleItem>) =
        ReportTableAdapter<T>(binding.fixTableLayout, titles, ArrayList(), titles[0].title)

    override fun onViewReady(rootView: View, savedInstanceState: Bundle?) {
        adapter = createAdapter(getTitleItems())
        @Suppress("UNCHECKED_CAST")
        (rows as LiveData<Resource<List<T>?>>?)?.observe(viewLifecycleOwner, ::showRows)
        adapter.setOnItemClickListener { _, item -> detailLauncher.launch(detailIntent(item)) }
        load()
    }

    private fun load() {
        adapter.clearData()
        showLoading()
        loadRows()
    }

    fun showRows(result: Resource<List<T>?>) {
        hideLoading()
        when (result) {
            is Resource.Success -> adapter.setData(result.data)
            is Resource.Error -> ErrorHandler.handle(result, requireActivity())
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_search_and_fliter_and_plus, menu)
        menu.findItem(R.id.menu_filter).isVisible = false
        (menu.findItem(R.id.menu_search).actionView as MySearchView).setAdapter(adapter)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.menu_add) detailLauncher.launch(detailIntent(null))
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        detailLauncher.unregister()
        super.onDestroy()
    }
}
