/*
 * Keeps one process-wide session token and signature for AuthInfoProvider readers; setting or
 * clearing them triggers ConfigurationObject's change notification.
 */
package com.syvonex.core.auth

import com.syvonex.core.interactor.ConfigurationObject

class Auth private constructor() : AuthInfoProvider {

    companion object {
        private val singleton: Auth by lazy { Auth() }
        @JvmStatic
        fun getInstance() = singleton
        private var sessionSignature: String? = null
        private var sessionToken: String? = null
    }

    override val signature: String?
        get() = sessionSignature
    override val token: String?
        get() = sessionToken

    /**
     * Both values are assigned before the notification, so observers reading token or signature
     * see the new pair.
     */
    fun setSession(token: String, signature: String) {
        sessionToken = token
        sessionSignature = signature

        ConfigurationObject.onConfigurationChanged()
    }

    fun invalidateSession() {
        sessionSignature = null
        sessionToken = null

        ConfigurationObject.onConfigurationChanged()
    }

}
