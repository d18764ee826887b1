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
     * Counts a playback failure in the stored window, which starts at the first failure and lasts
     * windowMillis. The view retries while at most maxRetries failed in it, else shows the error.
     */
    fun onPlaybackError() {
        val now = System.currentTimeMillis()
        if (repository.firstTimeError < 0 || now - repository.firstTimeError > windowMillis) {
            repository.firstTimeError = now
            repository.configurationFailed = 0
        }
        val failed = repository.configurationFailed + 1
        repository.configurationFailed = failed
        if (failed <= maxRetries) view?.onRetry() else view?.showState(failed)
    }

    /**
     * Only the view is dropped, so later calls see a null view.
     */
    override fun dispose() {
        view = null
    }

    companion object {
        private val tag = VideoErrorPlaybackPresenter::class.java.simpleName
        private val ERROR_WINDOW_MILLIS = TimeUnit.DAYS.toMillis(2)
    }
}
