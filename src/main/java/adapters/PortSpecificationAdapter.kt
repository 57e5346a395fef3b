/*
 * Binds sensor properties to rows that each have a checkbox and a port label, so the user can
 * switch a property on and pick a port for it. Only "Digital" properties can be toggled by the
 * user or have their port label enabled. The checkbox state is stored in isClickable and reported
 * through checkChangeListener. Taps on the enabled port label go to itemClickListener2.
 */
package adapters

import app.report.*
import app.dialogs.BaseRecyclerAdapter
import com.welratec.trakzeelocal.R
import app.layout.binding.LaySensorItemBinding
import welratec.trakzee.models.PortSpecificationItem

class PortSpecificationAdapter : BaseRecyclerAdapter<PortSpecificationItem, LaySensorItemBinding>(LaySensorItemBinding::inflate) {

    var itemClickListener2: ((item: PortSpecificationItem, position: Int) -> Unit)? = null
    var checkChangeListener: ((item: PortSpecificationItem, position: Int, isChecked: Boolean) -> Unit)? = null

    override fun bindItem(
        binding: LaySensorItemBinding,
        item: PortSpecificationItem,
        position: Int,
    ) {
        binding.cbPropertyName.text = item.propertyName
        binding.cbPropertyName.isEnabled = item.propertyCategory.equals("Digital", ignoreCase = true)

        val selectedEntity = item.selectedPortAllocationDataEntity
        // When there is no selected entity, or its port name is empty, the label falls back to the
        // select prompt.
        val displayName =
            if (selectedEntity == null || selectedEntity.portName.isEmpty()) {
                context.getString(R.string.select)
            } else {
                selectedEntity.portName
            }
        binding.tvPortName.text = displayName

        // The checked state is set while no listener is attached, so binding a recycled view does not run it.
        binding.cbPropertyName.setOnCheckedChangeListener(null)
        binding.cbPropertyName.isChecked = item.isClickable
        binding.tvPortName.isEnabled = item.isClickable && item.propertyCategory.equals("Digital", ignoreCase = true)
        binding.cbPropertyName.setOnCheckedChangeListener { _, isChecked ->
            if(item.propertyCategory.equals("Digital", ignoreCase = true)){
                binding.tvPortName.isEnabled = isChecked
            }else{
                binding.tvPortName.isEnabled = false
            }
            item.isClickable = isChecked
            // Unchecking clears the chosen port and posts a rebind of this row. The label then
            // reverts to the select prompt after the current callback returns, not inside it.
            if (!isChecked) {
                item.selectedPortAllocationDataEntity = null
                binding.root.post {
                    refreshItem(position)
                }
            }
            checkChangeListener?.invoke(item, position, isChecked)
        }
        binding.tvPortName.setOnClickListener {
            itemClickListener2?.invoke(item, position)
        }
    }

    private fun refreshItem(position: Int) {
        notifyItemChanged(position)
    }

    companion object
}
