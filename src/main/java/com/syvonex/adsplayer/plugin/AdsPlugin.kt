/*
 * Plays video ads over a content player. It listens to the content player's start, end and
 * progress events and turns each one into an ad trigger. It asks AdsSelector for a matching ad and
 * plays it in a black overlay view that the receiver hosts. The path is handleTrigger, then
 * selectAd, then startAdOverlay on first use or playAdNow after that; AdPlayerController callbacks
 * chain further ads for the same start event until none is left, then finishAdsPlayback tears the
 * overlay down. AdPlaybackState is shared by all of these and tracks the held lock, whether an ad
 * is playing and which events to retry after a refused permission.
 */
package com.syvonex.adsplayer.plugin

import android.content.Context
import android.graphics.Color
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.syvonex.adsplayer.AdPlayer
import com.syvonex.adsplayer.AdPlayerController
import com.syvonex.adsplayer.AdPlayerError
import com.syvonex.adsplayer.plugin.model.AdAction
import com.syvonex.adsplayer.plugin.model.AdTriggerEvent
import com.syvonex.adsplayer.plugin.model.TimeChangedEvent
import com.syvonex.adsplayer.plugin.model.VideoAd
import com.syvonex.adsplayer.plugin.model.VideoAdTrigger
import com.syvonex.adsplayer.plugin.selection.AdPlaybackState
import com.syvonex.adsplayer.plugin.selection.AdsSelector
import com.syvonex.core.player.Action
import com.syvonex.core.player.BlockingPermissionObserver
import com.syvonex.core.player.IActionObserver
import com.syvonex.core.player.IObservationToken
import com.syvonex.core.player.IPlayer
import com.syvonex.core.player.IPlugin
import com.syvonex.core.player.ITimeObserver
import com.syvonex.core.player.MissingAccessException
import com.syvonex.core.player.UIPluginReceiver
import java.lang.ref.SoftReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * AdsPlayer Plugin
 */
class AdsPlugin(context: Context, player: IPlayer, pluginReceiver: UIPluginReceiver<IPlugin>) : IPlugin {

    companion object {

        /**
         * The same object serves as both the player and the plugin receiver, so it is passed twice
         * to the constructor.
         */
        fun <T> create(context: Context, receiver: T): AdsPlugin
                where T : IPlayer, T : UIPluginReceiver<IPlugin> {

            return AdsPlugin(context, receiver, receiver)
        }
    }

    /**
     * All collaborators are held softly; the getters below return null once a referent is
     * collected or destroy has run, so every use is null-safe.
     */
    private var playerRef: SoftReference<IPlayer>? = SoftReference(player)

    private var receiverRef: SoftReference<UIPluginReceiver<IPlugin>>? = SoftReference(pluginReceiver)

    private var overlayRef: SoftReference<ViewGroup>? = null

    private var contextRef: SoftReference<Context>? = SoftReference(context)

    /**
     * Created on the first ad in startAdOverlay and reused for later ads until destroy.
     */
    private var adPlayer: AdPlayer? = null

    /**
     * At most one pending permission observer exists, because observeBlockingPermission cancels
     * the previous one before registering.
     */
    private var blockingPermissionToken: IObservationToken? = null

    /**
     * Holds the three subscriptions made in init, which are cancelled in destroy.
     */
    private val tokens: MutableList<IObservationToken> = mutableListOf()

    private val playbackState = AdPlaybackState()

    private val adsSelector = AdsSelector()

    private val pluginName = "AdsPlugin"

    private val player: IPlayer?
        get() = playerRef?.get()

    private val receiver: UIPluginReceiver<IPlugin>?
        get() = receiverRef?.get()

    private val overlay: ViewGroup?
        get() = overlayRef?.get()

    private val context: Context?
        get() = contextRef?.get()

    /**
     * Get plugin name.
     */
    override fun getPluginName(): String {
        return pluginName
    }

    /**
     * The IPlugin object will be asked if it can accept operations that can lock the player for user interaction.
     */
    override fun hasLockOperationPermission(): Boolean {
        // Returns true from the first withPermission call until runWithPermission releases the
        // lock or a MissingAccessException resets started.
        return playbackState.started
    }

    /**
     * Set the list of video ads for playback.
     * @param adsList the list of video ads.
     */
    var videoAds: List<VideoAd<VideoAdTrigger>> = emptyList()
        set(adsList) { field = adsList

        // Hands the whole list to the selector; the field keeps only the list last assigned.
        adsSelector.addAll(adsList)
    }

    /**
     * Set video ad  for playback.
     * @param advertisement the video ad.
     */
    fun setVideoAd(advertisement: VideoAd<out VideoAdTrigger>) {

        // Adds the ad to the selector without changing videoAds.
        adsSelector.add(advertisement)
    }

    /**
     * The host must register this observer. Both handlers act only while paused is true, which is
     * set while an ad is playing, so host pause and resume reach the ad player and not the
     * content.
     */
    val lifeCycleObserver = object : LifecycleObserver {

        @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
        private fun onPause() {

            Log.d("AdsPlugin", "OnLifecycleEvent onPause ")
            if (playbackState.paused) {
                adPlayer?.pause()
            }
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
        private fun onResume() {

            Log.d("AdsPlugin", "OnLifecycleEvent onResume ")
            if (playbackState.paused) {
                adPlayer?.resume()
            }
        }
    }

    /**
     * Nothing happens if the receiver or context is gone. Otherwise an AdPlayer is built on the
     * overlay with view management and auto-pause off, and it is wired to this plugin's
     * controller. If no overlay could be acquired, the selection is rolled back so the trigger can
     * be retried.
     */
    private fun startAdOverlay(ad: VideoAd<out VideoAdTrigger>) {
        receiver?.let { pluginReceiver ->
            context?.let { context ->
                val videoOverlay = acquireOverlay(context, pluginReceiver)
                // Storing null here when acquisition failed makes the overlay getter null, which
                // sends control to the rollback branch.
                overlayRef = if (videoOverlay != null) SoftReference(videoOverlay) else null

                overlay?.let { theOverlay ->
                    val theAdPlayer = AdPlayer(context, null, theOverlay)
                    theAdPlayer.manageAdsView(false)
                    theAdPlayer.setAutopausePlayer(false)
                    theAdPlayer.setAdPlayerListener(createPlayerController(ad))
                    adPlayer = theAdPlayer
                    playAdNow(ad)
                } ?:
                        run {
                            restoreSelection(ad)
                            Log.i("AdsPlugin", "Ads View Overlay not added")
                        }
            }
        }
    }

    /**
     * On start, the ad is shown and the content paused under permission; on refusal, the selection
     * is rolled back, a retry observer is armed and the overlay is torn down.
     */
    private fun createPlayerController(ad: VideoAd<out VideoAdTrigger>?): AdPlayerController {
        return object : AdPlayerController {

            //region AdPlayerController
            override fun adStarted(player: AdPlayer?) {
                Log.d("AdPlayer", "adStarted")

                withPermission(
                    {
                        overlay?.visibility = View.VISIBLE
                        this@AdsPlugin.player?.pause()
                        playbackState.paused = true
                    },
                    {
                        playbackState.paused = false
                        restoreSelection(ad)
                        observeBlockingPermission()
                        finishAdsPlayback()
                    }
                )
            }

            override fun adCompleted(player: AdPlayer?) {
                Log.d("AdPlayer", "adCompleted")
                playbackState.paused = false
                // paused must be cleared first, because playAdNow proceeds only when it is false.
                // A null selection, meaning no more ads or no start event, resumes content and
                // ends ad playback.
                playAdNow(selectAd(playbackState.startEvent))
            }

            override fun adFailed(player: AdPlayer?, error: AdPlayerError?) {
                Log.e("AdPlayer", "adFailed error = $error")
                playbackState.paused = false
                playAdNow(selectAd(playbackState.startEvent))
            }
            //endregion
        }
    }

    /**
     * finishAdsPlayback runs before the references are nulled, because it needs the player,
     * overlay and receiver.
     */
    override fun destroy() {
        adsSelector.clear()
        finishAdsPlayback()
        adPlayer = null
        overlayRef = null
        playerRef = null
        receiverRef = null
        contextRef = null
        tokens.forEach {
            it.cancel()
        }
        tokens.clear()
        blockingPermissionToken?.cancel()
    }

    /**
     * Seeks the content to its duration only if playback started at the live position. It then
     * invalidates the ad player, hides the overlay and detaches it through runWithPermission,
     * which also releases the lock.
     */
    private fun finishAdsPlayback() {

        playbackState.paused = false

        if (playbackState.finished) {
            player?.duration?.let {
                player?.seekTo(it)
            }
            playbackState.finished = false
        }

        adPlayer?.invalidate()

        overlay?.let {
            it.visibility = View.GONE
        }

        runWithPermission(
            {
                receiver?.setVideoOverlayView(null, this)
                overlayRef = null
            }
        )
    }

    /**
     * Returns true only when an ad was dispatched. A null result means either the receiver is gone
     * or permission was refused; both cases roll the selection back.
     */
    private fun playAdNow(ad: VideoAd<out VideoAdTrigger>?): Boolean {
        val result = withPermission(
            {
                if (!playbackState.paused && hasPlayerAndOverlay()) {

                    if (ad != null) {

                        adPlayer?.playAd(ad.adUrl)
                        // The listener is replaced for each ad, so a refusal in adStarted cancels
                        // the ad that is actually playing.
                        adPlayer?.setAdPlayerListener(createPlayerController(ad))
                        playbackState.paused = true
                        // Called with no arguments, so it only releases the lock; started was
                        // already true, so no new request is made before the release.
                        runWithPermission()
                        true
                    } else {
                        restoreSelection(ad)
                        player?.play()
                        finishAdsPlayback()
                        false
                    }
                } else {
                    false
                }
            },
            {
                null
            }
        )

        return result ?: run {
            restoreSelection(ad)
            false
        }
    }

    /**
     * A start or finished event is moved to seekEvent so that the permission observer can replay
     * it. For example, a TIME_CHANGED start event is not saved, because the retry builds a fresh
     * time event from the current offset instead. The ad is then cancelled in the selector for
     * that event, and startEvent is cleared.
     */
    private fun restoreSelection(ad: VideoAd<out VideoAdTrigger>?) {
        if (playbackState.startEvent?.action != AdAction.PLAYBACK_STARTED) {
            if (playbackState.startEvent?.action == AdAction.PLAYBACK_FINISHED) {
                playbackState.seekEvent = playbackState.startEvent
            }
        } else {
            playbackState.seekEvent = playbackState.startEvent
        }
        ad?.let {
            adsSelector.cancelAd(ad, playbackState.startEvent!!)
        }
        playbackState.startEvent = null
    }

    /**
     * The event is recorded as startEvent even when the selector returns no ad; a null event
     * leaves the state untouched and returns null.
     */
    private fun selectAd(event: AdTriggerEvent?): VideoAd<VideoAdTrigger>? {
        var ad: VideoAd<VideoAdTrigger>? = null
        event?.let {
            playbackState.startEvent = event
            ad = adsSelector.selectAd(event)
        }
        return ad
    }

    private fun handleTrigger(event: AdTriggerEvent) {
        // Every trigger is recorded as endEvent at once, on the caller's thread, even when it is
        // later dropped because an ad is playing; the permission observer uses it for retries.
        playbackState.endEvent = event

        // runs on the main thread; skipped while an ad is being played
        GlobalScope.launch(Dispatchers.Main) {
            if (!playbackState.paused) {
                // Reuses the existing ad player and overlay when both are alive; otherwise it
                // builds them.
                selectAd(event)?.let { ad ->
                    if (hasPlayerAndOverlay()) {
                        playAdNow(ad)
                    } else {
                        startAdOverlay(ad)
                    }
                }
            }
        }
    }

    /**
     * Returns the live overlay if there is one. Otherwise it creates a new one under permission
     * and gives it to the receiver; on refusal, it arms the retry observer and returns null.
     */
    private fun acquireOverlay(context: Context, receiver: UIPluginReceiver<IPlugin>): ViewGroup? {

        var result: ViewGroup?

        if (overlay == null) {
            result = withPermission(
                {
                    val videoOverlay = createOverlayView(context)
                    receiver.setVideoOverlayView(videoOverlay, this)
                    videoOverlay
                },
                {
                    observeBlockingPermission()
                    null
                }
            )
        } else {
            result = overlay
        }

        return result
    }

    /**
     * The overlay stays invisible until adStarted shows it. It is clickable so touches do not
     * reach the content underneath, and it keeps the screen on during ads.
     */
    private fun createOverlayView(context: Context): ViewGroup {

        val result = FrameLayout(context)

        result.keepScreenOn = true
        result.visibility = View.INVISIBLE
        result.isClickable = true
        result.setBackgroundColor(Color.BLACK)

        return result
    }

    /**
     * The observer fires once. A saved seekEvent is replayed; otherwise, if the last event was a
     * time change different from the start event, a new time event is built from the player's
     * current offset and duration.
     */
    private fun observeBlockingPermission() {

        blockingPermissionToken?.cancel()

        blockingPermissionToken = receiver?.observeOnBlockingPermission(object :
            BlockingPermissionObserver {
            override fun onBlockingOperationAvailable() {

                if (playbackState.seekEvent != null) {
                    handleTrigger(playbackState.seekEvent!!)
                } else if (playbackState.startEvent != playbackState.endEvent
                    && playbackState.endEvent?.action == AdAction.TIME_CHANGED
                ) {
                    val offset = player?.currentOffset
                    val duration = player?.duration
                    if (offset != null && duration != null) {
                        handleTrigger(TimeChangedEvent(offset, duration))
                    }
                }
                blockingPermissionToken?.cancel()
                blockingPermissionToken = null
            }
        })
    }

    /**
     * The lock is requested only while started is false, and started stays true afterwards, so one
     * lock covers a whole chain of ads. The function is skipped and null returned if the receiver
     * is gone. A MissingAccessException from the request or the function resets started and
     * returns onRejection's value.
     */
    private inline fun <T> withPermission(
        function: () -> T,
        onRejection: () -> T
    ): T? {
        return try {

            var result: T? = null
            receiver?.let {
                if (!playbackState.started) {
                    receiver?.requestBlockingOperationPermission(this@AdsPlugin)
                }
                playbackState.started = true
                result = function()
            }
            result
        } catch (exception: MissingAccessException) {
            playbackState.started = false
            Log.i("AdsPlugin", "Lock operation denied")
            onRejection()
        }
    }

    /**
     * Unlike withPermission, this always releases the lock and resets started after running the
     * function.
     */
    private fun runWithPermission(
        function: (() -> Unit)? = null,
        onRejection: (() -> Unit)? = null
    ) {
        try {

            receiver?.let {
                if (!playbackState.started) {
                    receiver?.requestBlockingOperationPermission(this@AdsPlugin)
                }
                playbackState.started = true
                function?.invoke()
                playbackState.started = false
                receiver?.releaseBlockingOperationPermission(this@AdsPlugin)
            }
        } catch (exception: MissingAccessException) {
            playbackState.started = false
            Log.i("AdsPlugin", "Lock operation denied")
            onRejection
?.invoke()
        }
    }

    private fun hasPlayerAndOverlay(): Boolean {
        return adPlayer != null && overlay != null
    }

    init {

        Log.d("AdsPlugin", "version = 1.4.0")

        tokens.add(
                player.observeOnAction(object : IActionObserver {
                    override fun onAction(action: Action) {
                        // Recorded at playback start so that finishAdsPlayback can later seek the
                        // content to its end.
                        playbackState.finished = player.isPlayingAtLivePosition()
                        handleTrigger(AdTriggerEvent(AdAction.PLAYBACK_STARTED))
                    }

                }, Action.PLAYBACK_STARTED)
        )

        tokens.add(
                player.observeOnAction(object : IActionObserver {
                    override fun onAction(action: Action) {
                        // Only informs the ad player; no ad trigger is raised for content end.
                        adPlayer?.contentDidFinishPlaying()
                    }
                }, Action.PLAYBACK_ENDED)
        )

        tokens.add(
                player.observeOnTimeUpdates(object : ITimeObserver {
                    override fun onProgressUpdate(currentTime: Long) {
                        // A progress update becomes a time trigger only when the player is still
                        // reachable and reports a duration.
                        this@AdsPlugin.player?.duration?.let {
                            handleTrigger(
                                TimeChangedEvent(
                                    currentTime,
                                    it
                                )
                            )
                        }
                    }
                })
        )
    }
}
