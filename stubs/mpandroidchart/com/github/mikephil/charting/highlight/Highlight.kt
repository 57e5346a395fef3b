// Stand-in for MPAndroidChart's Highlight: the selected value (x, y) and its data set.
package com.github.mikephil.charting.highlight

class Highlight(val x: Float, val y: Float, val dataSetIndex: Int) {
    fun equalTo(h: Highlight?): Boolean = h != null && h.x == x && h.y == y && h.dataSetIndex == dataSetIndex
}
