package welratec.trakzee.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.RadioGroup

/**
 * A RadioGroup whose listener is told only the id of the newly checked button.
 */
class MyRadioGroup @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    RadioGroup(context, attrs) {

    interface OnCheckedChangeListener {
        fun onCheckedChanged(newCheckedId: Int)
    }

    fun setOnCheckedChangeListener(listener: OnCheckedChangeListener?) {
        super.setOnCheckedChangeListener(
            listener?.let { RadioGroup.OnCheckedChangeListener { _, checkedId -> it.onCheckedChanged(checkedId) } }
        )
    }
}
