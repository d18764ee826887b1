/*
 * Contract for operations that can be stopped through a single cancel call.
 */
package com.syvonex.core.interactor

interface Cancellable {
    fun cancel()
}
