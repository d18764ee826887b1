/*
 * Single-method callback taking no arguments, so callers can pass a lambda.
 */
package com.syvonex.playerui

internal fun interface ActionListener {
    fun onAction()
}
