// Stand-in for MPAndroidChart's MPPointF (a point in pixels), written from the app's calls.
package com.github.mikephil.charting.utils

class MPPointF(var x: Float, var y: Float)
