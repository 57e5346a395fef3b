package app.utils

import androidx.constraintlayout.widget.ConstraintSet
import welratec.trakzee.extra.ConstraintSide

/**
 * A ConstraintSet that also carries the margin the card adapters connect with; without a margin
 * they connect with none.
 */
class ConstraintSetBuilder : ConstraintSet() {

    var margin: Int? = null

    fun clear(viewId: Int, side: ConstraintSide) {
        clear(viewId, side.anchor)
    }
}
