/*
 * Sends both error kinds to Log.e; logNonFatal can also throw an IllegalStateException that wraps
 * the given throwable.
 */
package com.syvonex.playerui

import android.util.Log

class CrashLogger : ErrorLogger {

    private val crashOnNonFatal = false
    /**
     * Evaluated once on first access; because crashOnNonFatal is false, this stays false and
     * logNonFatal never throws.
     */
    private val shouldCrash by lazy { crashOnNonFatal }

    override fun logError(tag: String?, message: String?, tr: Throwable?) {
            Log.e(tag, message, tr)
    }


    override fun logNonFatal(tag: String?, message: String?, tr: Throwable?) {
        Log.e(tag, message, tr)
        // Turns the non-fatal error into a crash when enabled.
        if (shouldCrash) {
            throw IllegalStateException("NonFatal Crash", tr)
        }
    }
}
