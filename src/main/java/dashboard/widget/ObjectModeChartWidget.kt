/*
 * Shows a two-bar comparison card in which the bars split one row in proportion to their y1
 * values, with colours and backgrounds chosen per widget type. bindData, or its alias
 * setChartData, hides loading, stores the bean, tints the icon and colour dots, and sets the
 * layout weights of the first, second and empty bars. A filter label reports the stored
 * selectedFilterId through the FilterSelectionCallback supplied by the secondary constructor.
 * setSelectedFilter, or its alias setDateFilter, updates that id and shows the label only while a
 * filter is applied.
 */
package dashboard.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import app.layout.binding.ObjectModeChartBinding
import app.map.BaseWidgetView
import com.welratec.trakzeelocal.R
import app.utils.AppUtils
import app.callback.FilterSelectionCallback
import welratec.trakzee.models.ObjectModeBean

class ObjectModeChartWidget constructor(
    context: Context,
    attrs: AttributeSet? = null
) : BaseWidgetView(context, attrs) {

    val binding = ObjectModeChartBinding.inflate(LayoutInflater.from(context))
    var widgetData: ObjectModeBean? = null
    /**
     * Stays null when the primary constructor is used, so tapping the filter label then does
     * nothing.
     */
    private var filterCallback: FilterSelectionCallback? = null
    /**
     * Position from the latest setSelectedFilter call, 0 until the first one; it is handed back
     * unchanged when the filter label is tapped.
     */
    private var selectedFilterId = 0

    /**
     * Delegates with attrs null; init runs before the callback is stored, but the click listener
     * reads the field only on click, so it sees the stored value.
     */
    constructor(context: Context, openFilterSelectionCallback: FilterSelectionCallback) : this(
        context
    ) {
        filterCallback = openFilterSelectionCallback
    }

    init {
        addView(binding.root)
        showLoading()
        binding.layoutLoading.btnRetry.setOnClickListener {
            // Retry switches the loading layout from its error view to its spinner without hiding
            // the layout itself; bindData hides it later.
            binding.layoutLoading.layoutError.visibility = View.GONE
            binding.layoutLoading.progressBar.visibility = View.VISIBLE
            onRetryClick?.invoke()
        }
        binding.tvSelectedFilter.setOnClickListener {
            filterCallback?.onFilterSelected(selectedFilterId)
        }
    }

    // Bar backgrounds per widget type; unknown types use the web vs mobile pair
    private fun resolveBackgrounds(type: Int): Array<Int> {
        val defaultBackgrounds = arrayOf(R.drawable.bg_widget_web_vs_mobile_one, R.drawable.bg_widget_web_vs_mobile_two)
        return when(type) {
            35 -> arrayOf(R.drawable.bg_schedule_report_status_one, R.drawable.bg_schedule_report_status_two)
            37 -> arrayOf(R.drawable.bg_widget_web_vs_mobile_one, R.drawable.bg_widget_web_vs_mobile_two)
            38 -> arrayOf(R.drawable.bg_application_usage_one, R.drawable.bg_application_usage_two)
            40 -> arrayOf(R.drawable.bg_variable_expense_one, R.drawable.bg_variable_expense_two)
            41 -> arrayOf(R.drawable.bg_fixed_expense_one, R.drawable.bg_fixed_expense_two)
            else -> defaultBackgrounds
        }
    }

    fun hideLoading() {
        binding.layoutLoading.root.visibility = View.GONE
    }

    fun showLoading() {
        binding.layoutLoading.root.visibility = View.VISIBLE
    }

    fun bindData(objectModeBean: ObjectModeBean, colors: IntArray, type: Int) {
        hideLoading()
        widgetData = objectModeBean
        binding.tvHeader.text = objectModeBean.widgetHeader
        binding.ivWidgetIcon.setColorFilter(AppUtils.getTypeColor(context, type))
        // colors must hold at least two entries; these lines are outside the try, so a shorter
        // array throws to the caller.
        binding.ivFirstColor.setColorFilter(colors[0])
        binding.ivSecondColor.setColorFilter(colors[1])
        // resolveBackgrounds builds a new array on each call, so both calls give the same pair for
        // the same type.
        binding.viewFirstBar.background = ContextCompat.getDrawable(context, resolveBackgrounds(type)[0])
        binding.viewSecondBar.background = ContextCompat.getDrawable(context, resolveBackgrounds(type)[1])
        val chartData = objectModeBean.chartData
        chartData?.apply {
            try {
                // INVISIBLE rather than GONE keeps the chart's space, so the no-data text takes
                // its place without the card resizing.
                if (chartValue.size == 0) {
                    binding.layoutChart.visibility = View.INVISIBLE
                    binding.tvNoData.visibility = View.VISIBLE
                } else {
                    binding.layoutChart.visibility = View.VISIBLE
                    binding.tvNoData.visibility = View.INVISIBLE
                }
                // The total covers every entry, not only the two that get bars.
                var sum = 0f
                chartValue.forEach {
                    sum += it.y1
                }

                // Each bar's weight is its share of the total
                chartValue.forEachIndexed { index, chartValueBean ->
                    val percentage = if (sum == 0f) 0F else (chartValueBean.y1 / sum) * 100
                    // Index 0 fills the first bar and every later index writes into the second
                    // bar, so with three entries the third one's label and weight are the ones
                    // left showing.
                    if (index == 0) {
                        binding.tvFirstLabel.text = AppUtils.getLocalizedText("3015", chartValueBean.x)
                        binding.tvFirstValue.text = chartValueBean.y1.toInt().toString()
                        val layoutParams = binding.viewFirstBar.layoutParams as LinearLayout.LayoutParams
                        // Weight is the entry's fraction of the total; for example, values 30 and
                        // 10 give a sum of 40, so the weights are 0.75 and 0.25 and fill the row.
                        layoutParams.weight = percentage / 100
                        binding.viewFirstBar.layoutParams = layoutParams
                    } else {
                        binding.tvSecondLabel.text = AppUtils.getLocalizedText("3015", chartValueBean.x)
                        binding.tvSecondValue.text = chartValueBean.y1.toInt().toString()
                        val layoutParams = binding.viewSecondBar.layoutParams as LinearLayout.LayoutParams
                        layoutParams.weight = percentage / 100
                        binding.viewSecondBar.layoutParams = layoutParams
                    }
                    val emptyLayoutParams = binding.viewEmptyBar.layoutParams as LinearLayout.LayoutParams
                    // When every value is 0, both bars get weight 0 and the empty bar takes the
                    // whole row; otherwise it gets no space. It is reset on each pass but always
                    // to the same value.
                    emptyLayoutParams.weight = if (sum == 0f) 1F else 0F
                    binding.viewEmptyBar.layoutParams = emptyLayoutParams
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } ?: run {
            binding.layoutChart.visibility = View.INVISIBLE
            binding.tvNoData.visibility = View.VISIBLE
        }
    }

    override fun setSelectedFilter(
        position: Int,
        label: String,
        isFilterApplied: Boolean
    ) {
        selectedFilterId = position
        // Hidden first so that a call with isFilterApplied false clears a label left from an
        // earlier call.
        binding.tvSelectedFilter.visibility = View.GONE
        if (isFilterApplied) {
            binding.tvSelectedFilter.visibility = View.VISIBLE
            binding.tvSelectedFilter.text = label
        }
    }

    fun setDateFilter(position: Int, label: String, isFilterApplied: Boolean) =
        setSelectedFilter(position, label, isFilterApplied)

    fun setChartData(objectModeBean: ObjectModeBean, colors: IntArray, type: Int) =
        bindData(objectModeBean, colors, type)
}
