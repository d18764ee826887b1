package com.syvonex.playerui

import com.syvonex.core.player.IObservationToken
import com.syvonex.core.player.ITimeObserver
import java.util.Collections
import java.util.Timer
import java.util.TimerTask
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

/**
 * Positions come from positionProvider on each tick; a null position means no observer is told
 * about that tick.
 */
open class ProgressNotifier(val positionProvider: () -> Long?): ObserverRegistry<ITimeObserver>() {
    /**
     * Active task instance.
     */
    var timer: Timer? = null

    /**
     * Start delay in ms.
     */
    val startDelayMs: Long = 1000

    /**
     * Update period in ms.
     */
    val periodMs: Long = 1000

    /**
     * Observers list.
     */
    val observerList: MutableList<ITimeObserver> by lazy {
        // A synchronized list lets observers be registered while ticks are notifying; any
        // iteration must hold its lock.
        Collections.synchronizedList(arrayListOf<ITimeObserver>())
    }

    /**
     * Add an observer to the notifier.
     * @param observer Progress observer.
     * @return Token representing registered observation.
     */
    fun addObserver(observer: ITimeObserver): IObservationToken {
        return register(observerList, observer)
    }

    inner class ProgressTask: TimerTask() {
        override fun run() {
            val position = positionProvider.invoke()
            if (position != null) {
                val observers = observerList
                // Iteration moves off the timer thread onto ioDispatcher, so a slow lock wait
                // never delays the next tick.
                GlobalScope.async(ioDispatcher) {
                    // Observers are iterated under the list lock, each notified on its own coroutine
                    synchronized(observers) {
                        observers.forEach { observer ->
                            GlobalScope.launch(mainDispatcher) {
                                observer.onProgressUpdate(position)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Start the notifier: ticks begin after startDelayMs and repeat every periodMs.
     */
    fun start() {
        stop()
        timer = Timer().apply { schedule(ProgressTask(), startDelayMs, periodMs) }
    }

    /**
     * Stop the notifier.
     */
    fun stop() {
        // Cancelling drops all scheduled ProgressTask runs; clearing the field makes repeated stop
        // calls no-ops.
        timer?.cancel()
        timer = null
    }

}
