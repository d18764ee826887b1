/*
 * Function object that builds a new CrashLogger on every call.
 */
package com.syvonex.playerui

object CrashLoggerFactory : (() -> CrashLogger) {
    override fun invoke(): CrashLogger {
        return CrashLogger()
    }
}
