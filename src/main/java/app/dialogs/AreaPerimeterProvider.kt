package app.dialogs

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import app.layout.binding.AreaPerimeterBinding
import f7.c_2
import h7.g_2

/**
 * The view shows the strings last given to updateValues as they are, empty until then.
 */
class AreaPerimeterProvider(private val context: Context) : c_2.b_2 {
    private var area: String = ""
    private var perimeter: String = ""

    override fun a(item: g_2?): View? {
        return null
    }

    fun updateValues(area: String, perimeter: String) {
        this.area = area
        this.perimeter = perimeter
    }

    /**
     * A new view is built on each call, so it shows the values current at that moment.
     */
    override fun d(item: g_2?): View {
        val binding = AreaPerimeterBinding.inflate(LayoutInflater.from(context))
        binding.tvArea.setText(area)
        binding.tvPerimeter.setText(perimeter)
        return binding.root
    }
}
