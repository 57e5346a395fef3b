/*
 * Feeds vehicle suggestions to a dropdown through BaseAdapter and Filter. setList keeps a copy as
 * the full set, the filter narrows it to the numbers containing the typed text, and publishResults
 * swaps the shown list and redraws.
 */
package adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView
import welratec.trakzee.models.LiveTrackingModel
import java.util.Locale

/** The live map's search suggestions: the vehicles whose number contains the typed text. */
class VehicleListAdapter(private val context: Context) : BaseAdapter(), Filterable {

    private var allVehicles: List<LiveTrackingModel> = emptyList()
    private var shown: List<LiveTrackingModel> = emptyList()

    fun setList(list: ArrayList<LiveTrackingModel>) {
        allVehicles = ArrayList(list)
        shown = allVehicles
    }

    /**
     * Unlike getItem, it returns null instead of throwing for a position outside the shown list.
     */
    fun getModel(position: Int): Any? = shown.getOrNull(position)

    override fun getCount(): Int = shown.size

    override fun getItem(position: Int): Any = shown[position]

    override fun getItemId(position: Int): Long = shown[position].vehicleId.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView ?: LayoutInflater.from(context)
            .inflate(android.R.layout.simple_dropdown_item_1line, parent, false)
        (view as TextView).text = shown[position].vehicleNumber
        return view
    }

    override fun getFilter(): Filter = object : Filter() {
        // Android runs this on the Filter's worker thread; it only builds a new list, which
        // publishResults later shows on the main thread.
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            // A null constraint becomes "", which every number contains, so clearing the text
            // lists every vehicle; "ab" matches "XY-AB12".
            val text = constraint?.toString().orEmpty().lowercase(Locale.ENGLISH)
            val matches = allVehicles.filter { it.vehicleNumber.lowercase(Locale.ENGLISH).contains(text) }
            return FilterResults().apply {
                values = matches
                count = matches.size
            }
        }

        @Suppress("UNCHECKED_CAST")
        override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
            // With no results object it falls back to the full list.
            shown = results?.values as? List<LiveTrackingModel> ?: allVehicles
            notifyDataSetChanged()
        }

        override fun convertResultToString(resultValue: Any?): CharSequence =
            (resultValue as? LiveTrackingModel)?.vehicleNumber ?: ""
    }
}
