/*
 * Setup calls for starting the player: logos, title, and nullable listeners for close, fullscreen,
 * finish and clipping.
 */
package com.syvonex.playerui

import android.graphics.drawable.Drawable

@Suppress("unused")
interface OnStartConfiguration {

    fun setTopLeftLogo(drawable: Drawable)
    fun setTopRightLogo(drawable: Drawable)
    fun setTitle(title: String)
    fun enableCloseAction(closeActionListener: CloseActionListener?)
    fun enableFullscreenAction(fullScreenActionListener: FullScreenActionListener?)
    fun setOnFinishListener(listener: OnFinishListener?)
    fun setClippingListener(clippingListener: ClippingListener?)

}
