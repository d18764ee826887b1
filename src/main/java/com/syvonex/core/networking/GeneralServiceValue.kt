/*
 * Constant request header lines, each written in "Name: value" form.
 */
package com.syvonex.core.networking

object GeneralServiceValue {
    const val CONTENT_TYPE_APPLICATION_JSON = "Content-Type: application/json"
    const val TYPE_DEFAULT = "type: default"
}
