/*
 * Gives a hand-written view binding for the lay_filter row that exposes its root LinearLayout, its
 * check box and its label.
 */
package app.layout.binding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.welratec.trakzeelocal.R

/**
 * Binding of a check-box filter row (lay_filter) under the names SpinnerFilterAdapter2 uses:
 * checkBox and textView.
 */
class FilterBinding2 private constructor(
    private val rootView: LinearLayout,
    val checkBox: CheckBox,
    val textView: TextView,
) : ViewBinding {

    override fun getRoot(): LinearLayout = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): FilterBinding2 = inflate(inflater, null, false)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FilterBinding2 {
            // The view is inflated unattached and added by hand, so the attach flag only decides
            // whether addView runs; a null parent with the flag set to true adds nothing.
            val root = inflater.inflate(R.layout.lay_filter, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        /**
         * The root must be a LinearLayout and both ids must be present, or the cast or the !!
         * throws.
         */
        @JvmStatic
        fun bind(view: View): FilterBinding2 =
            FilterBinding2(view as LinearLayout, view.findViewById<CheckBox>(R.id.cbFilter)!!, view.findViewById<TextView>(R.id.tvFilterName)!!)
    }
}
