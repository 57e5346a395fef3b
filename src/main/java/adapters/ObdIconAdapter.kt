/*
 * Lists OBD parameter icons, each drawn from the resource id that MarkerIconFactory returns for
 * its icon key and tinted by its value. setIcons replaces the whole list and redraws every row,
 * and each holder reads its entry at bind time through bindingAdapterPosition.
 */
package adapters

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.layout.binding.ObdIconBinding
import com.welratec.trakzeelocal.R
import app.utils.MarkerIconFactory
import welratec.trakzee.models.ObdParametersIcon

class ObdIconAdapter(private val context: Context) :
    RecyclerView.Adapter<ObdIconAdapter.ObdIconViewHolder>() {

    private var icons = ArrayList<ObdParametersIcon>()
    private val iconResolver = MarkerIconFactory(context)

    @SuppressLint("NotifyDataSetChanged")
    fun setIcons(list: ArrayList<ObdParametersIcon>) {
        // The passed list is kept by reference, so later changes by the caller show up on the next
        // redraw.
        icons = list
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ObdIconViewHolder {
        return ObdIconViewHolder(ObdIconBinding.inflate(LayoutInflater.from(context), parent, false))
    }

    override fun onBindViewHolder(holder: ObdIconViewHolder, position: Int) {
        holder.bind()
    }

    override fun getItemCount(): Int = icons.size

    inner class ObdIconViewHolder(private val binding: ObdIconBinding) :
        RecyclerView.ViewHolder(binding.root) {
        fun bind() {
            val obdIcon = icons[bindingAdapterPosition]
            binding.ivObd.setImageResource(iconResolver.getIcon(obdIcon.icon))
            // SRC_IN replaces the icon's colours with the tint while keeping its shape; a null
            // value becomes "" and so takes the critical colour.
            binding.ivObd.setColorFilter(colorForValue(obdIcon.value ?: ""), PorterDuff.Mode.SRC_IN)
        }
    }

    // Only "on" is shown as healthy; everything else counts as critical
    private fun colorForValue(value: String): Int {
        fun getColor(@ColorRes colorRes: Int) = ContextCompat.getColor(context, colorRes)
        return when (value) {
            "on" -> getColor(R.color.colorHealthGood)
            "off" -> getColor(R.color.colorHealthCritical)
            else -> getColor(R.color.colorHealthCritical)
        }
    }
}
