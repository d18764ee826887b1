/*
 * Holds one list of blocking-permission observers and calls onBlockingOperationAvailable on the
 * main dispatcher for each observer in whatever list the caller passes.
 */
package com.syvonex.playerui

import com.syvonex.core.player.BlockingPermissionObserver
import com.syvonex.core.player.IObservationToken
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.util.Collections

class BlockingPermissionHub : ObserverRegistry<BlockingPermissionObserver>() {
    val observerList: MutableList<BlockingPermissionObserver> by lazy {
        Collections.synchronizedList(mutableListOf<BlockingPermissionObserver>())
    }

    fun subscribe(observer: BlockingPermissionObserver): IObservationToken = register(observerList, observer)

    fun dispatchBlockingOperation(observers: List<BlockingPermissionObserver>) {
        // Holding the list's lock during the loop stops a concurrent token cancel from changing it
        // mid-iteration. The callbacks run later, on the main thread.
        synchronized(observers) {
            observers.forEach {
                GlobalScope.launch(mainDispatcher) {
                    it.onBlockingOperationAvailable()
                }
            }
        }
    }
}
