/*
 * Draws two series per category as grouped bars with MPAndroidChart, and adds a progress or error
 * overlay and a filter label. init inflates the layout, sets up the chart's axes and styling once,
 * shows the overlay, and wires the retry and filter clicks. setData hides the overlay and rebuilds
 * the chart from the bean's chart values. Each value becomes an x index with one formatted label
 * and two bars: the first plotted on the right axis and the second on the left. setFilterSelection
 * stores the position that the filter click later hands back to the callback.
 */
package dashboard.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.core.content.ContextCompat
import app.dialogs.CustomBarChartRenderer
import app.layout.binding.WidgetBarChartBinding
import app.map.BaseWidgetView
import app.callback.FilterSelectionCallback
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet
import com.welratec.trakzeelocal.R
import formatters.DecimalAxisFormatter
import androidx.core.content.res.ResourcesCompat
import welratec.trakzee.models.WidgetBean
import app.utils.AppUtils

class BarChartWidget(
    context: Context,
    attrs: AttributeSet? = null
) : BaseWidgetView(context, attrs) {

    /**
     * The binding is inflated with no parent, and init then attaches its root to this view with
     * addView.
     */
    val binding: WidgetBarChartBinding = WidgetBarChartBinding.inflate(
        LayoutInflater.from(context)
    )

    private var filterPosition = 0
    var widgetData: WidgetBean? = null
    private var filterCallback: FilterSelectionCallback? = null

    /**
     * This is the only constructor that sets filterCallback, so with the primary constructor a
     * filter click does nothing.
     */
    constructor(context: Context, openFilterSelectionCallback: FilterSelectionCallback) : this(context) {
        this.filterCallback = openFilterSelectionCallback
    }

    /**
     * show() leaves the progress overlay visible until setData hides it.
     */
    init {
        addView(binding.root)
        setupChart()
        show()
        binding.layoutProgress.btnRetry.setOnClickListener(::handleRetryClick)
        binding.tvFilter.setOnClickListener(::handleFilterClick)
    }

    /**
     * Replaces the error view with the progress bar before asking the owner to reload through
     * onRetryClick.
     */
    private fun handleRetryClick(view: View) {
        binding.layoutProgress.layoutError.visibility = View.GONE
        binding.layoutProgress.progressBar.visibility = View.VISIBLE
        onRetryClick?.invoke()
    }

    private fun handleFilterClick(view: View) {
        filterCallback?.openFilterSelection(filterPosition)
    }

    private fun setupChart() {
        // Replaces the chart's default renderer; this must happen before data is set for the
        // renderer to draw the bars.
        val customBarChartRenderer =
            CustomBarChartRenderer(binding.barChart, binding.barChart.animator, binding.barChart.viewPortHandler)
        customBarChartRenderer.setRadius(8)
        binding.barChart.renderer = customBarChartRenderer

        // Configure XAxis
        val xAxis = binding.barChart.xAxis
        xAxis.position = XAxis.XAxisPosition.BOTTOM
        xAxis.setDrawGridLines(false)
        xAxis.setCenterAxisLabels(false)
        xAxis.setAvoidFirstLastClipping(false)
        xAxis.yOffset = 5f
        // A granularity of 1 keeps x labels on whole indices, which matches the
        // IndexAxisValueFormatter in setData that maps index i to labels[i].
        xAxis.isGranularityEnabled = true
        xAxis.granularity = 1f
        xAxis.setLabelCount(1, false)

        // Configure left axis
        val axisLeft = binding.barChart.axisLeft
        // Turned off here, but the styling block below turns the left grid back on, and that later
        // call is the one that applies.
        axisLeft.setDrawGridLines(false)

        // Configure right axis
        val axisRight = binding.barChart.axisRight
        axisRight.setDrawGridLines(false)
        axisRight.xOffset = 5f
        axisRight.granularity = 1f
        axisRight.valueFormatter = DecimalAxisFormatter()

        // Chart settings
        binding.barChart.description.isEnabled = false
        // Both y axes start at zero, so bars grow from the baseline even when every value is
        // small.
        binding.barChart.axisLeft.axisMinimum = 0f
        binding.barChart.axisRight.axisMinimum = 0f
        binding.barChart.legend.isEnabled = false
        // Caps horizontal zoom at 10 times, although setData later turns scaling off.
        binding.barChart.viewPortHandler.setMaximumScaleX(10f)

        // Styling
        binding.barChart.axisLeft.setDrawGridLines(true)
        binding.barChart.axisLeft.gridColor =
            ContextCompat.getColor(context, R.color.colorDashboardWidgetChartShadow)

        binding.barChart.axisRight.setDrawGridLines(false)
        binding.barChart.axisRight.gridColor =
            ContextCompat.getColor(context, R.color.colorDashboardWidgetChartShadow)

        binding.barChart.xAxis.setAxisLineColor(ResourcesCompat.getColor(resources, R.color.colorTransparent, null))
        binding.barChart.xAxis.textColor =
            ResourcesCompat.getColor(resources, R.color.colorDashboardGraphSelectedLabel, null)
        binding.barChart.xAxis.textSize = 11f

        binding.barChart.axisLeft.setAxisLineColor(ResourcesCompat.getColor(resources, R.color.colorTransparent, null))
        binding.barChart.axisLeft.textColor =
            ResourcesCompat.getColor(resources, R.color.colorDashboardGraphSelectedLabel, null)
        binding.barChart.axisLeft.textSize = 11f

        binding.barChart.axisRight.setAxisLineColor(ResourcesCompat.getColor(resources, R.color.colorTransparent, null))
        binding.barChart.axisRight.textColor =
            ResourcesCompat.getColor(resources, R.color.colorDashboardGraphSelectedLabel, null)
        binding.barChart.axisRight.textSize = 11f

        binding.barChart.axisLeft.minWidth = 40f
        binding.barChart.axisRight.minWidth = 30f

        binding.barChart.invalidate()
    }

    fun hide() {
        binding.layoutProgress.root.visibility = View.GONE
    }
    fun show() {
        binding.layoutProgress.root.visibility = View.VISIBLE
    }

    /**
     * Any exception while building the chart is only printed, and the overlay is already hidden,
     * so a failure can leave a partly built chart.
     */
    fun setData(widgetBean: WidgetBean) {
        hide()
        widgetData = widgetBean
        binding.tvTitle.text = widgetBean.widgetHeader

        try {
            val chartData = widgetBean.chartData
            if (chartData != null) {
                binding.tvY1Label.text = chartData.y1Label
                binding.tvY2Label.text = chartData.y2Label

                binding.barChart.setNoDataText("")
                binding.barChart.setExtraOffsets(0f, 0f, 0f, 4f)
                // Removes the previous data so that rebinding does not mix old and new entries.
                binding.barChart.clear()

                val labels = ArrayList<String>()
                for (value in chartData.chartValue) {
                    // One label per chart value, in the same order as the entries, so the label at
                    // index i names the bars at x = i.
                    labels.add(AppUtils.formatLabel("3015", value.x))
                }

                binding.barChart.axisRight.isEnabled = true
                binding.barChart.xAxis.valueFormatter = IndexAxisValueFormatter(labels.toTypedArray())

                val entries1: MutableList<BarEntry> = ArrayList()
                val entries2: MutableList<BarEntry> = ArrayList()

                // Both series share the x index; for example, the third value gives entries at x =
                // 2 with its y1 and y2.
                for (index in chartData.chartValue.indices) {
                    val xVal = index.toFloat()
                    entries1.add(BarEntry(xVal, chartData.chartValue[index].y1))
                    entries2.add(BarEntry(xVal, chartData.chartValue[index].y2))
                }

                // Touch is enabled only if some y1 is above zero; if every y1 is 0, touch stays
                // off even when y2 values are positive.
                var touchEnable = false
                for (c in chartData.chartValue) {
                    if (c.y1 > 0) {
                        touchEnable = true
                        break
                    }
                }

                // All zoom and scale gestures are off whatever the value of touchEnable, so touch
                // only drives highlighting.
                binding.barChart.setDoubleTapToZoomEnabled(false)
                binding.barChart.setPinchZoom(false)
                binding.barChart.setScaleYEnabled(false)
                binding.barChart.setScaleXEnabled(false)
                binding.barChart.setTouchEnabled(touchEnable)

                val set1 = BarDataSet(entries1, "")
                val set2 = BarDataSet(entries2, "")
                // set1 is plotted against the right axis, which uses DecimalAxisFormatter; set2
                // keeps the default left axis.
                set1.axisDependency = YAxis.AxisDependency.RIGHT

                val dataSets = arrayOf<IBarDataSet>(set1, set2)
                val data = BarData(*dataSets)
                // Each group spans (0.25 + 0.02) × 2 + 0.46 = 1 x unit.
                val groupSpace = 0.46f
                val barSpace = 0.02f
                val barWidth = 0.25f

                // barWidth must match the value used in the spacing sum below, or the groups would
                // no longer span exactly one x unit.
                data.barWidth = barWidth

                val colorFuel =
                    resources.getIntArray(R.array.fuelVsDistanceGraphColor)
                // Colours are applied bar by bar, cycling through the resource array when there
                // are more bars than colours.
                set1.colors = colorFuel.toList()
                set1.setValueTextColor(ContextCompat.getColor(context, R.color.colorPrimary))
                set1.isHighlightEnabled = true
                set1.setDrawValues(true)

                val colorDistance =
                    resources.getIntArray(R.array.fuelVsDistanceGraphTwo)
                set2.colors = colorDistance.toList()
                set2.setValueTextColor(ContextCompat.getColor(context, R.color.colorPrimary))
                set2.isHighlightEnabled = true
                set2.setDrawValues(true)

                binding.barChart.data = data
                // groupBars works on the chart's current data, so it must come after the
                // assignment. It lays the groups out from x = -0.5, so each group is centred on its
                // index label.
                binding.barChart.groupBars(-0.5f, groupSpace, barSpace)
                // Animates both axes over 2000 ms, and the invalidate call then requests a redraw.
                binding.barChart.animateXY(2000, 2000)
                binding.barChart.invalidate()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The stored position is updated even when no filter is applied; the label is hidden first and
     * shown only when isFilterApplied is true.
     */
    fun setFilterSelection(
        position: Int,
        label: String,
        isFilterApplied: Boolean
    ) {
        this.filterPosition = position
        binding.tvFilter.visibility = View.GONE
        if (isFilterApplied) {
            binding.tvFilter.visibility = View.VISIBLE
            binding.tvFilter.text = label
        }

    }

    fun showLoading() = show()

    fun setDateFilter(position: Int, label: String, isFilterApplied: Boolean) =
        setFilterSelection(position, label, isFilterApplied)
}
