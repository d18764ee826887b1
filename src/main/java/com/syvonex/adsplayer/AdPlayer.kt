package com.syvonex.adsplayer

import android.content.Context
import android.util.Log
import android.view.View
import android.view.ViewGroup
import com.google.ads.interactivemedia.v3.api.AdDisplayContainer
import com.google.ads.interactivemedia.v3.api.AdError
import com.google.ads.interactivemedia.v3.api.AdErrorEvent
import com.google.ads.interactivemedia.v3.api.AdEvent
import com.google.ads.interactivemedia.v3.api.AdsLoader
import com.google.ads.interactivemedia.v3.api.AdsManager
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory
import com.syvonex.player.sdk.SyvonexProcessor
import java.lang.ref.WeakReference

/**
 *
 * `AdPlayer` is a high level class that is built on top of Google's IMA SDK.
 * It simplifies the integration of VAST (Video Ad Serving Template) ads in SyvonexSDK playback.
 */
class AdPlayer(private var context: Context, syvonexProcessor: SyvonexProcessor?, adsView: ViewGroup) {
    /**
     * Held weakly so AdPlayer never keeps the processor or view alive; every use goes through
     * get() and tolerates a collected referent.
     */
    private val processorRef = WeakReference(syvonexProcessor)
    private val adsViewRef = WeakReference(adsView)
    private var imaSdkFactory: ImaSdkFactory? = null
    private var adsLoader: AdsLoader? = null
    private var adsManager: AdsManager? = null
    private var adDisplayContainer: AdDisplayContainer? = null
    private var listener: AdPlayerController? = null
    /**
     * Off by default, so the processor is left untouched by ad events unless enabled.
     */
    private var autopausePlayer = false
    private var adsViewManaged = true

    /**
     * By default, the provided `adsView` will be shown and hidden at appropriate times
     * (before an ad break starts and after one ends).
     * If this is undesireable for one reason of another (for example, you need to manage
     * it on your own), then setting this property to false will not manage the view
     * visibility, relegating the responsibility to the user.
     */
    fun manageAdsView(manageAdsView: Boolean) {
        this.adsViewManaged = manageAdsView
    }

    fun setAutopausePlayer(autopauseEnabled: Boolean) {
        autopausePlayer = autopauseEnabled
    }

    /**
     * Request and immediately play ads from the specified `url`.
     * @param url A VAST ad tag URL. Must not be nil.
     */
    fun playAd(url: String) {
        // Each call tears down the previous manager and ends the previous loader before building a
        // fresh loader and container.
        adsManager?.destroy()
        adsLoader?.contentComplete()
        setupAdsLoader()
        val request = imaSdkFactory?.createAdsRequest()

        request?.adTagUrl = url
        Log.d(TAG, "requestAndPlayAds: currentAdTagUrl = $url")

        adsLoader?.requestAds(request)
    }

    fun setAdPlayerListener(listener: AdPlayerController?) {
        this.listener = listener
    }

    /**
     * Notifies the ads loader that the content has completed and destroys the ads manager.
     * If you wish to cancel the ads, use the `invalidate()` method below.
     *
     * Notice: this has no affect with regards to the player `processorRef` you provided
     * in the constructor originally, so you may want to call `resume()`on it when this
     * method is invoked.
     *
     *
     * Notice: the ad container view that was provided in the constructor may not be hidden.
     * If you wish to always handle the state of the ad container, do so manually.
     *
     */
    fun contentDidFinishPlaying() {
        adsLoader?.contentComplete()
        invalidate()
    }

    /**
     * If for some reason, you want to cancel the ad playback,
     * call this method. The listener won't be notified for this and the app
     * will have to keep track if that's desired result program-wise.
     *
     * Notice: this has no affect with regards to the player `processorRef` you provided
     * in the constructor originally, so you may want to call `resume()`on it when this
     * method is invoked.
     *
     * Notice: the ad container view that was provided in the constructor may not be hidden.
     * If you wish to always handle the state of the ad container, do so manually.
     */
    fun invalidate() {
        adsManager?.destroy()
        adsManager = null
    }

    fun pause() {
        adsManager?.pause()
    }

    fun resume() {
        adsManager?.resume()
    }

    private fun changeVisibility(visibility: Int) {
        Log.d(TAG, "changeVisibility: visibility = $visibility")
        if (adsViewManaged) {
            val adsView = adsViewRef.get()
            // Skips when the view already has the requested visibility; if the view was collected,
            // the safe calls below do nothing.
            if (adsView != null && visibility == adsView.visibility) {
                Log.d(TAG, "Visibility is already in required state.. Nothing to change.. I'm leaving..$visibility")
                return
            }
            adsViewRef.get()?.visibility = visibility
            adsViewRef.get()?.isClickable = true
        }
    }

    private fun setupAdDisplayContainer() {
        // The previous container is destroyed because every playAd builds a new one.
        if (adDisplayContainer != null) {
            adDisplayContainer?.destroy()
        }
        // Relies on init having set the factory; it is never reset to null afterwards.
        val container = imaSdkFactory!!.createAdDisplayContainer()
        container.adContainer = adsViewRef.get()
        container.registerVideoControlsOverlay(adsViewRef.get())
        adDisplayContainer = container
    }

    private inner class AdsLoadedListener : AdsLoader.AdsLoadedListener {
        // The loader this listener was added to; a later playAd replaces it.
        private val loader = adsLoader

        override fun onAdsManagerLoaded(adsManagerLoadedEvent: AdsManagerLoadedEvent?) {
            Log.d(TAG, "OnAdsManagerLoaded")
            // A load from a replaced loader answers a superseded request: its manager never starts.
            if (loader !== adsLoader) {
                adsManagerLoadedEvent?.adsManager?.destroy()
                return
            }
            // Replaced on every load; when null, the safe calls below skip listener registration
            // and init.
            adsManager = adsManagerLoadedEvent?.adsManager
            if (adsManager == null) {
                Log.d(TAG, "Ad manager is null. Exiting...")
            }
            adsManager?.addAdErrorListener(object : AdErrorEvent.AdErrorListener {
                override fun onAdError(adErrorEvent: AdErrorEvent) {
                    when (adErrorEvent.error.errorType) {
                        // LOAD and PLAY map to specific errors; any other IMA error type is
                        // reported as UNKNOWN.
                        AdError.AdErrorType.LOAD -> listener?.adFailed(this@AdPlayer, AdPlayerError.LOADING_FAILED)
                        AdError.AdErrorType.PLAY -> listener?.adFailed(this@AdPlayer, AdPlayerError.PLAYBACK_FAILED)
                        else -> listener?.adFailed(this@AdPlayer, AdPlayerError.UNKNOWN)
                    }
                    Log.e(TAG, "adsManagerLoaded: AdError - " + adErrorEvent.error.message + "; ErrorCode - " + adErrorEvent.error.errorCode.toString() + "; ErrorType - " + adErrorEvent.error.errorType)
                }
            })
            adsManager?.addAdEventListener(object : AdEvent.AdEventListener {
                override fun onAdEvent(adEvent: AdEvent) {
                    Log.d(TAG, "OnAdsManagerLoaded: AdEventType - " + adEvent.type + ")")

                    when (adEvent.type) {
                        // STARTED repeats this work; changeVisibility returns early when the view
                        // is already visible, but the processor may be paused twice.
                        AdEvent.AdEventType.CONTENT_PAUSE_REQUESTED -> {
                            changeVisibility(View.VISIBLE)
                            if (autopausePlayer) {
                                processorRef.get()?.pause()
                            }
                        }
                        AdEvent.AdEventType.CONTENT_RESUME_REQUESTED -> {
                            changeVisibility(View.GONE)
                            if (autopausePlayer) {
                                processorRef.get()?.resume()
                            }
                        }
                        // Playback starts as soon as the ads load, with no extra call from the
                        // app.
                        AdEvent.AdEventType.LOADED -> adsManager?.start()
                        // The loader is dropped too, so the next playAd rebuilds it and its
                        // contentComplete call is skipped.
                        AdEvent.AdEventType.ALL_ADS_COMPLETED -> {
                            adsManager?.destroy()
                            adsLoader = null
                            adsManager = null
                            listener?.adCompleted(this@AdPlayer)
                        }
                        AdEvent.AdEventType.STARTED -> {
                            changeVisibility(View.VISIBLE)
                            if (autopausePlayer) {
                                processorRef.get()?.pause()
                            }
                            listener?.adStarted(this@AdPlayer)

                        }
                        // Only hides the view; resuming the processor is left to
                        // CONTENT_RESUME_REQUESTED.
                        AdEvent.AdEventType.SKIPPED -> {
                            changeVisibility(View.GONE)
                        }
                        else -> {}
                    }
                }
            })
            // Both listeners are attached before init so they are in place for the events that
            // follow.
            adsManager?.init()
        }
    }

    private fun setupAdsLoader() {
        setupAdDisplayContainer()
        val settings = ImaSdkFactory.getInstance().createImaSdkSettings()
        settings.isDebugMode = true
        settings.setRestrictToCustomPlayer(true)
        // Binds to the container created in setupAdDisplayContainer above, so that call must come
        // first.
        adsLoader = imaSdkFactory?.createAdsLoader(context, settings, adDisplayContainer)
        val loader = adsLoader
        adsLoader?.addAdErrorListener(object : AdErrorEvent.AdErrorListener {
            override fun onAdError(adErrorEvent: AdErrorEvent) {
                if (loader !== adsLoader) return
                when (adErrorEvent.error.errorType) {
                    AdError.AdErrorType.LOAD -> listener?.adFailed(this@AdPlayer, AdPlayerError.LOADING_FAILED)
                    AdError.AdErrorType.PLAY -> listener?.adFailed(this@AdPlayer, AdPlayerError.PLAYBACK_FAILED)
                    else -> listener?.adFailed(this@AdPlayer, AdPlayerError.UNKNOWN)
                }
                Log.e(TAG, "Ad Error: " + adErrorEvent.error.message)
            }
        })
        // A new listener per loader, because playAd replaces the loader on every call.
        adsLoader?.addAdsLoadedListener(AdsLoadedListener())
    }

    companion object {
        private const val TAG = "AdPlayer"
    }

    /**
     * Runs after the property initializers, so the factory set here is not overwritten by the null
     * default above.
     */
    init {
        imaSdkFactory = ImaSdkFactory.getInstance()
    }
}
