// Stand-in for RxPermissions' Permission (com.github.tbruyelle:rxpermissions): one permission's answer.
package com.tbruyelle.rxpermissions3

/**
 * [shouldShowRequestPermissionRationale] is false after a refusal when the system will no longer
 * ask ("don't ask again"), so the user must be sent to the settings screen.
 */
class Permission(
    val name: String,
    val granted: Boolean,
    val shouldShowRequestPermissionRationale: Boolean
)
