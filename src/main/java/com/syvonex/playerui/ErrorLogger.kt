/*
 * Contract for reporting errors, split into error and non-fatal entries.
 */
package com.syvonex.playerui

interface ErrorLogger {

    fun logError(tag: String?, message: String?, tr: Throwable?)
    fun logNonFatal(tag: String?, message: String?, tr: Throwable?)
}
