package com.syvonex.core.player

/**
 * It is supposed to be implement by a single UI Plugin.
 * The implementation of UI Plugin can trigger [onBlockingOperationAvailable] when there is a
 * permission to do blocking operations.
 */
interface BlockingPermissionObserver {
    /**
     * Invoked through UIPluginReceiver once another plugin's blocking permission request is valid.
     */
    fun onBlockingOperationAvailable()
}
