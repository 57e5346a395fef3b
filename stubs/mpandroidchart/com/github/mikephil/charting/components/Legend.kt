// Stand-in for MPAndroidChart's Legend: the chart's legend, which the app switches off.
package com.github.mikephil.charting.components

class Legend : ComponentBase() {
    /** Whether long legend entries wrap onto a new line (this stand-in draws no legend). */
    var isWordWrapEnabled = false
        private set

    fun setWordWrapEnabled(enabled: Boolean) {
        isWordWrapEnabled = enabled
    }
}
