/*
 * Supplies a custom Google Maps info window showing the area and perimeter strings last passed to
 * updateValues, which should be called before the window opens because getInfoWindow inflates a
 * new view from the stored fields on each call.
 */
package app.dialogs

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import app.layout.binding.AreaPerimeterBinding
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Marker

class AreaPerimeterProvider(private val context: Context) : GoogleMap.InfoWindowAdapter {
    private var area: String = ""
    private var perimeter: String = ""

    /**
     * Returning null is harmless because getInfoWindow always returns a full view, and Maps then
     * uses that view in place of the default frame.
     */
    override fun getInfoContents(item: Marker): View? {
        return null
    }

    fun updateValues(area: String, perimeter: String) {
        this.area = area
        this.perimeter = perimeter
    }

    override fun getInfoWindow(item: Marker): View {
        val binding = AreaPerimeterBinding.inflate(LayoutInflater.from(context))
        binding.tvArea.setText(area)
        binding.tvPerimeter.setText(perimeter)
        return binding.root
    }
}
