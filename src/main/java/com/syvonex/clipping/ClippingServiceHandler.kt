/*
 * Splits the single result callback into separate success and error callbacks for subclasses to
 * implement.
 */
package com.syvonex.clipping

import com.syvonex.core.interactor.Either

abstract class ClippingServiceHandler<S,E> : ClippingServiceListener<S, E> {

    override fun result(result: Either<S, E>) {
        // Routes the success side to onSuccess and the Failure side to onError.
        result.either(::onSuccess, ::onError)
    }

    abstract fun onError(error: E?)

    abstract fun onSuccess(result: S?)
}
