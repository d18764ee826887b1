/*
 * Callback that receives either a success value or a Failure.
 */
package com.syvonex.tagging

import com.syvonex.core.interactor.Either
import com.syvonex.core.model.Failure

interface TaggingServiceListener<S> {
    fun result(result: Either<S, Failure>)
}
