/*
 * Sorts VehicleInfo2 items by their name in natural ascending order.
 */
package adapters

import app.vehicle.VehicleInfo2

class ItemComparator : Comparator<VehicleInfo2> {
    override fun compare(p1: VehicleInfo2, p2: VehicleInfo2): Int {
        return compareValues(p1.name,p2.name)
    }
}
