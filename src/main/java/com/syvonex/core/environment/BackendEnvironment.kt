/*
 * Lists the backend targets; toString returns each key, so STAGING prints as stage.
 */
package com.syvonex.core.environment

enum class BackendEnvironment(val key: String) {
    PRODUCTION("production"),
    DEVELOPMENT("development"),
    STAGING("stage");

    companion object {
        private const val TAG = "BackendEnvironment"
    }

    override fun toString(): String {
        return this.key
    }
}
