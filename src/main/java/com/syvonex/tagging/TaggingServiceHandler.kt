/*
 * Adapts the Either-based listener callback into two abstract hooks: either.either calls onSuccess
 * with the result or onError with the Failure.
 */
package com.syvonex.tagging

import com.syvonex.core.interactor.Either
import com.syvonex.core.model.Failure

abstract class TaggingServiceHandler<S : Any> : TaggingServiceListener<S> {

    abstract fun onError(error: Failure)
    abstract fun onSuccess(result: S)

    override fun result(either: Either<S, Failure>) {
        either.either(
            ::onSuccess,
            ::onError
        )
    }
}
