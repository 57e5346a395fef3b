package formatting

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

/**
 * Formats numbers for display: at most two decimals, no trailing zeros (12.5, 3, 0.25).
 */
object NumberFormatUtil {

    fun format(value: Number?): String =
        DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.ENGLISH)).format(value?.toDouble() ?: 0.0)

    fun formatNumber(value: Number?): String = format(value)

    // Names callers use (aliases of format).
    fun formatScore(value: Number?): String = format(value)
}
