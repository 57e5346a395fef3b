// Stand-in for MPAndroidChart's Description: the chart's description text, which the app switches off.
package com.github.mikephil.charting.components

class Description : ComponentBase()
