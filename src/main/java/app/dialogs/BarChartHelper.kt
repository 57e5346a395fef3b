/*
 * Turns a list of widgets into a one-dataset bar chart: widget i becomes the bar at x = i,
 * coloured by its own colour and named on the x axis by its label, with legend and description
 * hidden and the chart redrawn.
 */
package app.dialogs

import android.content.Context
import android.graphics.Color
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter
import welratec.trakzee.models.Widgets

/** Draws the tooltip's today-activity widgets (running, idle, stop, inactive) as one bar each. */
class BarChartHelper(private val context: Context, private val chart: BarChart) {

    fun show(widgets: List<Widgets>) {
        // A value that is not a number, such as "12 min" or an empty string, draws as a
        // zero-height bar instead of failing.
        val entries = widgets.mapIndexed { index, widget -> BarEntry(index.toFloat(), widget.value.toFloatOrNull() ?: 0f) }
        val dataSet = BarDataSet(entries, "")
        // Colours line up with entries by index; a colour string that parseColor rejects falls
        // back to grey.
        dataSet.colors = widgets.map { widget ->
            runCatching { Color.parseColor(widget.valueColor) }.getOrDefault(Color.GRAY)
        }
        chart.data = BarData(dataSet)
        // The formatter maps x value i to label i, so labels must stay in the entries' order.
        chart.xAxis.valueFormatter = IndexAxisValueFormatter(widgets.map { it.label }.toTypedArray())
        chart.xAxis.granularity = 1f // one label a bar
        chart.description.isEnabled = false
        chart.legend.isEnabled = false
        chart.invalidate()
    }
}
