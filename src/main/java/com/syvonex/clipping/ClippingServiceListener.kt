package com.syvonex.clipping

import com.syvonex.core.interactor.Either

/**
 * Listener to handle service results
 */
interface ClippingServiceListener<S, E> {
    /**
     * Handles result
     *
     * @param result Either success or failure
     */
    fun result(result: Either<S, E>)
}
