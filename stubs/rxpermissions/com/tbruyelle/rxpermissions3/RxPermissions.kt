// Stand-in for RxPermissions (com.github.tbruyelle:rxpermissions, RxJava 3): asks for permissions through the Activity.
package com.tbruyelle.rxpermissions3

import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import io.reactivex.rxjava3.core.Observable

class RxPermissions(private val activity: FragmentActivity) {

    /**
     * Emits one [Permission] per name, then completes: names already granted at once, the others
     * after the user answers the system's permission request. Call on the main thread.
     */
    fun requestEach(vararg permissions: String): Observable<Permission> = Observable.defer {
        val (granted, pending) = permissions.partition {
            ContextCompat.checkSelfPermission(activity, it) == PackageManager.PERMISSION_GRANTED
        }
        val alreadyGranted = Observable.fromIterable(granted.map { Permission(it, true, false) })
        if (pending.isEmpty()) {
            alreadyGranted
        } else {
            alreadyGranted.concatWith(Observable.create { emitter ->
                requestFragment().request(pending.toTypedArray()) { answers ->
                    answers.forEach(emitter::onNext)
                    emitter.onComplete()
                }
            })
        }
    }

    private fun requestFragment(): RxPermissionsFragment {
        val fragmentManager = activity.supportFragmentManager
        (fragmentManager.findFragmentByTag(TAG) as? RxPermissionsFragment)?.let { return it }
        return RxPermissionsFragment().also { fragmentManager.beginTransaction().add(it, TAG).commitNow() }
    }

    private companion object {
        const val TAG = "RxPermissions"
    }
}
