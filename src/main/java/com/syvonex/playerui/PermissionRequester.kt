/*
 * Abstracts the component that starts a permission request under a request code.
 */
package com.syvonex.playerui

internal interface PermissionRequester {
    fun requestPermissions(permissions: Array<String>, reqPermCode: Int)
}
