package welratec.trakzee.fragment

import android.view.View
import android.view.animation.Animation

/** Hides the vehicle status list once the slide-up animation has ended. */
class StatusAnimationListener(private val fragment: LiveTracking) : Animation.AnimationListener {
    override fun onAnimationStart(animation: Animation) {}
    override fun onAnimationEnd(animation: Animation) {
        // Any state but VISIBLE makes the next toggleStatusPanel call slide the list back in.
        fragment.binding.rvVehicleStatus.visibility = View.GONE
    }

    override fun onAnimationRepeat(animation: Animation) {}
}
