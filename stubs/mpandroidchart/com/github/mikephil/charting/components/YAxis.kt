// Stand-in for MPAndroidChart's YAxis: a value axis on the left or right side of the chart.
package com.github.mikephil.charting.components

class YAxis(val axisDependency: AxisDependency) : AxisBase() {
    enum class AxisDependency { LEFT, RIGHT }

    /** Narrowest the axis's label column may be, in dp. */
    var minWidth = 0f
}
