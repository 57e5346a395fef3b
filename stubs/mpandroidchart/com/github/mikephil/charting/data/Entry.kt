// Stand-in for MPAndroidChart's Entry: one value (x, y) with optional attached data.
package com.github.mikephil.charting.data

open class Entry(var x: Float, var y: Float, private val data: Any? = null) {
    fun getData(): Any? = data
}
