// Stand-in for MPAndroidChart's Legend: the chart's legend, which the app switches off.
package com.github.mikephil.charting.components

class Legend : ComponentBase()
