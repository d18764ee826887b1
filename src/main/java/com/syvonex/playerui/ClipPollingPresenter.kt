package com.syvonex.playerui

import android.content.Context
import android.os.Handler
import android.util.Log
import com.syvonex.clipping.ClippingService
import com.syvonex.clipping.model.ClippingStatus
import com.syvonex.clipping.model.EventClip
import com.syvonex.core.interactor.Either
import com.syvonex.core.model.Failure

/**
 * @param context is the Context instance
 * @param view is the ClipPollingView instance
 * @param handler is a Handler instance
 */
class ClipPollingPresenter(
    context: Context, view: ClipPollingView, private var handler: Handler?
) : ClipTracker {

    /**
     * Written by addClip and by the result callback; volatile so each one reads the latest value.
     */
    @Volatile
    private var polling: Boolean = false

    /**
     * Holds the ids still being queried; duplicates are kept, and each remove drops one entry.
     */
    private val pendingClipIds = ArrayList<String>()
    private var view: ClipPollingView? = null
    private var clippingService: ClippingService? = null
    private lateinit var clipCallback: (Either<EventClip, Failure>) -> Unit

    private val pollTask = object : Runnable {

        override fun run() {
            // An empty list ends the cycle without reposting, so the next addClip starts polling
            // again.
            if (pendingClipIds.isEmpty()) {
                stopPolling()
            } else {
                pendingClipIds.forEach { clipId ->
                    clippingService?.getClip(clipId, clipCallback)
                }
                // Reschedules itself every 10000 ms while any id remains.
                handler?.postDelayed(this, pollServerFrequency)
            }
        }
    }

    init {
        clipCallback = ClipResultListener()
        this.view = view
        clippingService = ClippingService(context)
    }

    /**
     * @param id of watching clip
     */
    override fun addClip(id: String) {
        pendingClipIds.add(id)
        // Only an addClip made while idle posts the task; later ids join the running cycle.
        if (!polling) {
            // The handler is null after dispose, so addClip must not be called then. A task still
            // queued from a cycle that ended in the result callback is replaced, not doubled.
            handler!!.removeCallbacks(pollTask)
            handler!!.postDelayed(pollTask, pollServerFrequency)
            polling = true
        }
    }

    override fun dispose() {
        this.view = null
        // Pending pollTask runs are removed before the handler is dropped, so no further poll
        // starts.
        handler!!.removeCallbacks(pollTask)
        handler = null
        clippingService?.destroy()
    }

    private fun stopPolling() {
        polling = false
    }

    inner class ClipResultListener : (Either<EventClip, Failure>) -> Unit {

        /**
         * Network query result routing
         *
         * @param result Either either pending event clip or failure
         */
        override operator fun invoke(result: Either<EventClip, Failure>) {
            result.either(
                { clip ->
                    clip?.let {
                        // Only FAILED and CREATED end tracking; any other status keeps the id for
                        // the next poll.
                        when (it.status) {
                            ClippingStatus.FAILED,
                            ClippingStatus.CREATED -> {
                                // A returned clip must carry its id.
                                pendingClipIds.remove(it.id!!)
                                polling = !pendingClipIds.isEmpty()
                                if (!polling) view?.onMissingClip()
                                view?.onClipUpdated(it)

                            }
                            else -> {
                            }
                        }
                    } ?: run {
                        // A null clip clears the list only when exactly one id is pending;
                        // otherwise the result is ignored.
                        if (pendingClipIds.size == 1) {
                            pendingClipIds.clear()
                            view?.onMissingClip()
                            Log.e("ClipPollingPresenter", "Missing clip entity during polling")
                        }
                    }
                },
                { failure -> failure?.rawException?.printStackTrace() })
        }
    }

    companion object {

        /**
         * How much time between polling requests (in millis)
         */
        private const val pollServerFrequency = 10000L
    }
}
