package app.map

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * Base of the dashboard widget cards: a frame holding the widget's layout, with the retry action
 * of its error panel. The show/hide hooks and the date-range chip do nothing unless the widget
 * has that panel or chip.
 */
abstract class BaseWidgetView(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    /** Runs when the user taps retry on the widget's error panel. */
    var onRetryClick: (() -> Unit)? = null

    @JvmName("setOnRetryClickListener")
    fun setOnRetryClick(listener: () -> Unit) {
        onRetryClick = listener
    }

    open fun showLoader() {}

    open fun hideLoader() {}

    open fun showContent() {}

    open fun hideContent() {}

    open fun showCard() {}

    open fun hideCard() {}

    /** Shows [label] on the date-range chip when [isFilterApplied]; a tap reopens the range of [position]. */
    open fun setSelectedFilter(position: Int, label: String, isFilterApplied: Boolean) {}
}
