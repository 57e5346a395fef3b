/*
 * Fills an expense card for each ExpenseSummaryItem: the avoidable and unavoidable cost texts and
 * a two-slice donut chart. The chart is reset, styled, filled and animated on every bind. Its
 * centre shows the formatted total over a "total" label. The vehicle info is registered as the
 * filter text.
 */
package app.adapters

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.util.TypedValue
import androidx.core.content.ContextCompat
import app.dialogs.BaseRecyclerAdapter
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.welratec.trakzeelocal.R
import app.layout.binding.ExpenseSummaryCardBinding
import formatting.NumberFormatUtil
import welratec.trakzee.models.ExpenseSummaryItem
import app.utils.ViewUtils

class ExpenseSummaryAdapter(mContext: Context) :
    BaseRecyclerAdapter<ExpenseSummaryItem, ExpenseSummaryCardBinding>(
        ExpenseSummaryCardBinding::inflate,
    ) {
    private val context = mContext

    init {
        addFilters(ExpenseSummaryTitleProvider())
    }

    override fun bindItem(
        binding: ExpenseSummaryCardBinding,
        item: ExpenseSummaryItem,
        position: Int,
    ) {
        binding.vehicleInfo.text = item.vehicleInfo
        // Both cost texts put the currency symbol directly before the raw cost, with no space; the
        // centre total adds a space and runs the amount through NumberFormatUtil.
        binding.avoid.text = ViewUtils.getCurrencySymbol(item.currencyUnit) + item.avoidableCost
        binding.unavoid.text =
            ViewUtils.getCurrencySymbol(item.currencyUnit) + item.unavoidableCost

        binding.pieChart.description.isEnabled = false
        binding.pieChart.legend.isEnabled = false
        binding.pieChart.viewPortHandler.setMaximumScaleX(10.0f)
        binding.pieChart.setDrawCenterText(true)
        binding.pieChart.rotationAngle = 0f
        binding.pieChart.isDrawHoleEnabled = true
        binding.pieChart.setDrawEntryLabels(false)
        binding.pieChart.setEntryLabelColor(ContextCompat.getColor(context, R.color.white))
        val typedValue = TypedValue()
        context.resources.getValue(R.dimen.pie_graph_font_expense, typedValue, true)
        val size = typedValue.float
        binding.pieChart.setEntryLabelTextSize(size)
        // Rotation by touch is switched on only where the isTablet boolean resource is true.
        binding.pieChart.isRotationEnabled = context.resources.getBoolean(R.bool.isTablet)
        binding.pieChart.isHighlightPerTapEnabled = true

        // Clearing removes any data and state left from an earlier bind of this card view before
        // the new data is set; the empty no-data text keeps the cleared chart blank.
        binding.pieChart.clear()
        binding.pieChart.setNoDataText("")
        binding.pieChart.isDrawHoleEnabled = true
        binding.pieChart.setDrawSlicesUnderHole(false)
        // With the hole radius at 80 percent and slices not drawn under the hole, the slices form
        // a thin ring around the white centre that holds the text.
        binding.pieChart.holeRadius = 80f
        binding.pieChart.setHoleColor(Color.parseColor("#ffffff"))
        binding.pieChart.setTransparentCircleColor(Color.WHITE)
        binding.pieChart.setTransparentCircleAlpha(255)
        val amount = ViewUtils.getCurrencySymbol(item.currencyUnit) + " " + NumberFormatUtil.format(
            item.totalExpense,
        )
        // The amount is the first line and the label is the second; the spans below depend on
        // amount.length to split the two parts.
        val total = amount + "\n" + context.getString(R.string.total)
        val spanTxt = SpannableString(total)

        // The range [0, amount.length) covers the amount only, so the colour, size and bold spans
        // affect just the first line.
        spanTxt.setSpan(
            ForegroundColorSpan(ContextCompat.getColor(context, R.color.report_text_color)),
            0,
            amount.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE,
        )
        spanTxt.setSpan(
            RelativeSizeSpan(1f),
            0,
            amount.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE,
        )
        spanTxt.setSpan(
            StyleSpan(Typeface.BOLD),
            0,
            amount.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE,
        )
        // The second colour covers [amount.length, total.length), which includes the newline and
        // the "total" label.
        spanTxt.setSpan(
            ForegroundColorSpan(ContextCompat.getColor(context, R.color.report_icon_color)),
            amount.length,
            (total).length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE,
        )
        binding.pieChart.centerText = spanTxt

        val entries = ArrayList<PieEntry>()

        // The avoidable share stays a fraction here and is scaled by 100 when its entry is built.
        // The unavoidable share is scaled now, so both entries end up as percentages of
        // totalExpense.
        val percentAvoidable = (item.avoidableCost / item.totalExpense).toDouble()
        val percentUnavoidable =
            ((item.unavoidableCost / item.totalExpense).toDouble()) * 100f
        // The third argument attaches a tag to each entry (1 for avoidable, 2 for unavoidable);
        // the labels are not shown because entry labels and the legend are off.
        entries.add(PieEntry((percentAvoidable * 100).toFloat(), "avoid", 1))
        entries.add(PieEntry((percentUnavoidable).toFloat(), "Unavoid", 2))

        val dataSet = PieDataSet(entries, "")
        val pieData = PieData(dataSet)

        // The colours in expenseColorArray are applied in entry order, so the first colour goes to
        // the avoidable slice and the second to the unavoidable slice.
        val pieColor: IntArray = context.resources.getIntArray(R.array.expenseColorArray)
        dataSet.colors = pieColor.toList()
        dataSet.valueTextColor = ContextCompat.getColor(context, R.color.black)

        dataSet.isHighlightEnabled = true
        dataSet.valueLinePart1Length = 0.45f
        dataSet.valueLinePart2Length = 0.5f
        dataSet.xValuePosition = PieDataSet.ValuePosition.INSIDE_SLICE
        dataSet.yValuePosition = PieDataSet.ValuePosition.INSIDE_SLICE
        dataSet.valueTextSize = 8f
        // No value text is drawn on the slices, so the chart shows only proportions; the amounts
        // appear in the text fields and the centre text.
        dataSet.setDrawValues(false)

        binding.pieChart.data = pieData

        // The 2000 ms animation on both axes runs again each time a card is bound.
        binding.pieChart.animateXY(2000, 2000)

        binding.pieChart.invalidate()
    }

    /**
     * Returns vehicleInfo as the text that the base adapter's filters match against.
     */
    private class ExpenseSummaryTitleProvider :
        BaseRecyclerAdapter.TextExtractor<ExpenseSummaryItem> {
        override fun apply(item: ExpenseSummaryItem): String {
            return item.vehicleInfo
        }
    }
}
