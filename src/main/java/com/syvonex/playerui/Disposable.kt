package com.syvonex.playerui

/**
 * Implementors release everything they acquired when their owner is done with them.
 */
interface Disposable {

    /**
     * Cleaning all resources that acquired by
     * implementor of this interface
     */
    fun dispose()
}
