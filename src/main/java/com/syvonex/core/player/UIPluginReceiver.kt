package com.syvonex.core.player

import android.view.ViewGroup

/**
 * T is the lock type. Each UI Plugin passes its own unique lock instance to set, request and
 * release. A released lock can be reused for later requests. Calls that take a lock declare
 * MissingAccessException.
 */
interface UIPluginReceiver<T : Any> {

    /**
     * Set up [ViewGroup] as the UI Plugin to be placed over the player.
     * @param videoOverlay the parent container of your UI Plugin inflated views/components, or null to remove it
     * @param lock must be unique object of T for each UI Plugin you apply
     */
    @Throws(MissingAccessException::class)
    fun setVideoOverlayView(videoOverlay: ViewGroup?, lock: T)

    /**
     * Request capturing other UI Plugin blocking permission.
     * If the request is valid then other UI Plugin will be invoked with [BlockingPermissionObserver.onBlockingOperationAvailable]
     */
    @Throws(MissingAccessException::class)
    fun requestBlockingOperationPermission(lock: T)

    /**
     * Notify other UI Plugin that the permission is not longer needed
     * @param lock it is reusable lock that can be used for further permission request
     */
    @Throws(MissingAccessException::class)
    fun releaseBlockingOperationPermission(lock: T)

    /**
     * Observe when the UI Plugin can be interested if there is a blocking UI operation available.
     */
    fun observeOnBlockingPermission(observer: BlockingPermissionObserver): IObservationToken
}
