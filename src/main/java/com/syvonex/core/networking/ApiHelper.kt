/*
 * Contract for the backend base URL, project id and environment.
 */
package com.syvonex.core.networking

import com.syvonex.core.environment.BackendEnvironment

interface ApiHelper {
    val baseUrl: String
    val projectId: String
    val currentServerType: BackendEnvironment
}
