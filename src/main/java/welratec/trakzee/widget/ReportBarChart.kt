package welratec.trakzee.widget

import android.content.Context
import android.util.AttributeSet
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter

/**
 * A report's bar chart: one bar per value, labelled on the x axis by the formatter array.
 */
class ReportBarChart @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    BarChart(context, attrs) {

    private var labels: Array<String> = emptyArray()
    private var singleCurve = false

    /** The x axis labels; label i names bar i. */
    fun setFormatterArray(labels: Array<String>) {
        this.labels = labels
        xAxis.valueFormatter = IndexAxisValueFormatter(labels)
        // Labels on whole steps only: one per bar, none repeated.
        xAxis.granularity = 1f
    }

    /** True: the bars of setChartData(values, colors, …) form one data set; false: one set per bar. */
    fun setSingleCurve(single: Boolean) {
        singleCurve = single
    }

    /**
     * One bar per value, bar i in colors[i]; showValues draws each value on its bar, setName names
     * each bar's set after its x label (the legend entries, when a set per bar).
     */
    fun setChartData(values: ArrayList<Float>, colors: ArrayList<Int>, showValues: Boolean, setName: Boolean) {
        val entries = values.mapIndexed { index, value -> BarEntry(index.toFloat(), value) }
        val sets = if (singleCurve) {
            listOf(BarDataSet(entries, "").also { it.colors = colors })
        } else {
            entries.mapIndexed { index, entry ->
                BarDataSet(listOf(entry), if (setName) labels.getOrElse(index) { "" } else "")
                    .also { it.color = colors[index % colors.size] }
            }
        }
        sets.forEach { it.setDrawValues(showValues) }
        axisRight.isEnabled = false
        description.isEnabled = false
        data = BarData(*sets.toTypedArray())
    }

    /** Shows the values as bars of one colour; setXAxis / setYAxis show those axes. */
    fun setChartData(values: ArrayList<Float>, color: Int, setXAxis: Boolean, setYAxis: Boolean) {
        val dataSet = BarDataSet(values.mapIndexed { index, value -> BarEntry(index.toFloat(), value) }, "")
        dataSet.color = color
        xAxis.isEnabled = setXAxis
        axisLeft.isEnabled = setYAxis
        axisRight.isEnabled = false
        description.isEnabled = false
        data = BarData(dataSet)
    }
}
