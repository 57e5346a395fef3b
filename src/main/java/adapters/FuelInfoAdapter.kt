/*
 * Supplies FuelInfo rows to an AdapterView, showing each entry's port name; setItems swaps in the
 * caller's list and asks the view to redraw.
 */
package adapters

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import app.layout.binding.FuelInfoItemBinding
import welratec.trakzee.models.FuelInfo

class FuelInfoAdapter(
    private val context: Context
) :
    BaseAdapter() {
    private var items: ArrayList<FuelInfo> = arrayListOf()
    fun setItems(alData: ArrayList<FuelInfo>) {
        items = alData
        notifyDataSetChanged()
    }

    override fun getCount(): Int {
        return items.size
    }

    override fun getItem(position: Int): Any = items[position]

    /**
     * Every row reports id 0.
     */
    override fun getItemId(position: Int): Long = 0

    /**
     * A new binding is inflated on every call and convertView is ignored, so each row view is
     * built from scratch.
     */
    @SuppressLint("ViewHolder")
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val binding =
            FuelInfoItemBinding.inflate(LayoutInflater.from(context), parent, false)
        binding.tvPortName.text = items[position].portName

        return binding.root
    }
}
