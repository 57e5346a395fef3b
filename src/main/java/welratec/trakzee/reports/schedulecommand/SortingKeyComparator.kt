/*
 * Orders elements by sortingKey using compareValues, which puts nulls first. The type parameter is
 * unchecked, so any element that is not ValueNameData throws ClassCastException.
 */
package welratec.trakzee.reports.schedulecommand

import welratec.trakzee.models.ValueNameData

class SortingKeyComparator<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        return compareValues(
            (o1 as ValueNameData).sortingKey,
            (o2 as ValueNameData).sortingKey
        )
    }
}
