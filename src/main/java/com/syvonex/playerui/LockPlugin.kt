/*
 * Extends a plugin with calls to acquire and release a lock.
 */
package com.syvonex.playerui

import com.syvonex.core.player.IPlugin

interface LockPlugin : IPlugin {
    fun acquireLock(): Boolean
    fun releaseLock()
}
