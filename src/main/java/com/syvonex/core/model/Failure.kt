/*
 * Sealed set of failure kinds: each subtype wraps its underlying Throwable, exposed through
 * rawException, and adds what callers need to report it.
 */
package com.syvonex.core.model

import retrofit2.HttpException

sealed class Failure(private val exception: Throwable) {

    /**
     * No exception exists here, so one is built from the message to keep rawException set.
     */
    class ArgumentFailure(val message: String) : Failure(Throwable(message))

    class ObjectDestroyedFailure(exception: Throwable, val message: String) : Failure(exception)

    class ServerFailure(exception: HttpException, val error: ErrorDescription) : Failure(exception)

    class HttpFailure(exception: com.syvonex.core.networking.HttpException) : Failure(exception)

    class UndefinedFailure(exception: Throwable) : Failure(exception)

    val rawException: Throwable get() = exception
}
