/*
 * Shows report rows in a FixTableLayout by attaching an inner RecyclerView adapter to its list and
 * building the header views from the column titles. Two lists are kept: allItems holds every row
 * that was set, and shownItems is what the table draws after a search or sort; both setData and
 * the search filter rebuild shownItems from allItems. A header tap records the column and its
 * direction and passes them to the header listener, which is expected to call sortColumn;
 * sortColumn then reads the same state to decide whether to reverse. Check marks are stored by
 * shown position, so every change to the rows clears them.
 */
package app.table

import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.tableitem.TableTitleItem
import app.tablemodel.TableRowProvider
import com.welratec.report.overview.FixTableLayout

/**
 * Fills a FixTableLayout with report rows. `titles` are the columns (the first one sits under the
 * corner text), `bottomTexts` an optional bottom row. The rows shown are the data set with
 * setData/addData, narrowed by the search filter and ordered by sortColumn.
 */
open class ReportTableAdapter<T : TableRowProvider>(
    val fixTableLayout: FixTableLayout,
    titles: ArrayList<TableTitleItem>,
    private val bottomTexts: ArrayList<TableTitleItem>,
    private val cornerText: String,
) : Filterable {

    /**
     * Told when a row's check box changes. Setting one shows a check box in each row's first cell.
     */
    interface SelectionListener<in T> {
        fun onSelectionChanged(position: Int, isSelected: Boolean, item: T) {}
    }

    /**
     * Replaced by setTitleItems. Both the header and newly created rows take their column count
     * from this list.
     */
    private var titles: List<TableTitleItem> = titles
    /**
     * This list is locked because the search filter copies it on a worker thread while setData,
     * addData and sortColumn change it on the main thread.
     */
    private val allItems = ArrayList<T>()
    /**
     * RecyclerView positions, selectionMap keys and listener positions all index this list.
     * setData and publishResults replace it with a whole new list.
     */
    private var shownItems = ArrayList<T>()
    private var selectionListener: SelectionListener<T>? = null
    private var itemClickListener: ((Int, T) -> Unit)? = null
    private var headerClickListener: ((Int, TableTitleItem, String, Boolean) -> Unit)? = null
    private var rowBinder: ((Int, ArrayList<TextView>, ArrayList<ImageView>) -> Unit)? = null
    private var cellBinder: ((Int, TextView, ImageView, Int) -> Unit)? = null
    /**
     * Used as the row view type. Raising it makes RecyclerView build new rows instead of reusing
     * rows made for old titles or without a check box.
     */
    private var rowVersion = 0
    /**
     * -1 means no title has been tapped yet, so the first tap on any column sorts ascending.
     */
    private var sortedColumn = -1
    private var ascending = true

    /** Checked rows by position in the shown list. */
    val selectionMap = HashMap<Int, Boolean>()

    val itemCount: Int
        get() = shownItems.size

    private val rowAdapter = RowAdapter()

    /**
     * The adapter and header are set up here, so the table shows its titles before any data
     * arrives.
     */
    init {
        fixTableLayout.recyclerView.adapter = rowAdapter
        showHeader()
    }

    /**
     * Both lists are rebuilt from the new data, so an active search query no longer applies. Null
     * leaves the table empty.
     */
    fun setData(list: List<T>?) {
        synchronized(allItems) {
            allItems.clear()
            list?.let { allItems.addAll(it) }
            shownItems = ArrayList(allItems)
        }
        rowsChanged()
    }

    /**
     * The new rows are appended to both lists without passing through the search filter, so they
     * show even if they don't match the current query.
     */
    fun addData(list: List<T>?) {
        list ?: return
        synchronized(allItems) { allItems.addAll(list) }
        shownItems.addAll(list)
        rowsChanged()
    }

    fun clearData() = setData(null)

    /** The rows as shown: after search and sort. */
    fun getAllData(): ArrayList<T> = ArrayList(shownItems)

    fun getItem(position: Int): T = shownItems[position]

    /**
     * Returns the shown rows whose positions are marked true. For example, {0=true, 2=false,
     * 3=true} returns rows 0 and 3.
     */
    fun getSelectedItems(): ArrayList<T> =
        ArrayList(shownItems.filterIndexed { index, _ -> selectionMap[index] == true })

    /**
     * Raising rowVersion makes RecyclerView build new rows with the new column count instead of
     * rebinding the old ones.
     */
    fun setTitleItems(titles: ArrayList<TableTitleItem>) {
        this.titles = titles
        rowVersion++
        showHeader()
        rowAdapter.notifyDataSetChanged()
    }

    /** Redraws the rows, e.g. after a change to selectionMap. */
    fun notifyDataChanged() = rowAdapter.notifyDataSetChanged()

    /** The rows changed: check marks by position no longer apply. */
    private fun rowsChanged() {
        // Positions shift when rows change, so any stored check marks would point at the wrong
        // rows.
        selectionMap.clear()
        rowAdapter.notifyDataSetChanged()
    }

    /**
     * createRow adds a check box only while a listener is set, so rowVersion is raised to force
     * rows to be rebuilt.
     */
    fun setSelectionListener(listener: SelectionListener<T>) {
        selectionListener = listener
        rowVersion++
        rowAdapter.notifyDataSetChanged()
    }

    fun setOnItemClickListener(listener: (Int, T) -> Unit) {
        itemClickListener = listener
    }

    /** Called with (column, its title, its key, ascending) when a title is tapped; ascending flips on each tap of the same column. */
    fun setOnHeaderClickListener(listener: (Int, TableTitleItem, String, Boolean) -> Unit) {
        headerClickListener = listener
    }

    /** Called with (row, text views, image views) of every column each time a row is bound. */
    fun setRowBinder(binder: (Int, ArrayList<TextView>, ArrayList<ImageView>) -> Unit) {
        rowBinder = binder
        rowAdapter.notifyDataSetChanged()
    }

    /** Called with (row, text view, image view, column) for every cell each time a row is bound. */
    fun setCellBinder(binder: (Int, TextView, ImageView, Int) -> Unit) {
        cellBinder = binder
        rowAdapter.notifyDataSetChanged()
    }

    /** Sorts the rows with the comparator, reversed when the last title tap asked for descending. */
    fun sortColumn(column: Int, comparator: Comparator<T>) {
        // The comparator is reversed only when this column was the last one tapped and that tap
        // chose descending. For example, a second tap on column 2 sets ascending to false, so
        // sortColumn(2, c) sorts with c.reversed().
        val order = if (sortedColumn == column && !ascending) comparator.reversed() else comparator
        // allItems is sorted as well, so clearing a search later still shows the rows in sorted
        // order.
        synchronized(allItems) { allItems.sortWith(order) }
        shownItems.sortWith(order)
        rowsChanged()
    }

    /** Shows the icon in place of the cell's text. */
    fun setStatus(resId: Int, imageView: ImageView, textView: TextView) {
        imageView.setImageResource(resId)
        imageView.visibility = View.VISIBLE
        textView.visibility = View.GONE
    }

    private fun showHeader() {
        // The corner text replaces only the first title, and only when it is not blank.
        val titleViews = titles.mapIndexed { index, item ->
            val text = if (index == 0 && cornerText.isNotBlank()) cornerText else item.title
            fixTableLayout.createTitleView(text, item).apply {
                setOnClickListener {
                    // A new column starts ascending, and a repeated tap on the same column flips
                    // the direction.
                    ascending = if (sortedColumn == index) !ascending else true
                    sortedColumn = index
                    headerClickListener?.invoke(index, item, item.key, ascending)
                }
            }
        }
        fixTableLayout.setHeader(titleViews, bottomTexts, titles)
    }

    override fun getFilter(): Filter = object : Filter() {
        // Android runs this method on a worker thread, so it filters a copy of allItems taken
        // under the lock.
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            val query = constraint?.toString()?.trim().orEmpty()
            val snapshot = synchronized(allItems) { ArrayList(allItems) }
            // An empty or all-space query shows every row. Otherwise a row matches if any cell
            // contains the query, ignoring case; for example, "ab" matches "CAB-12".
            val list = if (query.isEmpty()) snapshot else ArrayList(snapshot.filter { item ->
                item.getTableRowData().any { it.value.contains(query, true) }
            })
            return FilterResults().apply {
                values = list
                count = list.size
            }
        }

        @Suppress("UNCHECKED_CAST")
        override fun publishResults(constraint: CharSequence?, results: FilterResults) {
            // Android runs this on the main thread. Because the result comes from allItems, it
            // keeps the last sort order.
            shownItems = results.values as ArrayList<T>
            rowsChanged()
        }
    }

    private inner class RowHolder(val row: FixTableLayout.Row) : RecyclerView.ViewHolder(row.root)

    private inner class RowAdapter : RecyclerView.Adapter<RowHolder>() {
        override fun getItemCount(): Int = shownItems.size

        // Rows built for other columns or without the check box are not reused.
        override fun getItemViewType(position: Int): Int = rowVersion

        /**
         * Each row is built with the titles and listener current at creation time, which is why
         * rowVersion must change when either of them changes.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RowHolder =
            RowHolder(fixTableLayout.createRow(titles, selectionListener != null))

        /**
         * Rows are recycled, so each cell is reset first. A column with no cell of its own shows
         * empty text. cellBinder runs for each cell, then rowBinder runs once with all of the
         * row's views.
         */
        override fun onBindViewHolder(holder: RowHolder, position: Int) {
            val item = shownItems[position]
            val row = holder.row
            val cells = item.getTableRowData()
            row.textViews.forEachIndexed { column, textView ->
                val imageView = row.imageViews[column]
                fixTableLayout.resetCell(column, textView, imageView)
                textView.text = cells.getOrNull(column)?.value ?: ""
                cellBinder?.invoke(position, textView, imageView, column)
            }
            rowBinder?.invoke(position, row.textViews, row.imageViews)
            row.checkBox?.let { checkBox ->
                checkBox.setOnCheckedChangeListener(null)
                // The old listener is removed first so that setting isChecked on a recycled row
                // does not report a change for the row it showed before.
                checkBox.isChecked = selectionMap[position] == true
                checkBox.setOnCheckedChangeListener { _, checked ->
                    val index = holder.bindingAdapterPosition
                    // The position is read when the box is tapped, and a row that is no longer
                    // bound to any position is ignored.
                    if (index == RecyclerView.NO_POSITION) return@setOnCheckedChangeListener
                    selectionMap[index] = checked
                    selectionListener?.onSelectionChanged(index, checked, shownItems[index])
                }
            }
            // The position is also read when the row is tapped, so a tap during a refresh that has
            // not yet been laid out does nothing.
            row.root.setOnClickListener {
                val index = holder.bindingAdapterPosition
                if (index != RecyclerView.NO_POSITION) itemClickListener?.invoke(index, shownItems[index])
            }
        }
    }

    // Names report screens call, one line each (aliases of the members above).
    var items: List<T>
        /**
         * Each JvmName keeps a generated accessor from clashing with the function of the same JVM
         * signature declared below.
         */
        @JvmName("itemsList") get() = getAllData()
        @JvmName("setItemsList") set(value) = setData(value)
    fun setItems(list: List<T>?) = setData(list)
    fun updateItems(list: List<T>?) = setData(list)
    fun setTableData(list: List<T>?) = setData(list)
    fun clear() = clearData()
    fun clearItems() = clearData()
    fun clearTable() = clearData()
    fun clearRows() = clearData()
    fun reset() = clearData()
    /**
     * refresh and notifyChanged empty the table just as clearData does; notifyDataChanged redraws
     * it without dropping any rows.
     */
    fun refresh() = clearData()
    fun notifyChanged() = clearData()
    fun getItems(): ArrayList<T> = getAllData()
    fun getRows(): ArrayList<T> = getAllData()
    fun visibleItems(): ArrayList<T> = getAllData()
    fun getItemAt(position: Int): T = getItem(position)
    fun setImageBinder(binder: (Int, ArrayList<TextView>, ArrayList<ImageView>) -> Unit) = setRowBinder(binder)
    fun setIcon(resId: Int, imageView: ImageView, textView: TextView) = setStatus(resId, imageView, textView)
    fun setCellStyle(binder: (Int, TextView, ImageView, Int) -> Unit) = setCellBinder(binder)
    fun setCellClickListener(binder: (Int, TextView, ImageView, Int) -> Unit) = setCellBinder(binder)
    /**
     * The ascending flag is dropped, so callers of this form can't tell which direction the tap
     * asked for.
     */
    fun setSortListener(listener: (Int, TableTitleItem, String) -> Unit) =
        setOnHeaderClickListener { column, title, key, _ -> listener(column, title, key) }
    fun sortBy(column: Int, comparator: Comparator<T>) = sortColumn(column, comparator)
    fun sort(column: Int, comparator: Comparator<T>) = sortColumn(column, comparator)
    fun sortByColumn(column: Int, comparator: Comparator<T>) = sortColumn(column, comparator)
    fun setSortHandler(listener: (Int, TableTitleItem, String) -> Unit) = setSortListener(listener)
    fun setOnColumnClickListener(listener: (Int, TableTitleItem, String) -> Unit) = setSortListener(listener)
    fun setRows(list: List<T>?) = setData(list)
    fun sortItems(column: Int, comparator: Comparator<T>) = sortColumn(column, comparator)
    fun setOnRowClickListener(listener: (Int, T) -> Unit) = setOnItemClickListener(listener)
    fun itemAt(position: Int): T = getItem(position)
    val selectedItems: ArrayList<T> @JvmName("selectedItemsList") get() = getSelectedItems()
    val dataList: ArrayList<T> get() = getAllData()
    val currentItems: ArrayList<T> get() = getAllData()
    /**
     * Wraps the lambda in a SelectionListener, which also adds a check box to each row.
     */
    fun setSelectionCallback(callback: (Int, Boolean, T) -> Unit) = setSelectionListener(object : SelectionListener<T> {
        override fun onSelectionChanged(position: Int, isSelected: Boolean, item: T) = callback(position, isSelected, item)
    })
    fun setItemClickListener(listener: (Int, T) -> Unit) = setOnItemClickListener(listener)
    fun replaceItems(list: List<T>?) = setData(list)
    fun setCellRenderer(binder: (Int, ArrayList<TextView>, ArrayList<ImageView>) -> Unit) = setRowBinder(binder)

    /** Told which row was tapped (the form taking a listener object; see setOnItemClickListener). */
    interface ItemClickListener<in T> {
        fun onItemClick(item: T)
    }

    /**
     * firstColumnKey becomes the corner text, so a non-blank value replaces the first column's
     * title.
     */
    constructor(
        fixTableLayout: FixTableLayout,
        headerTitles: ArrayList<TableTitleItem>,
        optionalTitles: ArrayList<TableTitleItem>,
        firstColumnKey: String,
        listener: ItemClickListener<T>,
    ) : this(fixTableLayout, headerTitles, optionalTitles, firstColumnKey) {
        // The tapped position is dropped, and only the row is passed to the listener.
        setOnItemClickListener { _, item -> listener.onItemClick(item) }
    }
}
