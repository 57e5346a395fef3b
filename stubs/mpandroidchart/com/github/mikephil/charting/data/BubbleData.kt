// Stand-in for MPAndroidChart's BubbleData, BubbleDataSet and BubbleEntry: bubbles at (x, y) sized by a third value.
package com.github.mikephil.charting.data

import com.github.mikephil.charting.components.YAxis

class BubbleData(vararg dataSets: BubbleDataSet) {
    val dataSets: List<BubbleDataSet> = dataSets.toList()
}

class BubbleDataSet(entries: List<BubbleEntry>, label: String) : DataSet<BubbleEntry>(entries, label) {
    var axisDependency = YAxis.AxisDependency.LEFT
}

class BubbleEntry(x: Float, y: Float, var size: Float) : Entry(x, y)
