package form

import android.content.Context
import android.widget.LinearLayout
import android.widget.TextView
import welratec.trakzee.models.TableFormItem

/**
 * One field of a dashboard table form: its label, then the input the subclass adds. The field's
 * [formData] gives the label, the default value and whether a value is required.
 */
abstract class FormItemView(context: Context) : LinearLayout(context) {

    protected val labelView = TextView(context)

    var formData: TableFormItem? = null
        set(value) {
            field = value
            labelView.text = value?.label ?: ""
            value?.let { showValue(it.defaultValue) }
        }

    /** The same field, as the form reads it when saving. */
    val taskFormItem: TableFormItem?
        get() = formData

    init {
        orientation = VERTICAL
        setPadding(0, 8, 0, 8)
        addView(labelView)
    }

    /** The value sent under the field's request key. */
    abstract fun getValueText(): String

    protected abstract fun showValue(value: String)

    /** A required field must hold a value; the field shows the error otherwise. */
    open fun isValid(): Boolean {
        val valid = formData?.isRequired != true || getValueText().isNotBlank()
        labelView.error = if (valid) null else labelView.text
        return valid
    }
}
