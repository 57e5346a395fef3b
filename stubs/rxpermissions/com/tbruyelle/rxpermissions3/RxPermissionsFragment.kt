// Stand-in for RxPermissions' RxPermissionsFragment: a view-less fragment that receives the permission answers.
package com.tbruyelle.rxpermissions3

import android.content.pm.PackageManager
import androidx.fragment.app.Fragment

class RxPermissionsFragment : Fragment() {
    private val waiting = HashMap<Int, (List<Permission>) -> Unit>()
    private var nextRequestCode = 42

    @Suppress("DEPRECATION")
    fun request(permissions: Array<String>, onAnswer: (List<Permission>) -> Unit) {
        // Each request gets its own code, counting up from 42. RxPermissions' fragment uses 42 for
        // every request.
        val requestCode = nextRequestCode++
        waiting[requestCode] = onAnswer
        requestPermissions(permissions, requestCode)
    }

    @Deprecated("Deprecated in Java")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        val onAnswer = waiting.remove(requestCode) ?: return
        onAnswer(permissions.mapIndexed { i, name ->
            val granted = grantResults.getOrNull(i) == PackageManager.PERMISSION_GRANTED
            @Suppress("DEPRECATION")
            Permission(name, granted, !granted && shouldShowRequestPermissionRationale(name))
        })
    }
}
