/*
 * Contract for checking and requesting a permission; results come back through PermissionCallback
 * once the host forwards them to onRequestPermissionsResult.
 */
package com.syvonex.playerui

internal interface PermissionController {
    fun isGranted(): Boolean
    fun requestPermission(callback: PermissionCallback)
    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray): Boolean
    fun shouldShowRationale(): Boolean

    interface PermissionCallback {
        fun onGranted()
        fun onDenied()
    }
}
