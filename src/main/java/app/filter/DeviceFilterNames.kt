package app.filter

import android.widget.RadioButton
import app.dialogs.BaseRecyclerAdapter
import app.layout.binding.DeviceFilter2Binding

// Names DeviceFilterDialog2 uses for members their classes hold under other names.

/** device_filter2's company tab (id rbCompany, the id DeviceFilterDialog2 checks). */
val DeviceFilter2Binding.companyRadio: RadioButton get() = rbCompany

/** Searches by the text [text] gives for each item. */
fun <T> BaseRecyclerAdapter<T, *>.addFilters(text: (T) -> String) =
    addFilters(object : BaseRecyclerAdapter.FilterMatcher<T> {
        override fun apply(item: T): String = text(item)
    })
