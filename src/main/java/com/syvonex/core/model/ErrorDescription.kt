package com.syvonex.core.model

/**
 * A server error as Failure.ServerFailure hands it on: its message, code and detail messages.
 */
class ErrorDescription {
    var message: String? = null
    var code: Int? = null
    var error: List<Description>? = null

    class Description(val message: String?)
}
