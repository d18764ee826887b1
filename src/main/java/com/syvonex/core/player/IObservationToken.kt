package com.syvonex.core.player

/**
 * Observation token can be used to cancel a specific observation.
 */
interface IObservationToken {
    /**
     * Stops only the observation that returned this token; other observations continue.
     */
    fun cancel()
}
