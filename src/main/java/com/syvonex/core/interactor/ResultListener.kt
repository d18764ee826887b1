/*
 * Receives a success result or an error; Either.either calls exactly one.
 */
package com.syvonex.core.interactor

interface ResultListener<E, S> {

    fun onSuccess(result: S)

    fun onError(error: E)
}
