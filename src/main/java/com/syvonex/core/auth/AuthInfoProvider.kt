/*
 * Read-only view of the current session token and signature, both nullable.
 */
package com.syvonex.core.auth

interface AuthInfoProvider {
    val token: String?
    val signature: String?
}
