/*
 * Keeps the system UI mode in step with orientation. Forced or reported landscape hides the status
 * and navigation bars in sticky immersive mode, and any other orientation restores a plain stable
 * layout. Both activity and rootView must be assigned before use; when either is null, that step
 * only logs a warning.
 */
package com.syvonex.playerui

import android.app.Activity
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.util.Log
import android.view.View

/** Toggles immersive mode and enforces the screen orientation. */
internal class OrientationHelper private constructor() {

    private val defaultImmersive = true
    var rootView: View? = null
    var activity: Activity? = null

    fun setImmersive(immersive: Boolean) = applyImmersiveMode(immersive, rootView)

    fun setForceOrientation(orientation: Int) {
        val activity = activity
        if (activity == null) {
            Log.w(TAG, "disableForceOrientation: Activity is null.")
        } else {
            activity.requestedOrientation = orientation
        }
        // Immersive mode is toggled even when the activity was null, as long as rootView is set;
        // for example, SCREEN_ORIENTATION_PORTRAIT leads to setImmersive(false).
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ||
            orientation == ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE
        ) {
            setImmersive(defaultImmersive)
        } else {
            setImmersive(false)
        }
    }

    /**
     * Takes a Configuration orientation constant, not an ActivityInfo one; only
     * ORIENTATION_LANDSCAPE turns immersive mode on.
     */
    fun onOrientationChanged(orientation: Int) = when (orientation) {
        Configuration.ORIENTATION_LANDSCAPE -> setImmersive(defaultImmersive)
        else -> setImmersive(false)
    }

    private fun applyImmersiveMode(immersive: Boolean, view: View?) {
        if (view != null) {
            if (immersive) {
                view.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                        View.SYSTEM_UI_FLAG_FULLSCREEN or
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            } else {
                // Dropping the hide flags lets the system bars reappear.
                view.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            }
        } else {
            Log.w(TAG, "changeImmersiveMode: View is null.")
        }
    }

    companion object {
        private const val TAG = "OrientationHelper"
    }
}
