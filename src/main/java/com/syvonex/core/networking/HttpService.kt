/*
 * Creates an implementation of serviceClass; by default headers are on and nulls allowed.
 */
package com.syvonex.core.networking

interface HttpService {
    fun <S> createService(serviceClass: Class<S>, headers: Map<String, String>? = null,
                          allowNulls: Boolean = true, withHeaders: Boolean = true): S
}
