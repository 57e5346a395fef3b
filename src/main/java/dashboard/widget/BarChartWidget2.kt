/*
 * Shows the chart values of an ObjectModeBean as a single-series bar chart, with a tooltip marker
 * over the tapped bar. The init block adds the inflated layout, styles the chart once and shows
 * the status overlay. Each bind hides the overlay, then builds the x labels, bar entries and
 * tooltip strings from one pass over chartValue, so index i of each refers to the same item.
 * TooltipMarkerView finds its text by the entry's x value, which bind sets to that index.
 * setFilterLabel stores the index that the filter label's click listener later passes to the
 * callback.
 */
package dashboard.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import app.dialogs.BaseMarkerView
import app.dialogs.ChartBarRenderer
import app.layout.binding.BarChartWidgetBinding
import app.layout.binding.MarkerTooltipBinding
import app.map.BaseWidgetView
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter
import com.github.mikephil.charting.formatter.ValueFormatter
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet
import com.github.mikephil.charting.utils.MPPointF
import com.welratec.trakzeelocal.R
import formatters.DecimalAxisFormatter
import app.utils.AppUtils
import formatting.NumberFormatUtil
import app.callback.FilterSelectionCallback
import androidx.core.content.res.ResourcesCompat as ColorResources
import welratec.trakzee.models.ObjectModeBean

class BarChartWidget2 @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : BaseWidgetView(context, attrs) {

    /**
     * Inflated without a parent, so nothing is shown until init adds binding.root to this view.
     */
    private val binding = BarChartWidgetBinding.inflate(LayoutInflater.from(context))
    private var filterCallback: FilterSelectionCallback? = null
    /**
     * Starts at 0 and is updated only by setFilterLabel; the filter label's click listener reads
     * it.
     */
    private var selectedFilterIndex = 0
    /**
     * Set on every bind, even when the bean has no chartData.
     */
    var widgetData: ObjectModeBean? = null

    /**
     * The root must be added before setupChart styles the chart; show() leaves the status overlay
     * visible until bind hides it.
     */
    init {
        addView(binding.root)
        setupChart()
        show()

        // Set up click listeners
        binding.statusLayout.retryButton.setOnClickListener {
            // Swaps the error view for the loading view before calling the base class retry
            // callback; if that callback is null, only the views change.
            binding.statusLayout.errorView.visibility = GONE
            binding.statusLayout.loadingView.visibility = VISIBLE
            onRetryClick?.invoke()
        }

        binding.filterLabel.setOnClickListener {
            filterCallback?.openFilterSelection(selectedFilterIndex)
        }
    }

    /**
     * Without this constructor filterCallback stays null, so tapping the filter label does
     * nothing.
     */
    constructor(context: Context, callback: FilterSelectionCallback) : this(context) {
        this.filterCallback = callback
    }

    // Marker background for the given alert type
    @DrawableRes
    private fun getAlertTypeChartBackgroundRes(alertType: Int): Int {
        // Alert types not listed here fall back to the default chart background; bind's default
        // alertType of 34 selects bg_violation_log.
        return when (alertType) {
            15 -> R.drawable.bg_fleet_work_load
            36 -> R.drawable.bg_data_frequency
            31 -> R.drawable.bg_faulty_device
            32 -> R.drawable.bg_sms_log
            33 -> R.drawable.bg_email_log
            34 -> R.drawable.bg_violation_log
            else -> R.drawable.bg_data_verticle_default_chart
        }
    }

    /**
     * Styling applied once at construction; bind later replaces the x axis formatter and the left
     * axis formatter on each call.
     */
    private fun setupChart() {
        binding.chart.setDrawBarShadow(true)
        binding.chart.setRenderer(ChartBarRenderer(binding.chart, binding.chart.animator, binding.chart.viewPortHandler, 8))
        // Set up X axis
        binding.chart.xAxis.apply {
            position = XAxis.XAxisPosition.BOTTOM
            setDrawGridLines(false)
            setCenterAxisLabels(false)
            setAvoidFirstLastClipping(false)
            yOffset = 5f
            granularity = 1f
        }

        // Set up Y axis
        binding.chart.axisLeft.apply {
            setDrawGridLines(false)
            xOffset = 5f
            granularity = 1f
            valueFormatter = DecimalAxisFormatter()
        }

        // Remove description and right axis
        binding.chart.description.isEnabled = false
        binding.chart.axisRight.isEnabled = false
        // The left axis starts at zero so every bar grows from the same baseline.
        binding.chart.axisLeft.axisMinimum = 0f
        binding.chart.axisRight.axisMinimum = 0f

        // Set up general chart properties
        binding.chart.legend.isEnabled = false
        // Caps horizontal zoom at ten times, though bind turns off all scaling gestures.
        binding.chart.viewPortHandler.setMaximumScaleX(10f)
        binding.chart.xAxis.axisLineColor = ColorResources.getColor(resources, R.color.colorTransparent, null)
        binding.chart.xAxis.textColor = ColorResources.getColor(resources, R.color.colorDashboardGraphSelectedLabel, null)
        binding.chart.axisLeft.axisLineColor = ColorResources.getColor(resources, R.color.colorTransparent, null)
        binding.chart.axisLeft.textColor = ColorResources.getColor(resources, R.color.colorDashboardGraphSelectedLabel, null)
        binding.chart.axisLeft.minWidth = 40f
        binding.chart.invalidate()
    }

    /**
     * The tooltip list is indexed by bar position, so it must have one string per entry, in the
     * order bind creates them.
     */
    class TooltipMarkerView(
        context: Context,
        layoutResource: Int,
        private val tooltipValues: ArrayList<String>,
        markerBitmap: Bitmap,
        private val backgroundRes: Int
    ) : BaseMarkerView(context, layoutResource, markerBitmap) {

        private val binding: MarkerTooltipBinding =
            MarkerTooltipBinding.bind(getChildAt(0))

        /**
         * Centres the marker over the point and puts its bottom edge on it; for a 120 by 60 marker
         * the offset is (-60, -60).
         */
        override fun getOffset(): MPPointF {
            return MPPointF(-(width / 2).toFloat(), -height.toFloat())
        }

        /**
         * An empty list leaves the marker untouched and skips super.refreshContent; an entry with
         * x 2.0 shows tooltipValues[2].
         */
        override fun refreshContent(e: Entry, highlight: Highlight) {
            if (tooltipValues.size > 0) {
                val xIndex = e.x.toInt()
                binding.tooltipText.text = tooltipValues[xIndex]
                binding.tooltipText.background = ContextCompat.getDrawable(context, backgroundRes)
                super.refreshContent(e, highlight)
            }
        }
    }

    fun hide() {
        binding.statusLayout.root.visibility = GONE
    }

    /**
     * Rebuilds the whole chart on every call; alertType sets the bar, highlight and icon colour as
     * well as the tooltip background.
     */
    fun bind(
        objectModeBean: ObjectModeBean,
        showPercentageGraph: Boolean = false,
        alertType: Int = 34
    ) {
        hide()
        this.widgetData = objectModeBean
        binding.header.text = objectModeBean.widgetHeader

        val fillGraphColor = AppUtils.getAlertTypeColor(context, alertType)
        binding.icon.setColorFilter(fillGraphColor)
        // Any exception is only printed, so the chart can be left partly updated.
        try {
            objectModeBean.chartData?.let { chartData ->
                binding.apply {
                    y1Label.text = chartData.y1Label
                    xLabel.text = chartData.xLabel

                    chart.setNoDataText("")
                    chart.setExtraOffsets(0f, 0f, 0f, 4f)
                    // Clears the previous data before the new data set is built.
                    chart.clear()

                    // One label per chart value, in order; IndexAxisValueFormatter shows
                    // xValues[i] at axis position i.
                    val xValues = ArrayList<String>()
                    chartData.chartValue.forEach { chartValueObjectMode ->
                        xValues.add(AppUtils.getLabel("3015", chartValueObjectMode.x))
                    }

                    chart.axisRight.isEnabled = false
                    val xAxis: XAxis = binding.chart.xAxis
                    xAxis.valueFormatter = IndexAxisValueFormatter(xValues.toTypedArray())


                    val values = ArrayList<BarEntry>()
                    val tooltipValues = ArrayList<String>()

                    // For y1 values 3, 0 and 12.5 this gives entries (0,3), (1,0) and (2,12.5),
                    // with matching tooltips that end in % when showPercentageGraph is true.
                    for (i in 0 until chartData.chartValue.size) {
                        val value = chartData.chartValue[i].y1.toFloat()
                        values.add(BarEntry(i.toFloat(), value))
                        tooltipValues.add(
                            if (showPercentageGraph) "${NumberFormatUtil.formatNumber(value)}%" else NumberFormatUtil.formatNumber(value)
                                .toString()
                        )
                    }

                    // Data counts as available only if some y1 is above zero; an empty or all-zero
                    // list shows noDataView and turns off touch, so no marker can appear.
                    val isChartDataAvailable = chartData.chartValue.any { it.y1 > 0 }
                    binding.noDataView.isVisible = !isChartDataAvailable
                    // All zoom gestures are off, so the chart stays at its fitted scale.
                    chart.isDoubleTapToZoomEnabled = false
                    chart.setPinchZoom(false)
                    chart.isScaleYEnabled = false
                    chart.isScaleXEnabled = false
                    chart.setTouchEnabled(isChartDataAvailable)

                    val set1 = BarDataSet(values, "")
                    set1.highLightColor = fillGraphColor
                    set1.highLightAlpha = 255
                    set1.barShadowColor = ContextCompat.getColor(context, R.color.colorDashboardWidgetChartShadow)
                    val dataSets = arrayOf<IBarDataSet>(set1)

                    val data = BarData(*dataSets)
                    // Bars sit one x unit apart, so a width of 0.25 fills a quarter of each slot.
                    data.barWidth = 0.25f
                    set1.color = fillGraphColor
                    set1.valueTextColor = R.color.colorPrimary
                    set1.isHighlightEnabled = true

                    // The formatter is chosen on every bind because the last one set stays on the
                    // axis.
                    if (showPercentageGraph) {
                        binding.chart.axisLeft.valueFormatter = PercentValueFormatter()
                    } else {
                        binding.chart.axisLeft.valueFormatter = DecimalAxisFormatter()
                    }
                    // The arrow drawable is drawn at its intrinsic size into an ARGB_8888 bitmap
                    // that is handed to the marker; if the drawable is missing, no new marker is
                    // set.
                    val arrowMarkerDrawable =
                        ContextCompat.getDrawable(context, R.drawable.ic_dashboard_chart_marker_arrow_blank)
                    val tempCanvas = Canvas()
                    if (arrowMarkerDrawable != null) {
                        val finalImage = Bitmap.createBitmap(
                            arrowMarkerDrawable.intrinsicWidth,
                            arrowMarkerDrawable.intrinsicHeight,
                            Bitmap.Config.ARGB_8888
                        )
                        tempCanvas.setBitmap(finalImage)
                        arrowMarkerDrawable.setBounds(
                            0, 0,
                            arrowMarkerDrawable.intrinsicWidth, arrowMarkerDrawable.intrinsicHeight
                        )
                        arrowMarkerDrawable.draw(tempCanvas)
                        val tooltipBackgroundRes =
                            getAlertTypeChartBackgroundRes(alertType)
                        val mv = TooltipMarkerView(
                            context,
                            R.layout.lay_dashboard_log_widget_chart_marker_view,
                            tooltipValues,
                            finalImage,
                            tooltipBackgroundRes
                        )
                        mv.chartView = binding.chart
                        binding.chart.marker = mv
                    }

                    // Values are not drawn on the bars, so the numbers appear only in the marker.
                    set1.setDrawValues(false)
                    binding.chart.data = data
                    // Both axes animate over 2000 ms.
                    binding.chart.animateXY(2000, 2000)
                    binding.chart.invalidate()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Adds a percent sign to NumberFormatUtil's output for left axis labels in percentage mode.
     */
    class PercentValueFormatter : ValueFormatter() {
        override fun getFormattedValue(value: Float): String {
            return "${NumberFormatUtil.formatNumber(value)}%"
        }
    }

    fun show() {
        binding.statusLayout.root.visibility = VISIBLE
    }

    /**
     * The position is stored even when no filter is applied; the label is hidden in that case and
     * shown with its text otherwise.
     */
    fun setFilterLabel(
        position: Int,
        label: String,
        isFilterApplied: Boolean
    ) {
        this.selectedFilterIndex = position
        binding.filterLabel.visibility = GONE
        if (isFilterApplied) {
            binding.filterLabel.visibility = VISIBLE
            binding.filterLabel.text = label
        }
    }

    /**
     * These three just forward to show, setFilterLabel and bind.
     */
    fun showLoading() = show()

    fun setDateFilter(position: Int, label: String, isFilterApplied: Boolean) =
        setFilterLabel(position, label, isFilterApplied)

    fun setChartData(objectModeBean: ObjectModeBean, showPercentageGraph: Boolean = false, widgetId: Int = 34) =
        bind(objectModeBean, showPercentageGraph, widgetId)
}
