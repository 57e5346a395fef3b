package app.dialogs

import android.content.Context
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.ListView
import androidx.appcompat.app.AppCompatDialog
import androidx.appcompat.widget.Toolbar
import app.listeners.GeofenceSelectListener
import com.welratec.trakzeelocal.R
import welratec.trakzee.models.SpinnerItem

/**
 * A full-screen pick-one list: a title bar and the items, the current one checked. A tap reports
 * the item's id and text to the select listener and closes the dialog.
 */
open class DropDownDialog(context: Context, theme: Int) : AppCompatDialog(context, theme) {
    private var titleText: CharSequence? = null
    private var items: List<SpinnerItem> = emptyList()
    private var selectedId: String? = null
    private var listener: GeofenceSelectListener? = null
    private lateinit var toolbar: Toolbar
    private lateinit var listView: ListView

    init {
        setupView()
    }

    /** Builds the title bar and the list. */
    fun setupView() {
        toolbar = Toolbar(context).apply {
            title = titleText
            setNavigationIcon(R.drawable.ic_close_new)
            setNavigationOnClickListener { dismiss() }
        }
        listView = ListView(context).apply {
            choiceMode = ListView.CHOICE_MODE_SINGLE
            setOnItemClickListener { _, _, position, _ ->
                val item = items[position]
                selectedId = item.spinnerId
                listener?.onItemSelected(item.spinnerId, item.spinnerText)
                dismiss()
            }
        }
        setContentView(LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(toolbar)
            addView(listView)
        })
        showItems()
    }

    override fun setTitle(title: CharSequence?) {
        titleText = title
        if (::toolbar.isInitialized) toolbar.title = title
    }

    /** Shows the items, the one whose id is selectedId checked. */
    fun setData(items: List<SpinnerItem>, selectedId: String?) {
        this.items = items
        this.selectedId = selectedId
        showItems()
    }

    fun setOnSelectListener(listener: GeofenceSelectListener) {
        this.listener = listener
    }

    // Names callers use (aliases of the members above).
    fun setSelectListener(listener: GeofenceSelectListener) = setOnSelectListener(listener)
    fun setListener(listener: GeofenceSelectListener) = setOnSelectListener(listener)
    fun setItems(items: List<SpinnerItem>, selectedId: String?) = setData(items, selectedId)

    private fun showItems() {
        listView.adapter = ArrayAdapter(
            context, android.R.layout.simple_list_item_single_choice, items.map { it.spinnerText }
        )
        val position = items.indexOfFirst { it.spinnerId == selectedId }
        if (position >= 0) listView.setItemChecked(position, true)
    }
}
