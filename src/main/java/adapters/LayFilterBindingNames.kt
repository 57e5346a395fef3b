package adapters

import android.widget.CheckBox
import android.widget.TextView
import app.layout.binding.LayFilterBinding

// Names SpinnerFilterAdapter uses for lay_filter's views.
val LayFilterBinding.checkBox: CheckBox get() = cbFilter
val LayFilterBinding.tvName: TextView get() = tvFilterName
