package form

import android.content.Context
import android.widget.ArrayAdapter
import android.widget.Spinner
import welratec.trakzee.models.TableFormItem

/**
 * A pick-list field of a table form (types 5–7); the choices are the field's options and the value
 * sent is the chosen option's value.
 */
class SpinnerFormView(context: Context, val elementType: Int) : FormItemView(context) {

    private val spinner = Spinner(context)
    private var options: List<TableFormItem.Option> = emptyList()

    init {
        addView(spinner)
    }

    override fun getValueText(): String = options.getOrNull(spinner.selectedItemPosition)?.value ?: ""

    override fun showValue(value: String) {
        options = formData?.options ?: emptyList()
        spinner.adapter = ArrayAdapter(context, android.R.layout.simple_spinner_dropdown_item, options.map { it.text })
        options.indexOfFirst { it.value == value }.takeIf { it >= 0 }?.let { spinner.setSelection(it) }
    }
}
