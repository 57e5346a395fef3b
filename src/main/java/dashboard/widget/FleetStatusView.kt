/*
 * Renders a fleet-status dashboard widget: a donut chart from the charting library, five labelled
 * count rows and a total panel. The view starts in a loading state. setData fills the rows, builds
 * one pie slice per entry of the bean's chart array and attaches the click handlers. Every row
 * tap, total-panel tap and slice selection goes to handleStatusClick. That method logs an
 * analytics event and, for a non-zero count, passes a status code to onStatusClick. The slice
 * listener maps slice positions 0–4 to the same codes as the rows, so the chart array's order must
 * match running, idle, stop, inactive and no data.
 */
package dashboard.widget

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import androidx.core.content.ContextCompat
import app.layout.binding.WidgetStatusBinding
import app.map.BaseWidgetView
import com.github.mikephil.charting.data.DataSet
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.welratec.trakzeelocal.R
import formatting.NumberFormatUtil
import welratec.trakzee.models.ChartDataFleetStatus
import welratec.trakzee.models.DashboardStatusBean
import app.utils.AnalyticsTracker
import app.utils.AppUtils

class FleetStatusView(
    context: Context,
    attrs: AttributeSet? = null
) : BaseWidgetView(context, attrs) {

    var widgetData: DashboardStatusBean? = null
    /**
     * Inflated without a parent and attached in init with addView. Property initialisers and init
     * blocks run in declaration order, so this is ready before init uses it.
     */
    val binding: WidgetStatusBinding = WidgetStatusBinding.inflate(LayoutInflater.from(context))

    /**
     * Receives the status code of a tapped status: 0 for the total, 1 running, 2 idle, 3 stop, 4
     * inactive and 5 no data. While it is unset, taps only log analytics or show the no-data
     * message.
     */
    var onStatusClick: ((Int) -> Unit)? = null

    override fun showLoader() {
        binding.statusProgressPanel.root.visibility = View.VISIBLE
    }


    override fun hideLoader() {
        binding.statusProgressPanel.root.visibility = View.GONE
    }

    /**
     * The binding root is added before the chart is styled. The widget then shows the loader until
     * setData hides it.
     */
    init {
        addView(binding.root)
        setupChart()

        binding.statusProgressPanel.retryButton.setOnClickListener(::onRetryClicked)
        showLoader()
    }

    /**
     * Swaps the error view for the progress view, then asks the owner to reload through the
     * inherited onRetryClick. The next setData call ends the loading state by hiding the whole
     * panel.
     */
    private fun onRetryClicked(view: View) {
        binding.statusProgressPanel.errorView.visibility = View.GONE
        binding.statusProgressPanel.progressView.visibility = View.VISIBLE
        onRetryClick?.invoke()
    }

    /**
     * A zero count never reaches onStatusClick. The user gets the no-data message instead, so
     * tapping an empty status opens nothing.
     */
    private fun notifyStatusSelected(count: Int, statusCode: Int) {
        if (count != 0) {
            onStatusClick?.invoke(statusCode)
        } else {
            AppUtils.showMessage(context, context.getString(R.string.no_data_available))
        }
    }


    /**
     * The analytics event is logged after notification on every tap, including zero-count taps
     * that only show the message.
     */
    private fun handleStatusClick(count: Int, statusCode: Int, eventName: String) {
        notifyStatusSelected(count, statusCode)
        AnalyticsTracker.logEvent(context, "dashboard_fleet_status", eventName)
    }

    /**
     * The row handlers differ only in the count, status code and event name they pass. These codes
     * must stay in step with the ones in SliceSelectionListener.
     */
    private fun onRunningClicked(data: ChartDataFleetStatus, view: View) =
        handleStatusClick(data.runningVehicleCount, 1, "dashboard_fleet_status_running")


    private fun onIdleClicked(data: ChartDataFleetStatus, view: View) =
        handleStatusClick(data.idleVehicleCount, 2, "dashboard_fleet_status_idle")


    private fun onStopClicked(data: ChartDataFleetStatus, view: View) =
        handleStatusClick(data.stopVehicleCount, 3, "dashboard_fleet_status_stop")


    private fun onInactiveClicked(data: ChartDataFleetStatus, view: View) =
        handleStatusClick(data.inactiveVehicleCount, 4, "dashboard_fleet_status_inactive")


    private fun onNoDataClicked(data: ChartDataFleetStatus, view: View) =
        handleStatusClick(data.noDataVehicleCount, 5, "dashboard_fleet_status_nodata")


    /**
     * The total uses code 0 with totalVehicle, so it is blocked only when the whole fleet count is
     * zero.
     */
    private fun onTotalClicked(data: ChartDataFleetStatus, view: View) =
        handleStatusClick(data.totalVehicle, 0, "dashboard_fleet_status_total")


    /**
     * One-time chart styling, run from init. setData re-applies the hole settings after it clears
     * the chart.
     */
    private fun setupChart() {
        binding.pieChart.description.isEnabled = false
        binding.pieChart.legend.isEnabled = false
        binding.pieChart.viewPortHandler.setMaximumScaleX(10f)
        binding.pieChart.setDrawCenterText(true)
        binding.pieChart.rotationAngle = 0f
        binding.pieChart.isDrawHoleEnabled = true
        binding.pieChart.setDrawEntryLabels(false)
        binding.pieChart.setEntryLabelColor(ContextCompat.getColor(context, R.color.white))
        val typedValue = TypedValue()
        resources.getValue(R.dimen.pie_graph_font_dashboard, typedValue, true)
        binding.pieChart.setEntryLabelTextSize(typedValue.float)
        // Drag rotation is enabled only where the isTablet boolean resource is true.
        binding.pieChart.isRotationEnabled = resources.getBoolean(R.bool.isTablet)
        binding.pieChart.setHighlightPerTapEnabled(true)
    }

    /**
     * Stores the bean, sets the title and hides the loader whatever the content. When chartData is
     * null nothing else changes, so the rows, listeners and chart keep whatever an earlier call
     * set.
     */
    fun setData(data: DashboardStatusBean) {

        widgetData = data
        binding.titleLabel.text = data.widgetHeader
        hideLoader()
        val chartData = data.chartData
        if (chartData != null) {
            binding.runningValue.text = "${chartData.runningVehicleCount} (${NumberFormatUtil.format(chartData.runningVehiclePercentage)}%)"
            binding.idleValue.text = "${chartData.idleVehicleCount} (${NumberFormatUtil.format(chartData.idleVehiclePercentage)}%)"
            binding.stoppedValue.text = "${chartData.stopVehicleCount} (${NumberFormatUtil.format(chartData.stopVehiclePercentage)}%)"
            binding.inactiveValue.text = "${chartData.inactiveVehicleCount} (${NumberFormatUtil.format(chartData.inactiveVehiclePercentage)}%)"
            binding.noDataValue.text = "${chartData.noDataVehicleCount} (${NumberFormatUtil.format(chartData.noDataVehiclePercentage)}%)"
            binding.runningLabel.text = chartData.runningLabel
            binding.idleLabel.text = chartData.idleLabel
            binding.stoppedLabel.text = chartData.stopLabel
            binding.inactiveLabel.text = chartData.inactiveLabel
            binding.noDataLabel.text = chartData.noDataLabel

            // Listeners are replaced on every call so they capture the current chartData rather
            // than an older bean's counts.
            binding.runningIndicator.setOnClickListener { onRunningClicked(chartData, it) }
            binding.idleIndicator.setOnClickListener { onIdleClicked(chartData, it) }
            binding.stoppedIndicator.setOnClickListener { onStopClicked(chartData, it) }
            binding.inactiveIndicator.setOnClickListener { onInactiveClicked(chartData, it) }
            binding.noDataIndicator.setOnClickListener { onNoDataClicked(chartData, it) }
            binding.totalPanel.setOnClickListener { onTotalClicked(chartData, it) }

            try {
                // clear() drops the previous entries so repeated calls do not stack slices. The
                // empty no-data text keeps the library's placeholder message off an empty chart.
                binding.pieChart.clear()
                binding.pieChart.setNoDataText("")
                binding.pieChart.isDrawHoleEnabled = true
                binding.pieChart.setDrawSlicesUnderHole(false)
                binding.pieChart.holeRadius = 50f
                binding.pieChart.setHoleColor(Color.parseColor("#F5F4FA"))
                binding.pieChart.setTransparentCircleColor(Color.WHITE)
                binding.pieChart.setTransparentCircleAlpha(255)
                val yVals = ArrayList<PieEntry>()
                // The centre text is the total above its label. For a total of 42 and the label
                // Vehicles, the two digit characters get the value colour, 2.5× size and bold. The
                // span from index 2 to the end, newline included, gets the label colour.
                val firstPart = "${chartData.totalVehicle}\n${chartData.totalLabel}"
                val spannable = SpannableString(firstPart)
                spannable.setSpan(
                    ForegroundColorSpan(ContextCompat.getColor(context, R.color.colorDashboardObjectValue)),
                    0,
                    chartData.totalVehicle.toString().length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                spannable.setSpan(
                    RelativeSizeSpan(2.5f),
                    0,
                    chartData.totalVehicle.toString().length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                spannable.setSpan(
                    StyleSpan(Typeface.BOLD),
                    0,
                    chartData.totalVehicle.toString().length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                spannable.setSpan(
                    ForegroundColorSpan(ContextCompat.getColor(context, R.color.colorDashboardObjectLabel)),
                    chartData.totalVehicle.toString().length,
                    firstPart.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                binding.pieChart.centerText = spannable
                val noOfItems = chartData.chartData.size

                if (noOfItems > 0) {
                    for (i in 0 until chartData.chartData.size) {
                        var doubleValue = ""
                        // Only positive values get a label, formatted to two decimals, so 12.345
                        // becomes 12.35%. A zero slice keeps an empty string.
                        if (chartData.chartData[i] > 0.0) {
                            doubleValue = "${String.format("%.2f", chartData.chartData[i])}%"
                        }
                        // Slice position follows the chart array index, which is also stored as
                        // the entry's data. The selection listener uses the position to pick the
                        // status.
                        yVals.add(
                            PieEntry(chartData.chartData[i].toFloat(), doubleValue, i.toFloat())
                        )
                    }
                }
                binding.pieChart.setTouchEnabled(true)
                val dataSet = PieDataSet(yVals, "")
                val pieData = PieData(dataSet)
                val colors = resources.getIntArray(R.array.statusColorArray)
                // Colours are applied from the status colour array in slice order, so that array's
                // order has to match the chart array.
                dataSet.colors = colors.toList()
                dataSet.valueTextColor = ContextCompat.getColor(context, R.color.black)
                dataSet.isHighlightEnabled = true
                dataSet.valueLinePart1Length = 0.45.toFloat()
                dataSet.valueLinePart2Length = 0.5.toFloat()
                dataSet.xValuePosition = PieDataSet.ValuePosition.INSIDE_SLICE
                dataSet.yValuePosition = PieDataSet.ValuePosition.INSIDE_SLICE
                dataSet.valueTextSize = 8f

                // The listener holds this call's chartData, so slice taps report the counts of the
                // latest bean that reached this point.
                binding.pieChart.setOnChartValueSelectedListener(
                    SliceSelectionListener(dataSet, this, chartData)
                )

                // Slice values are not drawn, and entry labels were disabled in setupChart, so the
                // figures appear only in the rows and the centre text.
                dataSet.setDrawValues(false)
                binding.pieChart.data = pieData
                binding.pieChart.animateXY(2000, 2000)
                binding.pieChart.invalidate()
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }


    }


  
    companion object {

        /**
         * Declared inside the companion, so it keeps no implicit outer reference and receives the
         * view explicitly. Being nested in the class, it may still call the private
         * handleStatusClick.
         */
        private class SliceSelectionListener(
            private val set: PieDataSet,
            private val view: FleetStatusView,
            private val status: ChartDataFleetStatus
        ) : OnChartValueSelectedListener {
            override fun onNothingSelected() = Unit

            @Suppress("UNCHECKED_CAST")
            override fun onValueSelected(e: Entry?, h: Highlight?) {
                e ?: return
                // getEntryIndex needs the set typed as DataSet<Entry> to accept a plain Entry,
                // hence the unchecked cast. Indices 0–4 map to the same codes as the rows. A null
                // entry or any other index does nothing.
                when ((set as DataSet<Entry>).getEntryIndex(e)) {
                    0 -> view.handleStatusClick(status.runningVehicleCount, 1, "dashboard_fleet_status_running")
                    1 -> view.handleStatusClick(status.idleVehicleCount, 2, "dashboard_fleet_status_idle")
                    2 -> view.handleStatusClick(status.stopVehicleCount, 3, "dashboard_fleet_status_stop")
                    3 -> view.handleStatusClick(status.inactiveVehicleCount, 4, "dashboard_fleet_status_inactive")
                    4 -> view.handleStatusClick(status.noDataVehicleCount, 5, "dashboard_fleet_status_nodata")
                }
            }
        }
    }

    fun showLoading() = showLoader()

    override fun showContent() = showLoader()

    /**
     * The JvmName keeps this method apart from the JVM setter generated for the onStatusClick
     * property, which would otherwise have the same signature.
     */
    @JvmName("setOnStatusClickListener")
    fun setOnStatusClick(listener: (Int) -> Unit) {
        onStatusClick = listener
    }
}
