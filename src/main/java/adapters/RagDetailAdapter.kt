package adapters

import android.view.View
import androidx.core.content.ContextCompat
import app.dialogs.BaseRecyclerAdapter
import app.layout.binding.LayRagDetailItemBinding
import app.vehicle.VehicleInfo2
import com.welratec.trakzeelocal.R

class RagDetailAdapter : BaseRecyclerAdapter<VehicleInfo2, LayRagDetailItemBinding>(LayRagDetailItemBinding::inflate) {
    override fun bindItem(binding: LayRagDetailItemBinding, item: VehicleInfo2, position: Int) {
        binding.tvTitle.text = item.name
        binding.tvValue.text = item.vehicleStatus

        // The first row is styled as a header, with 15sp text and its own colours.
        if (position == 0) {
            binding.tvTitle.setTextColor(ContextCompat.getColor(getContext(), R.color.colorEditText))
            binding.tvTitle.textSize = 15f
            binding.tvValue.textSize = 15f
            binding.tvValue.setTextColor(ContextCompat.getColor(getContext(), R.color.colorFleetIdleApproxTotalValue))
        }
        // No divider below the last row
        binding.divider.visibility = if (position == itemCount - 1) View.GONE else View.VISIBLE

    }
}
