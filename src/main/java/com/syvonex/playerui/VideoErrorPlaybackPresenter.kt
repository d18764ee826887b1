package com.syvonex.playerui

import java.util.concurrent.TimeUnit

/**
 * windowMillis defaults to two days, which is 172,800,000 ms.
 */
internal class VideoErrorPlaybackPresenter private constructor(
    view: VideoErrorView?,
    private val repository: ConfigStore,
    private val windowMillis: Long
) :
    Disposable {

    var view: VideoErrorView? = view
        private set

    constructor(view: VideoErrorView?, repository: ConfigStore) : this(
        view,
        repository,
        ERROR_WINDOW_MILLIS
    )

    private val maxRetries = 10

    /**
     * Counts a playback failure in the store. The view retries while the failures since the first
     * one of the window stay within maxRetries, and is shown STATE_FAILED past that; a failure
     * after the window starts a new one.
     */
    fun onPlaybackError() {
        val now = System.currentTimeMillis()
        if (repository.firstTimeError < 0 || now - repository.firstTimeError > windowMillis) {
            repository.firstTimeError = now
            repository.configurationFailed = 0
        }
        repository.configurationFailed += 1
        if (repository.configurationFailed > maxRetries) view?.showState(STATE_FAILED) else view?.onRetry()
    }

    /**
     * Only the view is dropped, so later calls see a null view.
     */
    override fun dispose() {
        view = null
    }

    companion object {
        private val tag = VideoErrorPlaybackPresenter::class.java.simpleName
        private val ERROR_WINDOW_MILLIS = TimeUnit.DAYS.toMillis(2.toLong())

        /** The state shown once the retries are used up. */
        const val STATE_FAILED = 1
    }
}
