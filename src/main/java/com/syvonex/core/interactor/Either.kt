package com.syvonex.core.interactor

/**
 * Represents a value of one of two possible types (a disjoint union).
 * Instances of Either are either an instance of [Success] or [Error].
 * FP Convention dictates that Error is used for failure
 * and Success is used for success.
 *
 */

sealed class Either<out S, out E> {

    /**
     * Nothing makes Success assignable to any Either<S, E>.
     */
    data class Success<out S>(val success: S) : Either<S, Nothing>()
    data class Error<out E>(val error: E) : Either<Nothing, E>()

    fun isSuccess() = this is Success<S>

    fun isError() = this is Error<E>

    /**
     * Creates a [Success] of type [S].
     *
     * @see Success
     * @see Either
     */
    fun <S : Any> success(success: S) = Success(success)

    /**
     * Creates an [Error] of type [E].
     *
     * @see Error
     * @see Either
     */
    fun <E> error(error: E) = Error(error)

    /**
     * Exactly one callback runs, chosen by subtype; the sealed class keeps the when exhaustive.
     */
    fun either(funSuccess: (S) -> Unit, funError: (E) -> Unit) {
        when(this) {
            is Success -> funSuccess(this.success)
            is Error -> funError(this.error)
        }
    }

    /**
     * ResultListener takes the error type first, the reverse of Either's order.
     */
    fun either(listener: ResultListener<in E, in S>) {
        either({listener.onSuccess(it)}, {listener.onError(it)})
    }

}
