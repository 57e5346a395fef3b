/*
 * Runs fragment transactions on a container. replace swaps the content with no animations. add
 * slides the new fragment in and also records it in a process-wide list. When a back stack entry
 * is requested, both methods name it with the fragment's simple class name.
 */
package app.common

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.welratec.trakzeelocal.R

class FragmentHistory {

    companion object {
        /**
         * Static, so it outlives any single activity. A fragment stays in the list from
         * addFragment until its lifecycle reports ON_DESTROY.
         */
        private val fragmentStack = ArrayList<Fragment>()

        fun replaceFragment(
            fragmentManager: FragmentManager,
            fragment: Fragment,
            containerId: Int,
            tag: String,
            addToBackStack: Boolean
        ) {
            fragmentManager.beginTransaction().apply {
                replace(containerId, fragment, tag)
                if (addToBackStack)
                    addToBackStack(fragment::class.java.simpleName)
                commit()
            }
        }

        fun addFragment(
            fragmentManager: FragmentManager,
            fragment: Fragment,
            containerId: Int,
            tag: String,
            addToBackStack: Boolean
        ) {
            fragmentManager.beginTransaction().apply {
                setCustomAnimations(
                    R.anim.fragment_slide_left_enter,
                    R.anim.fragment_slide_left_exit,
                    R.anim.fragment_slide_right_enter,
                    R.anim.fragment_slide_right_exit
                )
                add(containerId, fragment, tag)
                if (addToBackStack)
                    addToBackStack(fragment::class.java.simpleName)
                commit()
            }
            // commit() only schedules the transaction, so the fragment joins this list before it
            // is actually attached.
            fragmentStack.add(fragment)
            fragment.lifecycle.addObserver(LifecycleEventObserver { _, event ->
                if (event == Lifecycle.Event.ON_DESTROY) fragmentStack.remove(fragment)
            })
        }

    }

}
