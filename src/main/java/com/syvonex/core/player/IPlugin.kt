package com.syvonex.core.player

/**
 * Contract for player plugins; nothing may call into them after destroy.
 */
interface IPlugin {
    /**
     * Name of the plugin.
     */
    fun getPluginName(): String
    /**
     * Destroy the plugin. Plugin should not be used after calling this method.
     */
    fun destroy()
    fun hasLockOperationPermission(): Boolean
}
