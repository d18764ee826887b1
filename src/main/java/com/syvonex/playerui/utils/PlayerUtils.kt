/*
 * Builds layout params for the player view from the new configuration's orientation, in
 * LinearLayout and ConstraintLayout forms that share one sizing rule. In portrait it reads the
 * display's real metrics, which are not reduced for system decorations, and derives the height
 * from the full screen width. Any other orientation fills the parent in both directions.
 */
package com.syvonex.playerui.utils

import android.app.Activity
import android.content.res.Configuration
import android.util.DisplayMetrics
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout

object PlayerUtils {

    /**
     * Player layout params: 16:9 height of the screen width in portrait, full size otherwise
     */
    fun getPlayerLayoutParams(activity: Activity, newConfig: Configuration): LinearLayout.LayoutParams {
        return if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            val displayMetrics = DisplayMetrics()
            activity.windowManager.defaultDisplay.getRealMetrics(displayMetrics)

            // 56.25 / 100 is 9/16, so a 1080-pixel-wide display gives 607.5, which toInt truncates
            // to 607.
            LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (displayMetrics.widthPixels * 56.25 / 100.0).toInt())
        } else {
            LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
    }

    /**
     * Player layout params: 16:9 height of the screen width in portrait, full size otherwise
     */
    fun getPlayerConstraintLayoutParams(activity: Activity, newConfig: Configuration): ConstraintLayout.LayoutParams {
        // Same rule as getPlayerLayoutParams with only the params type changed, so a change to the
        // sizing rule has to be made in both methods.
        return if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            val displayMetrics = DisplayMetrics()
            activity.windowManager.defaultDisplay.getRealMetrics(displayMetrics)

            ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (displayMetrics.widthPixels * 56.25 / 100.0).toInt())
        } else {
            ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
    }
}
