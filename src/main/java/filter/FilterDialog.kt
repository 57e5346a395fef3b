/*
 * Shows a searchable, full-screen list of entries and hands back the one tapped. setItems loads
 * every entry into the inner adapter, marks the entry whose id matches as selected, and reapplies
 * the current search. Typing in the search field narrows the rows the adapter shows. A tap goes
 * through onTapped, which updates selectedId and selectedName, calls the listener and closes the
 * dialog. The adapter reads those two fields when it binds each row, so a row's check box follows
 * the current selection.
 */
package filter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatDialog
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.layout.binding.DialogPickListBinding
import app.layout.binding.LayFilterBinding
import welratec.trakzee.models.DefaultItem

/**
 * Full-screen list of id/name entries of which one is picked: a tap selects the entry, reports it
 * and closes the list. With allowDeselect a tap on the selected entry clears the choice instead
 * (reported as id -1 and an empty name).
 */
class FilterDialog(
    context: Context,
    theme: Int,
    private val allowDeselect: Boolean = false
) : AppCompatDialog(context, theme) {

    private val binding = DialogPickListBinding.inflate(LayoutInflater.from(context))
    val adapter = ItemAdapter()
    private var listener: ((Int, String) -> Unit)? = null

    /**
     * selectedId 0 with selectedName "" is the "nothing selected" state; select(null) returns to
     * it.
     */
    var selectedId = 0
        private set
    var selectedName = ""
        private set

    init {
        setContentView(binding.root)
        binding.recyclerView.layoutManager = LinearLayoutManager(context)
        binding.recyclerView.adapter = adapter
        binding.toolbarLayout.toolbar.setNavigationOnClickListener { dismiss() }
        binding.searchView.setIconifiedByDefault(false)
        binding.searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean = true

            override fun onQueryTextChange(newText: String): Boolean {
                adapter.search(newText)
                return true
            }
        })
    }

    /**
     * The window is stretched to fill the screen each time the dialog starts; if there is no
     * window, nothing happens.
     */
    override fun onStart() {
        super.onStart()
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    /**
     * The dialog uses its own layout, so the title is also copied onto that layout's toolbar to
     * make it visible.
     */
    override fun setTitle(title: CharSequence?) {
        super.setTitle(title)
        binding.toolbarLayout.toolbar.title = title
    }

    fun setOnItemSelected(listener: (Int, String) -> Unit) {
        this.listener = listener
    }

    /** For the short lists (expense types): no search field. */
    fun setup() {
        binding.searchView.visibility = View.GONE
    }

    /**
     * If no entry has selectedId (for example, 5 is asked for but absent), the selection resets to
     * 0 and "". select runs before search: select only refreshes rows, while search rebuilds the
     * shown list from the new items under the current query.
     */
    fun setItems(items: ArrayList<DefaultItem>, selectedId: Int) {
        adapter.items.clear()
        adapter.items.addAll(items)
        select(items.firstOrNull { it.id == selectedId })
        adapter.search(binding.searchView.query?.toString().orEmpty())
    }

    private fun select(item: DefaultItem?) {
        selectedId = item?.id ?: 0
        selectedName = item?.name ?: ""
        adapter.notifyDataSetChanged()
    }

    /**
     * With allowDeselect, tapping the entry that is already selected clears the choice instead of
     * selecting it again. In both branches the query is emptied without submitting, so the search
     * field is blank the next time the list opens.
     */
    private fun onTapped(item: DefaultItem) {
        if (allowDeselect && item.id == selectedId) {
            select(null)
            listener?.invoke(-1, "")
        } else {
            select(item)
            listener?.invoke(item.id, item.name)
        }
        binding.searchView.setQuery("", false)
        dismiss()
    }

    /** items holds every entry; the list shows those whose name matches the search. */
    inner class ItemAdapter : RecyclerView.Adapter<ItemAdapter.Holder>() {
        val items = ArrayList<DefaultItem>()
        private val shown = ArrayList<DefaultItem>()

        inner class Holder(val binding: LayFilterBinding) : RecyclerView.ViewHolder(binding.root)

        /**
         * The query is trimmed and matched without regard to case, so " ab " matches "Cab". An
         * empty query matches every entry.
         */
        fun search(query: String) {
            shown.clear()
            shown.addAll(items.filter { it.name.contains(query.trim(), true) })
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
            Holder(LayFilterBinding.inflate(LayoutInflater.from(parent.context), parent, false))

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val item = shown[position]
            holder.binding.tvFilterName.text = item.name
            // The name check means the empty state (0, "") leaves every box unchecked, even for an
            // entry whose id is 0.
            holder.binding.cbFilter.isChecked = item.id == selectedId && selectedName.isNotEmpty()
            // The listener is set again on every bind, so each row reports the item it currently
            // shows.
            holder.binding.root.setOnClickListener { onTapped(item) }
        }

        override fun getItemCount(): Int = shown.size
    }
}
