// Stand-in for MPAndroidChart's ScatterData and ScatterDataSet: the scatter (dot) series of a chart.
package com.github.mikephil.charting.data

import com.github.mikephil.charting.components.YAxis

class ScatterData(vararg dataSets: ScatterDataSet) {
    val dataSets: List<ScatterDataSet> = dataSets.toList()
}

class ScatterDataSet(entries: List<Entry>, label: String) : DataSet<Entry>(entries, label) {
    var axisDependency = YAxis.AxisDependency.LEFT
}
