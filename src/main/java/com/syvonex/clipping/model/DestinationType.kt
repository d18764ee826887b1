/*
 * Names delivery targets; EMAIL prints as its value "email".
 */
package com.syvonex.clipping.model

enum class DestinationType(val value: String) {
    EMAIL("email");

    override fun toString(): String {
        return value
    }
}
