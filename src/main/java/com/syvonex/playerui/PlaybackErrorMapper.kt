/*
 * Turns a playback throwable into a localized message and passes it to an ErrorMessageCallback. It
 * checks the error and then its direct cause against known ExoPlayer error types. If none matches,
 * or the throwable is null, it falls back to the generic can't-play text.
 */
package com.syvonex.playerui

import android.content.Context
import com.google.android.exoplayer2.ParserException
import com.google.android.exoplayer2.upstream.HttpDataSource
import java.io.IOException

internal class PlaybackErrorMapper(private val context: Context) {
    fun showPlaybackError(e: Throwable?, callback: ErrorMessageCallback?): Boolean {
        var text = context.getString(R.string.syvonex_player_error_cant_play_video)
        var error = e
        var cycle = 0
        // cycle++ < 2 allows two passes: the error, then its cause. With no cause, the same error
        // is simply checked twice. InvalidResponseCodeException and ParserException are
        // IOException subtypes, so they must be tested before the general IOException branch.
        while (error != null && cycle++ < 2) {
            if (error is HttpDataSource.InvalidResponseCodeException) {
                text = context.getString(R.string.syvonex_player_error_file_not_found)
                break
            } else if (error is ParserException) {
                text = context.getString(R.string.syvonex_player_error_parse_playlist)
                break
            } else if (error is IOException) {
                text = context.getString(R.string.syvonex_player_error_stream_unavailable)
                break
            }
            if (error.cause != null) {
                error = error.cause
            }
        }
        // Reports whether the text reached a callback.
        return if (callback != null) {
            callback.showMessage(text)
            true
        } else {
            false
        }
    }
}
