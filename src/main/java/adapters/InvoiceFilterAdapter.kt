package adapters

import android.content.Context
import app.dialogs.BaseRecyclerAdapter
import app.layout.binding.LayFilterBinding
import extensions.setClickListener
import welratec.trakzee.models.SpinnerItem

/**
 * The invoice targets of the payment filter (admin "1", reseller "2", company "3"), one checked
 * at a time: the one whose id is selectedId (0: none). A tap checks the row and tells the
 * listener.
 */
class InvoiceFilterAdapter(context: Context) :
    BaseRecyclerAdapter<SpinnerItem, LayFilterBinding>(LayFilterBinding::inflate) {

    interface InvoiceFilterAdapterListener {
        fun onInvoiceSelectionChanged()
    }

    private var singleSelect = true
    private var listener: InvoiceFilterAdapterListener? = null

    var selectedId: Int = 0
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /** 1 when a target is checked, else 0. */
    val selectedCount: Int
        get() = if (getFilteredItems().any { it.spinnerId.toInt() == selectedId }) 1 else 0

    val selectedIdsString: String
        get() = selectedId.toString()

    fun getFirstSelectedIndex(): Int = getItems().indexOfFirst { it.spinnerId.toInt() == selectedId }.coerceAtLeast(0)

    fun setSingleSelect(singleSelect: Boolean) {
        this.singleSelect = singleSelect
    }

    fun setOnChildCheckedListener(listener: InvoiceFilterAdapterListener) {
        this.listener = listener
    }

    fun setItems(list: ArrayList<SpinnerItem>) {
        replaceItems(list)
    }

    fun clearFilter() {
        filter.filter("")
    }

    override fun bindItem(binding: LayFilterBinding, item: SpinnerItem, position: Int) {
        binding.tvFilterName.text = item.spinnerText
        binding.cbFilter.isChecked = item.spinnerId.toInt() == selectedId
        binding.root.setClickListener {
            selectedId = item.spinnerId.toInt()
            listener?.onInvoiceSelectionChanged()
        }
    }
}
