/*
 * Implements PermissionController for one runtime permission. requestPermission stores the
 * callback and asks the PermissionRequester for that permission under a fixed request code. The
 * host must then forward its permission results to onRequestPermissionsResult, which routes the
 * grant or denial of this permission to the stored callback.
 */
package com.syvonex.playerui

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat

internal class SinglePermissionController(private val context: Context, private val requester: PermissionRequester, private val permission: String) : PermissionController {
    /**
     * Results carrying any other code are left to other handlers.
     */
    private val requestCode = 102

    /**
     * Stays set after a result arrives, so a later result with the same code reaches the same
     * callback again.
     */
    private var callback: PermissionController.PermissionCallback? = null

    override fun isGranted(): Boolean = ActivityCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED

    /**
     * Returns true for every result with this request code, even when no callback is stored or the
     * permission is absent from the result; in those cases the callback is skipped.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray): Boolean {
        if (requestCode != this.requestCode) {
            return false
        }
        callback?.let {
            val i = permissions.asList().indexOf(permission)
            if (i != -1) {
                when (grantResults[i]) {
                    PackageManager.PERMISSION_GRANTED -> it.onGranted()
                    else -> it.onDenied()
                }
            }
        }
        return true
    }

    override fun requestPermission(callback: PermissionController.PermissionCallback) {
        this.callback = callback
        requester.requestPermissions(arrayOf(permission), requestCode)
    }

    /**
     * The context must be an Activity here, or the cast throws ClassCastException.
     */
    override fun shouldShowRationale() = ActivityCompat.shouldShowRequestPermissionRationale(context as Activity, permission)
}
