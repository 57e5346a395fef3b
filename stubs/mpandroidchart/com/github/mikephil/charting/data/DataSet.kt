// Stand-in for MPAndroidChart's DataSet: a labelled list of entries with their colours and value text style.
package com.github.mikephil.charting.data

import android.graphics.Color

open class DataSet<T : Entry>(entries: List<T>, val label: String) {
    val entries: List<T> = ArrayList(entries)

    /** Entry i is drawn in colors[i % size]. */
    var colors: List<Int> = listOf(Color.rgb(140, 234, 255))

    /** One colour for every entry. */
    var color: Int
        get() = colors.first()
        set(value) {
            colors = listOf(value)
        }

    @set:JvmName("setValueTextColorProperty")
    var valueTextColor: Int = Color.BLACK

    /** In dp. */
    var valueTextSize = 17f
    var isHighlightEnabled = true
    var isDrawValuesEnabled = true
        private set

    fun setValueTextColor(color: Int) {
        valueTextColor = color
    }

    fun setDrawValues(enabled: Boolean) {
        isDrawValuesEnabled = enabled
    }

    fun getColor(index: Int): Int = colors[index % colors.size]

    fun getEntryIndex(e: T): Int = entries.indexOfFirst { it === e }
}
