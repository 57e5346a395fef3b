package form

import android.content.Context
import android.widget.EditText

/** A text field of a table form; a disabled one (type -2) only shows its value. */
class TextFormView(context: Context) : FormItemView(context) {

    private val editText = EditText(context)

    var isDisable: Boolean = false
        set(value) {
            field = value
            editText.isEnabled = !value
        }

    init {
        addView(editText)
    }

    override fun getValueText(): String = editText.text.toString()

    override fun showValue(value: String) {
        editText.setText(value)
    }
}
