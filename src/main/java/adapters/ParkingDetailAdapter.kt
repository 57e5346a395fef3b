/*
 * Shows parking items as rows, each with only its vehicle number.
 */
package adapters

import app.dialogs.BaseRecyclerAdapter
import app.layout.binding.LayParkingViolationObjectItemBinding
import welratec.trakzee.models.ParkingDetailItem

class ParkingDetailAdapter :
    BaseRecyclerAdapter<ParkingDetailItem, LayParkingViolationObjectItemBinding>(LayParkingViolationObjectItemBinding::inflate) {

    fun setItems(items: List<ParkingDetailItem>) {
        clearItems()
        // replaceItems receives a new ArrayList copy, so later additions or removals in the
        // caller's list do not change the adapter's list.
        replaceItems(ArrayList(items))
        notifyDataSetChanged()
    }

    override fun bindItem(
        binding: LayParkingViolationObjectItemBinding,
        item: ParkingDetailItem,
        position: Int
    ) {
        binding.tvVehicleNo.text = item.vehicleNo

    }
}
