/*
 * Callback given an Action, registered through IPlayer.observeOnAction.
 */
package com.syvonex.core.player

interface IActionObserver {
    fun onAction(action: Action)
}
