/*
 * Loads the tags for a query page by page from TaggingService and forwards them to a
 * TimelineTagsView; it also saves new tags through the same service. start resets firstLoad and
 * begins at offset 0. Each page that reports more tags than nextOffset requests the next page
 * before it is delivered itself. The first page goes to onTagsLoaded and the rest to
 * onMoreTagsLoaded. Callbacks check view, which dispose nulls, so results that arrive after
 * dispose are dropped.
 */
package com.syvonex.playerui

import android.util.Log
import com.syvonex.core.interactor.Cancellable
import com.syvonex.core.interactor.Either
import com.syvonex.core.model.Failure
import com.syvonex.core.model.VideoMode
import com.syvonex.tagging.TaggingService
import com.syvonex.tagging.model.Tag
import com.syvonex.tagging.model.TagData

class TaggingPresenter(var taggingService: TaggingService?, private var view: TimelineTagsView?, val query: String, private val onlyMine: Boolean) : Disposable {
    /**
     * Must be set before start, which otherwise only logs an error.
     */
    var videoMode: VideoMode? = null
    private var nextOffset = 0
    /**
     * Holds only the most recent page request, so start cancels just that one.
     */
    private var pendingRequest: Cancellable? = null
    private var firstLoad = true

    fun start() {
        if (videoMode != null) {
            firstLoad = true
            pendingRequest?.cancel()
            loadTags(videoMode!!, 0)
        } else {
            Log.e(TAG, "Missing videoMode. Can't start TaggingPresenter")
        }
    }

    /**
     * Saves a tag to the event; the view hears the result through SaveTagCallback.
     */
    fun addTag(data: TagData) {
        taggingService?.addTag(data, query, SaveTagCallback(this, data))
    }

    override fun dispose() {
        taggingService?.destroy()
        taggingService = null
        view = null
    }

    private fun loadTags(mode: VideoMode, offset: Int) {
        // Set before the request so the callback can compare it with totalSize, e.g. totalSize 250
        // loads offsets 0, 100 and 200, then stops when nextOffset reaches 300.
        nextOffset = offset + FAKE_PAGING_SIZE
        pendingRequest = taggingService?.getTags(query, mode, onlyMine, offset, FAKE_PAGING_SIZE) { data ->
            if (view != null) {
                data.either(
                        { result ->
                            if (result != null) {
                                if (result.totalSize > nextOffset)
                                    loadTags(mode, nextOffset)
                                if (firstLoad) {
                                    view!!.onTagsLoaded(result)
                                    firstLoad = false
                                } else {
                                    view!!.onMoreTagsLoaded(result)
                                }
                            } else {
                                // An empty result resets paging to offset 0.
                                nextOffset = 0
                            }
                        },
                        { failure -> showFailure(failure, view!!) }
                )
            }
        }
    }

    /**
     * Casts the untyped result to Either of Tag and Failure; a failure reports the unsaved data to
     * the view before showing the error.
     */
    class SaveTagCallback(private val presenter: TaggingPresenter, private val data: TagData) : (Any?) -> Unit {
        override fun invoke(result: Any?) {
            (result as Either<Tag,Failure>).either({
            if (presenter.view != null)
                if (it != null)
                    presenter.view!!.onTagSaved(it)
            }, {
            if (presenter.view != null) {
                presenter.view!!.onTagSaveFailed(data)
                showFailure(it, presenter.view!!)
            }
            })
        }

    }

    /**
     * On success reports the action back whatever the result value; on failure only the error is
     * shown.
     */
    class UpdateTagCallback(private val presenter: TaggingPresenter, private val action: TagAction) : (Any?) -> Unit {
        override fun invoke(result: Any?) {
            (result as Either<Any?,Failure>).either({
            if (presenter.view != null)
                presenter.view!!.onActionUpdated(action)
            }, {
            if (presenter.view != null)
                showFailure(it, presenter.view!!)
            })
        }
    }

    companion object {
        private const val TAG = "TaggingPresenter"
        private const val FAKE_PAGING_SIZE = 100

        @JvmStatic
        fun showFailure(failure: Failure?, view: ErrorMessageCallback) {
            if (failure != null) {
                failure.rawException.printStackTrace()
                if (failure is Failure.ServerFailure) {
                    failure.error.message?.let { view.showMessage(it) }

                }
            }
        }
    }
}
