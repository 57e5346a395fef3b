package app.utils

import android.content.res.Resources
import android.view.View
import java.util.Currency

/** Small view helpers: visibility, dp to pixels, currency symbols. */
object ViewUtils {

    fun setVisible(view: View, visible: Boolean) {
        view.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun dpToPx(dp: Int): Float = dp * Resources.getSystem().displayMetrics.density

    /** The symbol of an ISO currency code ("INR" gives "₹"); any other unit is shown as given. */
    fun getCurrencySymbol(unit: String?): String {
        if (unit.isNullOrBlank()) return ""
        return try {
            Currency.getInstance(unit.trim().uppercase()).symbol
        } catch (e: IllegalArgumentException) {
            unit
        }
    }

    // Names callers use (aliases of dpToPx).
    fun getPixelSizeX(dp: Int): Float = dpToPx(dp)
    fun isValidEmail(email: String?): Boolean = AppUtils.isValidEmail(email)
    fun isValidMobile(mobile: String?): Boolean = AppUtils.isValidMobile(mobile)
}
