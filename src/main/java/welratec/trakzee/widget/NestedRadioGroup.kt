package welratec.trakzee.widget

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup

/**
 * A RadioGroup whose buttons may sit inside layouts of their own (so that a layout can hide its
 * button): checking a nested button checks it in the group, which unchecks the others and tells
 * the group's listener.
 */
class NestedRadioGroup @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    RadioGroup(context, attrs) {

    override fun onFinishInflate() {
        super.onFinishInflate()
        for (i in 0 until childCount) (getChildAt(i) as? ViewGroup)?.let { watchNested(it) }
    }

    private fun watchNested(group: ViewGroup) {
        for (i in 0 until group.childCount) {
            when (val child = group.getChildAt(i)) {
                is RadioButton -> child.setOnCheckedChangeListener { button, checked ->
                    if (checked && checkedRadioButtonId != button.id) check(button.id)
                }
                is ViewGroup -> watchNested(child)
            }
        }
    }
}
