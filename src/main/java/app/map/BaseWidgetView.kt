package app.map

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * Base of the dashboard widget cards: a frame holding the widget's layout, with the loading state,
 * the retry action and the date-range chip the dashboard drives on every widget alike.
 */
abstract class BaseWidgetView(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    /** Runs when the user taps retry on the widget's error panel. */
    var onRetryClick: (() -> Unit)? = null

    @JvmName("setOnRetryClickListener")
    fun setOnRetryClick(listener: () -> Unit) {
        onRetryClick = listener
    }

    /** Shows the loading panel until the widget's data arrives. */
    abstract fun showLoading()

    /** Shows [label] on the date-range chip when [isFilterApplied]; a tap reopens the range of [position]. */
    open fun setDateFilter(position: Int, label: String, isFilterApplied: Boolean) {}
}
