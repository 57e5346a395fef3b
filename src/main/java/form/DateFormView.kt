/*
 * Date field for a table form: it shows a TextView under the label, and a tap on it opens a date
 * dialog. The chosen day is written back as dd-MM-yyyy text, and getValueText returns exactly that
 * text as the field's value.
 */
package form

import android.app.DatePickerDialog
import android.content.Context
import android.widget.TextView
import app.utils.DateUtils
import java.util.Calendar

/** A date field of a table form (dd-MM-yyyy), picked in a date dialog. */
class DateFormView(context: Context) : FormItemView(context) {

    private val dateView = TextView(context)

    init {
        dateView.setPadding(0, 16, 0, 16)
        addView(dateView)
        dateView.setOnClickListener {
            val calendar = Calendar.getInstance()
            // The dialog always opens on today's date, not on the date already shown. Its month is
            // zero-based, the same as Calendar's, so the callback can pass it straight to
            // calendar.set.
            DatePickerDialog(context, { _, year, month, day ->
                calendar.set(year, month, day)
                dateView.text = DateUtils.formatDate("dd-MM-yyyy", calendar.time)
            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show()
        }
    }

    override fun getValueText(): String = dateView.text.toString()

    override fun showValue(value: String) {
        dateView.text = value
    }
}
