/*
 * Supplies the dispatchers for background work and for UI-thread work.
 */
package com.syvonex.core.interactor

import kotlinx.coroutines.CoroutineDispatcher

interface CoroutineDispatcherFactory {

    fun bgDispatcher(): CoroutineDispatcher

    fun uiDispatcher(): CoroutineDispatcher

}
