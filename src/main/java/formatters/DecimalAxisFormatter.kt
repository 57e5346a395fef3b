package formatters

import com.github.mikephil.charting.formatter.ValueFormatter
import formatting.NumberFormatUtil

/**
 * Axis labels as plain decimals: at most two decimals, no trailing zeros (12.5, 3, 0.25).
 */
class DecimalAxisFormatter : ValueFormatter() {
    override fun getFormattedValue(value: Float): String = NumberFormatUtil.format(value)
}
