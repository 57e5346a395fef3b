// Stand-in for MPAndroidChart's BarData: the bar data sets of a chart and the bar width.
package com.github.mikephil.charting.data

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet

class BarData(vararg dataSets: IBarDataSet) {
    val dataSets: List<IBarDataSet> = dataSets.toList()

    /** In x units. */
    var barWidth = 0.85f
}
