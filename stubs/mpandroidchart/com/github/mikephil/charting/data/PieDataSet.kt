// Stand-in for MPAndroidChart's PieDataSet: the slices of a pie and where their texts go.
package com.github.mikephil.charting.data

class PieDataSet(entries: List<PieEntry>, label: String) : DataSet<PieEntry>(entries, label) {
    enum class ValuePosition { INSIDE_SLICE }

    /** Lengths of the lines to texts outside the slice; this stand-in draws texts inside only. */
    var valueLinePart1Length = 0.3f
    var valueLinePart2Length = 0.4f
    var xValuePosition = ValuePosition.INSIDE_SLICE
    var yValuePosition = ValuePosition.INSIDE_SLICE
}
