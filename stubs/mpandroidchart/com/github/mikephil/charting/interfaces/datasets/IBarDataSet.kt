// Stand-in for MPAndroidChart's IBarDataSet: here the one bar data set type, BarDataSet.
package com.github.mikephil.charting.interfaces.datasets

import com.github.mikephil.charting.data.BarDataSet

typealias IBarDataSet = BarDataSet
