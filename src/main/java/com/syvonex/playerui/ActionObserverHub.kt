/*
 * Keeps a separate observer list for each Action and fans notifications out to it. subscribe files
 * the observer under its action through the shared register helper. notifyObservers walks that
 * action's list on the IO dispatcher and launches each observer's onAction on the main dispatcher.
 */
package com.syvonex.playerui

import com.syvonex.core.player.Action
import com.syvonex.core.player.IActionObserver
import com.syvonex.core.player.IObservationToken
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import java.util.Collections
import java.util.EnumMap

class ActionObserverHub : ObserverRegistry<IActionObserver>() {
    val actionObservers = EnumMap<Action, MutableList<IActionObserver>>(Action::class.java)

    fun subscribe(observer: IActionObserver, action: Action): IObservationToken {
        // The first subscriber for an action creates a synchronized list, so register's cancel and
        // the notify loop lock the same object.
        val list = actionObservers.get(action) ?: Collections.synchronizedList(mutableListOf<IActionObserver>())
        val subscription = register(list, observer)
        actionObservers.put(action, list)
        return subscription
    }

    fun notifyObservers(action: Action) {
        // An action that nobody has subscribed to gets an empty list, so nothing is launched.
        val list = actionObservers[action] ?: mutableListOf()

        GlobalScope.async(ioDispatcher) {
            synchronized(list) {
                list.forEach {
                    GlobalScope.launch(mainDispatcher) {
                        it.onAction(action)
                    }
                }
            }
        }
    }
}
