/*
 * Base for observer hubs. It supplies the main and IO dispatchers and register, which adds an
 * observer to the caller's list and returns a token whose cancel removes that observer while
 * holding the list's lock.
 */
package com.syvonex.playerui

import com.syvonex.core.player.IObservationToken
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

abstract class ObserverRegistry<T> {
    internal val mainDispatcher: CoroutineDispatcher = Dispatchers.Main
    val ioDispatcher = Dispatchers.IO

    protected fun register(list: MutableList<T>, observer: T): IObservationToken = object : IObservationToken {
        override fun cancel() {
            synchronized(list) {
                list.remove(observer)
            }
        }
    }.also { list.add(observer) }
}
