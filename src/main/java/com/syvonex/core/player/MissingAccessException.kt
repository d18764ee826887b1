package com.syvonex.core.player

/**
 * Thrown by a UIPluginReceiver when a plugin's lock does not hold, or cannot take, the permission
 * it asks for.
 */
class MissingAccessException : Exception()
