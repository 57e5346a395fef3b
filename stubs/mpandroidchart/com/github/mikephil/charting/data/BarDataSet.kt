// Stand-in for MPAndroidChart's BarDataSet: bars of one series, with their axis, highlight and shadow colours.
package com.github.mikephil.charting.data

import android.graphics.Color
import com.github.mikephil.charting.components.YAxis

class BarDataSet(entries: List<BarEntry>, label: String) : DataSet<BarEntry>(entries, label) {
    var axisDependency = YAxis.AxisDependency.LEFT
    var highLightColor = Color.BLACK
    var highLightAlpha = 120
    var barShadowColor = Color.rgb(215, 215, 215)
}
