// Stand-in for MPAndroidChart's LineData and LineDataSet: the line series of a chart.
package com.github.mikephil.charting.data

import com.github.mikephil.charting.components.YAxis

class LineData(vararg dataSets: LineDataSet) {
    val dataSets: List<LineDataSet> = dataSets.toList()
}

/** One line through its entries, drawn in [color]. */
class LineDataSet(entries: List<Entry>, label: String) : DataSet<Entry>(entries, label) {
    var axisDependency = YAxis.AxisDependency.LEFT
}
