package com.syvonex.core.networking

/**
 * Unchecked, so it propagates without declarations; Failure.HttpFailure wraps it.
 */
class HttpException(errorCode: Int, errorMsg: String) : RuntimeException() {


}
