/*
 * Background work runs on Dispatchers.IO and UI work on Dispatchers.Main, which requires a main
 * dispatcher at runtime.
 */
package com.syvonex.core.interactor

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

class CoroutineDispatcherFactoryImpl : CoroutineDispatcherFactory {

    override fun bgDispatcher(): CoroutineDispatcher = Dispatchers.IO

    override fun uiDispatcher(): CoroutineDispatcher = Dispatchers.Main
}
