/*
 * Fills a RecyclerView with one row per Widgets entry, showing its label, the petrol and diesel
 * prices prefixed by the unit, and a signed, coloured difference for each fuel. setItems replaces
 * the whole list and redraws it. Each bind reads the entry at the holder's current adapter
 * position. Rows whose entry has no fuelPrice get blank prices and hidden differences.
 */
package widget.adapters

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.layout.binding.FuelPriceItemBinding
import com.welratec.trakzeelocal.R
import welratec.trakzee.models.Widgets

class FuelPriceWidgetAdapter(private val context: Context) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Replaced as a whole by setItems and never edited in place here.
     */
    private var items = ArrayList<Widgets>()

    fun setItems(alData: ArrayList<Widgets>) {
        items = alData
        notifyDataSetChanged()
    }

    /**
     * Lets the inner holder reach the adapter's context when it looks up colours.
     */
    fun getContext(): Context = context

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val binding = FuelPriceItemBinding.inflate(LayoutInflater.from(context), parent, false)
        return FuelPriceViewHolder(binding)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as FuelPriceViewHolder).bind()
    }

    inner class FuelPriceViewHolder(val binding: FuelPriceItemBinding) :
        RecyclerView.ViewHolder(binding.root) {
        /**
         * Sets the text and colour of one difference view from a status matched without regard to
         * case. For example, "UP" with diff 3.5 gives "+3.5" in colour stop, "down" gives "-3.5"
         * in colour running, and any other status hides the view.
         */
        private fun bindDifference(
            status: String,
            view: AppCompatTextView,
            diff: String
        ) {
            // Reset to visible because a recycled view may have been hidden by an earlier row.
            view.visibility = View.VISIBLE

            when (status.lowercase()) {
                "up" -> {
                    view.text = "+$diff"
                    view.setTextColor(ContextCompat.getColor(getContext(), R.color.stop))
                }

                "down" -> {
                    view.text = "-$diff"
                    view.setTextColor(ContextCompat.getColor(getContext(), R.color.running))
                }

                else -> {
                    view.text = diff
                    view.visibility = View.GONE
                }
            }
        }

        fun bind() {
            val item = items[bindingAdapterPosition]
            binding.tvLabel.text = item.label
            val fuelPrice = item.fuelPrice
            if (fuelPrice != null) {
                binding.tvPetrolPrice.text =
                    StringBuilder().append(item.unit).append(fuelPrice.petrol).toString()
                binding.tvDieselPrice.text =
                    StringBuilder().append(item.unit).append(fuelPrice.diesel).toString()

                bindDifference(
                    fuelPrice.petrolPriceStatus,
                    binding.tvPetrolDifference,
                    fuelPrice.petrolPriceDifference.toString()
                )

                bindDifference(
                    fuelPrice.dieselPriceStatus,
                    binding.tvDieselDifference,
                    fuelPrice.dieselPriceDiff.toString()
                )

                // Replaces the colour bindDifference gave the petrol difference: red when the
                // status is up, ignoring case, and Color.GREEN otherwise. The diesel difference
                // keeps its stop or running colour.
                binding.tvPetrolDifference.setTextColor(
                    if (fuelPrice.petrolPriceStatus.equals(
                            "up",
                            true
                        )
                    ) ContextCompat.getColor(context, R.color.red) else Color.GREEN
                )
            } else {
                // Cleared explicitly so that a recycled row does not keep another entry's prices.
                binding.tvPetrolPrice.text = ""
                binding.tvDieselPrice.text = ""
                binding.tvPetrolDifference.visibility = View.GONE
                binding.tvDieselDifference.visibility = View.GONE
            }
        }
    }
}
