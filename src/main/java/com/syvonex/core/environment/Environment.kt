package com.syvonex.core.environment

/**
 * Selects the backend; SyvonexEnvironment notifies configuration observers whenever it is set.
 */
interface Environment {

    var environment: BackendEnvironment
}
