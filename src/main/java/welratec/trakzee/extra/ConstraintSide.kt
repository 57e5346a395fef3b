package welratec.trakzee.extra

import androidx.constraintlayout.widget.ConstraintSet

/** A side of a view whose constraint ConstraintSetBuilder.clear drops. */
enum class ConstraintSide(val anchor: Int) {
    TOP(ConstraintSet.TOP),
    BOTTOM(ConstraintSet.BOTTOM)
}
