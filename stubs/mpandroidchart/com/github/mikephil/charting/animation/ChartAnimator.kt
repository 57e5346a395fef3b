// Stand-in for MPAndroidChart's ChartAnimator: grows the chart's x and y phases from 0 to 1.
package com.github.mikephil.charting.animation

import android.animation.ValueAnimator

class ChartAnimator(private val onUpdate: () -> Unit) {
    var phaseX = 1f
        /**
         * MPAndroidChart's ChartAnimator has public phase setters; here only animateXY changes
         * them.
         */
        private set
    var phaseY = 1f
        private set

    fun animateXY(durationMillisX: Int, durationMillisY: Int) {
        animate(durationMillisX) { phaseX = it }
        animate(durationMillisY) { phaseY = it }
    }

    private fun animate(durationMillis: Int, setPhase: (Float) -> Unit) {
        ValueAnimator.ofFloat(0f, 1f).apply {
            duration = durationMillis.toLong()
            addUpdateListener {
                setPhase(it.animatedValue as Float)
                onUpdate()
            }
            start()
        }
    }
}
