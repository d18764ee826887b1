package com.syvonex.core.model

/**
 * The server's error body, {"data":{"message":..,"code":..,"error":[{"message":..}]}}, as Gson
 * reads it in UseCase.handleError.
 */
class ErrorEntity {
    var data: Data? = null

    class Data {
        var message: String? = null
        var code: Int? = null
        var error: List<DescriptionEntity>? = null
    }

    class DescriptionEntity {
        var message: String? = null
    }
}
