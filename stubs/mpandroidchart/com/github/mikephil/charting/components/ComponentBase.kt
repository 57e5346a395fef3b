// Stand-in for MPAndroidChart's ComponentBase: what every chart part has (shown or not, offsets, text style).
package com.github.mikephil.charting.components

import android.graphics.Color

abstract class ComponentBase {
    var isEnabled = true

    /** In dp. */
    var xOffset = 5f
    var yOffset = 5f
    var textSize = 10f
    var textColor = Color.BLACK
}
