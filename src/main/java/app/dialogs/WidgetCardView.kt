/*
 * A widget card showing a header, value, unit, progress bar and tinted icon for a WidgetBean, plus
 * a retry layout whose tap invokes onRetryClick. hideCard and showCard toggle only that retry
 * layout. As a result, showLoading makes it visible, and bindWidget hides it again before filling
 * the fields.
 */
package app.dialogs

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import app.layout.binding.WidgetCardBinding
import app.map.BaseWidgetView
import welratec.trakzee.models.WidgetBean
import app.utils.AppUtils

class WidgetCardView(
    context: Context,
    attrs: AttributeSet? = null,
) : BaseWidgetView(context, attrs) {
    var widgetData: WidgetBean? = null
    val binding = WidgetCardBinding.inflate(LayoutInflater.from(context))

    init {
        addView(binding.root)
        binding.layoutRetry.root.setOnClickListener {
           onRetryClick?.invoke()
        }
    }

    override fun hideCard() {
        binding.layoutRetry.root.visibility = View.GONE
    }

    override fun showCard() {
        binding.layoutRetry.root.visibility = View.VISIBLE
    }

    fun bindWidget(widgetBean: WidgetBean, card_color: Int = 114) {
        hideCard()
        widgetData = widgetBean
        // Each item overwrites the same views, so the last item is what stays visible and its
        // table is what a card tap opens. With no items, the fields keep their previous contents.
        for (item in widgetBean.widgetData) {
            binding.tvWidgetHeader.text = widgetBean.widgetHeader
            binding.tvValue.setText(item.value)
            binding.tvUnit.text = item.unit
            // The unit is read as an integer once "%" is removed, e.g. "75%" gives 75. Otherwise the
            // item's value is used, or 0 when that is not numeric either.
            val progress = item.unit.replace("%", "").toIntOrNull()
                ?: item.value.toString().toDoubleOrNull()?.toInt() ?: 0
            binding.progressBar.setProgress(progress)
            binding.cardWidget.setOnClickListener {
                AppUtils.showTableData(
                    context,
                    item.table,
                    item.table.tableData.size.toString()
                )
            }
        }
        // The tint is applied after the loop, so it is set even when widgetData is empty.
        binding.ivWidgetIcon.setColorFilter(
            AppUtils.getColor(
                context,
                card_color
            )
        )
    }

    fun showLoading() = showCard()

    fun bindData(widgetBean: WidgetBean) = bindWidget(widgetBean)
}
