package app.utils

import androidx.constraintlayout.widget.ConstraintSet
import welratec.trakzee.extra.ConstraintSide

/**
 * A ConstraintSet that also carries the margin the card adapters connect with; without a margin
 * they connect with none.
 */
class ConstraintSetBuilder : ConstraintSet() {

    var margin: Int? = null
        @JvmName("marginValue") get
        @JvmName("setMarginValue") set

    fun clear(viewId: Int, side: ConstraintSide) {
        clear(viewId, side.anchor)
    }

    // Names callers use (aliases of the members above and of ConstraintSet's).
    fun getMargin(): Int? = margin
    fun setMargin(value: Int?) { margin = value }
    fun cloneFrom(layout: androidx.constraintlayout.widget.ConstraintLayout) = clone(layout)
    fun connectWithMargin(startId: Int, startSide: Int, endId: Int, endSide: Int, margin: Int) =
        connect(startId, startSide, endId, endSide, margin)
    fun setAlignment(viewId: Int, side: ConstraintSide) = clear(viewId, side)
    fun topToTopOf(viewId: Int, side: ConstraintSide) = clear(viewId, side)
}
