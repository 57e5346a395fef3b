// Stand-in for MPAndroidChart's CandleData, CandleDataSet and CandleEntry: candles of high, low, open and close at x.
package com.github.mikephil.charting.data

import com.github.mikephil.charting.components.YAxis

class CandleData(vararg dataSets: CandleDataSet) {
    val dataSets: List<CandleDataSet> = dataSets.toList()
}

class CandleDataSet(entries: List<CandleEntry>, label: String) : DataSet<CandleEntry>(entries, label) {
    var axisDependency = YAxis.AxisDependency.LEFT
}

/** Its y is the middle of high and low. */
class CandleEntry(x: Float, var high: Float, var low: Float, var open: Float, var close: Float) : Entry(x, (high + low) / 2f)
