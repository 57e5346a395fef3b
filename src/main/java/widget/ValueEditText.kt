package widget

import android.content.Context
import android.text.InputFilter
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

/**
 * The edit field of a ReportDetailEditText.
 */
class ValueEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : AppCompatEditText(context, attrs) {

    /** Adds a filter after the ones already set (e.g. a length limit). */
    fun addInputFilter(filter: InputFilter) {
        filters = filters + filter
    }
}
