/*
 * A LockPlugin that keeps its own held flag. It asks the UIPluginReceiver for blocking-operation
 * permission on acquire and hands that permission back on release. A MissingAccessException from
 * the receiver clears the flag and logs a denial. After destroy drops the receiver, acquireLock
 * returns false and releaseLock makes no receiver calls.
 */
package com.syvonex.playerui

import android.util.Log
import com.syvonex.core.player.IPlugin
import com.syvonex.core.player.MissingAccessException
import com.syvonex.core.player.UIPluginReceiver

class MockPlugin(private var pluginReceiver: UIPluginReceiver<IPlugin>?) : LockPlugin {

    private var lockHeld: Boolean = false
    private val pluginName = "MockPlugin"

    override fun acquireLock(): Boolean {
        // Permission is requested only while the flag is clear, so repeated acquires return true
        // without asking the receiver again.
        val acquired = try {
            pluginReceiver?.let {
                if (!lockHeld) {
                    it.requestBlockingOperationPermission(this)
                }
                lockHeld = true
                true
            }
        } catch (e: MissingAccessException) {
            lockHeld = false
            Log.i(pluginName, "Lock operation denied")
            false
        }
        // False once the receiver has been released by destroy()
        return acquired ?: false
    }

    /**
     * The receiver is called only if this plugin currently holds the lock. The flag is cleared
     * before the release call, so it stays false even if that call throws.
     */
    override fun releaseLock() {
        if(lockHeld) {
            try {
                pluginReceiver?.let {
                    if (!lockHeld) {
                        it.requestBlockingOperationPermission(this)
                    }
                    lockHeld = true
                    lockHeld = false
                    pluginReceiver?.releaseBlockingOperationPermission(this)
                }
            } catch (e: MissingAccessException) {
                lockHeld = false
                Log.i(pluginName, "Lock operation denied")
            }
        }
    }

    /**
     * Reports the local flag, not the receiver's view of the permission.
     */
    override fun hasLockOperationPermission(): Boolean {
        return lockHeld
    }

    override fun getPluginName(): String {
        return pluginName
    }

    override fun destroy() {
        pluginReceiver = null
    }
}
