/*
 * Holds the shared backend choice, initially STAGING; each assignment fires a configuration
 * change.
 */
package com.syvonex.core.environment

import com.syvonex.core.interactor.ConfigurationObject

class SyvonexEnvironment private constructor() : Environment {

    companion object {
        private val singleton: Environment by lazy { SyvonexEnvironment() }
        @JvmStatic
        fun getInstance() = singleton
        private var currentEnvironment: BackendEnvironment = BackendEnvironment.STAGING
    }

    override var environment: BackendEnvironment
        get() = currentEnvironment
        set(value) {
            // Assigned before notifying so observers read the new value; reassigning an unchanged
            // value still notifies.
            currentEnvironment = value
            ConfigurationObject.onConfigurationChanged()
        }

}
