package com.syvonex.playerui

import android.os.Handler
import com.syvonex.player.sdk.PlayMode
import java.util.concurrent.TimeUnit

/**
 * Counts time spent in each play mode. Ticks and the synchronized methods lock this object, so a
 * tick never runs between the steps of start, stop or reset.
 */
internal class PlayTimeTracker private constructor(private val handler: Handler) {

    /**
     * Read by the ticker before it takes the lock, so writes must be seen across threads.
     */
    @Volatile
    private var tracking: Boolean = false

    private val ticker: Runnable = object : Runnable {
        override fun run() {
            // Locks the tracker, not the runnable, so a tick cannot interleave with start or stop.
            synchronized(this@PlayTimeTracker) {
                if (tracking) {
                    // Update the total watched time for the current play mode
                    val millis = accumulatedTimes[currentMode]
                    if (millis != null) {
                        // Each tick credits one whole interval and restarts the clock. Stop then
                        // adds only the remainder. Example: a 12 s session gets 5000 + 5000 from
                        // two ticks, plus 2000 at stop, for 12000 in total.
                        accumulatedTimes[currentMode!!] = millis + intervalMillis
                    }

                    // Remember the current time
                    startTimes[currentMode!!] = System.currentTimeMillis()

                    if (listener != null) {
                        getAccumulatedMillis(currentMode!!)
                    }

                    // Re-posts itself only while tracking, so clearing the flag ends the chain.
                    handler.postDelayed(this, intervalMillis)
                }
            }
        }
    }

    // Optional listener, checked on every tick
    private var listener: Listener? = null

    // The interval at which the ticker should fire
    private val intervalMillis = IntervalMillis.toLong()

    // The current play mode
    private var currentMode: PlayMode? = null

    // The time tracking for each type of play mode
    private val startTimes: HashMap<PlayMode, Long> = HashMap()

    private val accumulatedTimes: HashMap<PlayMode, Long> = HashMap()

    // Every play mode starts with no tracked time
    init {
        // Every mode gets an entry, so the lookups below find a value.
        for (each in PlayMode.values()) {
            accumulatedTimes[each] = 0L
            startTimes[each] = 0L
        }
    }

    // Get the total number of seconds watched for each play mode
    fun getSeconds(mode: PlayMode): Long {
        // Truncates the result: 12999 ms gives 12 s.
        return TimeUnit.MILLISECONDS.toSeconds(getAccumulatedMillis(mode))
    }

    // Get the total number of milliseconds watched for each play mode
    fun getAccumulatedMillis(mode: PlayMode): Long {
        // -1 when the mode has no entry.
        return accumulatedTimes[mode] ?: -1

    }

    /**
     * Handler() uses the calling thread's Looper, so ticks run on that thread.
     */
    constructor() : this(Handler())

    @Synchronized
    fun reset() {
        // Commits the running time before the totals are wiped.
        stop()

        for (each in PlayMode.values()) {
            accumulatedTimes[each] = 0L
        }
    }

    @Synchronized
    fun start(mode: PlayMode) {
        // Credits the elapsed time to the old mode before currentMode changes.
        if (tracking) {
            stop()
        }

        tracking = true

        val startTime = System.currentTimeMillis()

        for (each in PlayMode.values()) {
            startTimes[each] = startTime
        }

        currentMode = mode
        // The first tick comes one interval after start.
        handler.postDelayed(ticker, intervalMillis)
    }

    @Synchronized
    fun stop() {
        if (tracking) {
            val lastTime = startTimes[currentMode!!]
            if (lastTime != null) {
                val currentTime = System.currentTimeMillis()

                // A zero start time means nothing is pending, so nothing is added.
                if (lastTime > 0) {
                    val delta = currentTime - lastTime

                    startTimes[currentMode!!] = 0L

                    val value = accumulatedTimes[currentMode]
                    val newValue = if (value != null) value + delta else delta

                    accumulatedTimes[currentMode!!] = newValue
                }
            }

            // Prevents a queued tick from adding an interval after stopping.
            handler.removeCallbacks(ticker)

            tracking = false
        }
    }

    // Listener for the tracked play time
    interface Listener

    companion object {
        // The rate at which time is updated
        private const val IntervalMillis = 5000
    }
}
