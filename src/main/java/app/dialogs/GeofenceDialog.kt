package app.dialogs

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatDialog
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.LinearLayoutManager
import app.layout.binding.DialogPickListBinding
import app.layout.binding.LayFilterBinding
import app.listeners.GeofenceSelectListener
import com.welratec.trakzeelocal.R
import welratec.trakzee.models.SpinnerItem

/**
 * Full-screen list to pick entries from (geofences, vehicles, users, days…). With multiChoice the
 * rows are checked and the choice is handed to the listener on apply; the entry with id "0" is
 * "All" and stands for every entry. Without it a tap picks one entry and closes the dialog.
 */
open class GeofenceDialog(
    context: Context,
    theme: Int,
    private val multiChoice: Boolean = true
) : AppCompatDialog(context, theme) {

    private val binding = DialogPickListBinding.inflate(LayoutInflater.from(context))
    private val adapter = PickListAdapter()
    private var listener: GeofenceSelectListener? = null

    init {
        setContentView(binding.root)
        binding.recyclerView.layoutManager = LinearLayoutManager(context)
        binding.recyclerView.adapter = adapter
        binding.toolbarLayout.toolbar.setNavigationOnClickListener { dismiss() }
        if (multiChoice) {
            binding.toolbarLayout.toolbar.inflateMenu(R.menu.menu_filter_apply)
            binding.toolbarLayout.toolbar.setOnMenuItemClickListener {
                if (it.itemId == R.id.menu_apply) {
                    listener?.onItemSelected(getSelectedIds(), getSelectedNames())
                    dismiss()
                }
                true
            }
        }
        binding.searchView.setIconifiedByDefault(false)
        binding.searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean = true

            override fun onQueryTextChange(newText: String): Boolean {
                adapter.filter.filter(newText)
                return true
            }
        })
        adapter.setItemClickListener { _, item -> onRowTapped(item) }
    }

    override fun onStart() {
        super.onStart()
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    override fun dismiss() {
        binding.searchView.setQuery("", false)
        super.dismiss()
    }

    fun setOnItemSelectListener(listener: GeofenceSelectListener) {
        this.listener = listener
    }

    fun setDialogTitle(title: String) {
        binding.toolbarLayout.toolbar.title = title
    }

    // The names the screens call these members by (kept so their lines stay as written).
    fun setOnApplyListener(listener: GeofenceSelectListener) = setOnItemSelectListener(listener)
    fun setOnCompanySelectListener(listener: GeofenceSelectListener) = setOnItemSelectListener(listener)
    fun setOnSelectListener(listener: GeofenceSelectListener) = setOnItemSelectListener(listener)
    fun setSelectListener(listener: GeofenceSelectListener) = setOnItemSelectListener(listener)
    fun setTitleText(title: String) = setDialogTitle(title)
    fun setListTitle(title: String) = setDialogTitle(title)
    fun getSelectedName(): String = name()
    fun getSelectedText(): String = getSelectedNames()
    fun getListAdapter(): PickListAdapter? = getAdapter()
    fun setSelectedItems(items: List<SpinnerItem>, selectedIds: String) = setItems(items, selectedIds)

    override fun setTitle(title: CharSequence?) {
        super.setTitle(title)
        binding.toolbarLayout.toolbar.title = title
    }

    fun disableSearch() {
        binding.searchView.visibility = View.GONE
    }

    fun getAdapter(): PickListAdapter? = adapter

    /** Shows the entries; those whose id is in selectedIds (comma-separated) are selected. */
    fun setItems(items: List<SpinnerItem>, selectedIds: String) {
        adapter.replaceItems(ArrayList(items))
        adapter.setSelectedIds(selectedIds)
    }

    fun setSelectedId(id: String) = adapter.setSelectedIds(id)

    fun setSelectedIds(ids: String) = adapter.setSelectedIds(ids)

    /** The comma-joined ids of the selected entries; "0" when "All" is selected. */
    fun getSelectedIds(): String {
        val checked = adapter.getFilteredItems().filter { it.isChecked }
        return if (checked.any { it.spinnerId == ALL_ID }) ALL_ID else checked.joinToString(",") { it.spinnerId }
    }

    /** The comma-joined names of the selected entries; the "All" entry's name when it is selected. */
    fun getSelectedNames(): String {
        val checked = adapter.getFilteredItems().filter { it.isChecked }
        return checked.firstOrNull { it.spinnerId == ALL_ID }?.spinnerText ?: checked.joinToString(",") { it.spinnerText }
    }

    fun getSelectedItem(): SpinnerItem? = adapter.getFilteredItems().firstOrNull { it.isChecked }

    /** The name of the selected entry ("" when none). */
    fun name(): String = getSelectedItem()?.spinnerText ?: ""

    private fun onRowTapped(item: SpinnerItem) {
        if (multiChoice) {
            adapter.toggle(item)
        } else {
            adapter.setSelectedIds(item.spinnerId)
            listener?.onItemSelected(item.spinnerId, item.spinnerText)
            dismiss()
        }
    }

    /** The entries of the dialog; checks are kept on each SpinnerItem's isChecked. */
    inner class PickListAdapter : BaseRecyclerAdapter<SpinnerItem, LayFilterBinding>(LayFilterBinding::inflate) {

        init {
            addFilters(object : FilterMatcher<SpinnerItem> {
                override fun apply(item: SpinnerItem): String = item.spinnerText
            })
        }

        override fun bindItem(binding: LayFilterBinding, item: SpinnerItem, position: Int) {
            binding.tvFilterName.text = item.spinnerText
            binding.cbFilter.isChecked = item.isChecked
        }

        fun setSelectedIds(ids: String) {
            val selected = ids.split(",").map { it.trim() }
            val all = multiChoice && ALL_ID in selected
            getFilteredItems().forEach { it.isChecked = all || it.spinnerId in selected }
            notifyDataSetChanged()
        }

        fun clearSelection() {
            getFilteredItems().forEach { it.isChecked = false }
            notifyDataSetChanged()
        }

        /** Checking "All" checks every entry; unchecking any entry unchecks "All". */
        fun toggle(item: SpinnerItem) {
            item.isChecked = !item.isChecked
            val list = getFilteredItems()
            if (item.spinnerId == ALL_ID) list.forEach { it.isChecked = item.isChecked }
            else if (!item.isChecked) list.filter { it.spinnerId == ALL_ID }.forEach { it.isChecked = false }
            notifyDataSetChanged()
        }
    }

    companion object {
        const val ALL_ID = "0"
    }
}
