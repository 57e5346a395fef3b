/*
 * Lists name and status pairs, styling the first row as a larger, colored header and restoring the
 * layout defaults on every other row.
 */
package adapters

import android.content.res.ColorStateList
import android.util.TypedValue
import android.view.View
import androidx.core.content.ContextCompat
import app.dialogs.BaseRecyclerAdapter
import app.layout.binding.LayRagDetailItemBinding
import app.vehicle.VehicleInfo2
import com.welratec.trakzeelocal.R

class RagDetailAdapter : BaseRecyclerAdapter<VehicleInfo2, LayRagDetailItemBinding>(LayRagDetailItemBinding::inflate) {
    // Layout defaults, read from the first bound view before any styling is applied
    private var defaultTitleColors: ColorStateList? = null
    private var defaultValueColors: ColorStateList? = null
    private var defaultTitleSize = 0f
    private var defaultValueSize = 0f

    override fun bindItem(binding: LayRagDetailItemBinding, item: VehicleInfo2, position: Int) {
        // Runs only on the first bind, which must see an unstyled view, because later rows restore
        // these saved values.
        if (defaultTitleColors == null) {
            defaultTitleColors = binding.tvTitle.textColors
            defaultValueColors = binding.tvValue.textColors
            defaultTitleSize = binding.tvTitle.textSize
            defaultValueSize = binding.tvValue.textSize
        }
        binding.tvTitle.text = item.name
        binding.tvValue.text = item.vehicleStatus

        // Sizes set through the textSize property are in sp.
        if (position == 0) {
            binding.tvTitle.setTextColor(ContextCompat.getColor(getContext(), R.color.colorEditText))
            binding.tvTitle.textSize = 15f
            binding.tvValue.textSize = 15f
            binding.tvValue.setTextColor(ContextCompat.getColor(getContext(), R.color.colorFleetIdleApproxTotalValue))
        } else {
            // Recycled views may still carry the header styling, so rows after the first reset
            // their color and size each time.
            binding.tvTitle.setTextColor(defaultTitleColors!!)
            binding.tvValue.setTextColor(defaultValueColors!!)
            // textSize reads back in pixels, so the saved sizes are set with the pixel unit to
            // avoid scaling them a second time.
            binding.tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultTitleSize)
            binding.tvValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultValueSize)
        }
        // No divider below the last row
        binding.divider.visibility = if (position == itemCount - 1) View.GONE else View.VISIBLE

    }
}
