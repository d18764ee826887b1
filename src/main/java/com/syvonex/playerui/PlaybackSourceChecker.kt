package com.syvonex.playerui

import android.Manifest
import android.content.ContentResolver
import android.database.Cursor
import android.net.Uri
import android.provider.BaseColumns
import android.widget.Toast
import com.syvonex.player.sdk.PlayMode
import java.io.File

/**  Handles the WRITE_EXTERNAL_STORAGE permission flow and checks that the local
 *  files referenced by the current [InfoContainer] still exist. */
internal class PlaybackSourceChecker(
    private val toastPresenter: ToastPresenter,
    var listener: PlayerEventListener?
) {

    var videoInfo: InfoContainer? = null
    var permissionHelper: PermissionController? = null

    var finished: Boolean = false
    var permissionGranted: Boolean = false

    private var permissionRequested: Boolean = false

    /**
     * Returns `true` when at least one local file referenced by the current
     * [InfoContainer] is no longer reachable. If any are missing, a toast is shown
     * and `true` is returned.
     */
    fun reportMissingFiles(resolver: ContentResolver): Boolean {
        // Combined with non-short-circuit `or` so every mode is checked and the listener hears
        // about each missing file, while the toast below still shows once.
        var missing = false
        missing = missing or notifyIfMissing(
            resolver,
            PlayMode.HIGHLIGHT,
            videoInfo?.highlightEvent
        )
        missing = missing or notifyIfMissing(
            resolver,
            PlayMode.HD,
            videoInfo?.hdEvent
        )
        missing = missing or notifyIfMissing(
            resolver,
            PlayMode.PANORAMIC,
            videoInfo?.panoEvent
        )
        // One toast covers any number of missing files.
        if (missing) {
            toastPresenter.showResourceToast(
                R.string.syvonex_player_error_local_file_not_found,
                ToastPresenter.TOAST_WARNING,
                Toast.LENGTH_LONG,
            )

        }

        return missing
    }

    fun prepare(fragment: PlayerFragmentImpl, info: InfoContainer?) {
        // Reset on every prepare; it is set true only by the onGranted callback.
        this.permissionGranted = false
        this.videoInfo = info
        // The permission flow runs only when at least one of the three event URIs is local;
        // otherwise the checker is marked finished at once.
        if (info != null && hasAnyLocalUri(info)) {
            val permissionHelper = SinglePermissionController(
                fragment.requireContext(),
                fragment,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
            this.permissionHelper = permissionHelper

            when {
                // permissionRequested is never reset here, so this branch runs at most once per
                // instance and later prepare calls fall through to the checks below.
                permissionHelper.shouldShowRationale() && !permissionRequested -> {
                    // Rationale is due: notify the listener only once.
                    listener?.onPermissionRationaleNeeded()
                    permissionRequested = true
                }

                // Not yet granted: the request outcome either records the grant and resets the
                // player, or finishes the check.
                permissionHelper.isGranted().not() -> {
                    permissionHelper.requestPermission(object :
                        PermissionController.PermissionCallback {
                        override fun onGranted() {
                            permissionGranted = true
                            listener?.onPermissionGranted()
                        }

                        override fun onDenied() {
                            finish()
                            listener?.onSourceCheckFinished()
                        }
                    })
                }

                else -> {
                    finish()
                    listener?.onSourceCheckFinished()
                }
            }
        } else {
            // No local URIs in the event — nothing to check.
            this.finished = true
        }
    }

    /**
     * Sets the flag; the callers notify the listener.
     */
    fun finish() {
        this.finished = true
    }

    private fun hasAnyLocalUri(info: InfoContainer): Boolean =
        MediaUtils.isLocalUri(info.highlightEvent) ||
            MediaUtils.isLocalUri(info.hdEvent) ||
            MediaUtils.isLocalUri(info.panoEvent)

    /**
     * A null URI counts as present. A missing file notifies the listener with its play mode and
     * returns true.
     */
    private fun notifyIfMissing(
        resolver: ContentResolver,
        playMode: PlayMode,
        uri: Uri?
    ): Boolean {
        return if (uri != null && isMissingLocalFile(resolver, uri)) {
            listener?.onLocalFileMissing(playMode)
            true
        } else {
            false
        }
    }

    /**
     * Only local URIs are checked: returns `true` when the file behind a local URI
     * no longer exists (file-system path, string path, or content resolver lookup).
     * Network URIs always return `false`.
     */
    private fun isMissingLocalFile(resolver: ContentResolver, uri: Uri): Boolean {
        // Empty and network URIs are never reported as missing. A direct file path is tried first,
        // then the whole URI string as a path, then the content resolver.
        if (!MediaUtils.isLocalUri(uri)) return false

        // Straight file check: URI points directly at a file on disk.
        if (File(uri.path!!).exists()) return false

        // The URI string itself may be a file path.
        if (File(uri.toString()).exists()) return false

        // Otherwise look it up through the content resolver.
        return !existsInMediaStore(resolver, uri)
    }

    /**
     * True only when the query returns a cursor with at least one row; a null cursor counts as
     * absent. `use` closes the cursor.
     */
    private fun existsInMediaStore(resolver: ContentResolver, uri: Uri): Boolean {
        val cursor: Cursor? =
            resolver.query(uri, arrayOf(BaseColumns._ID), null, null, null)
        cursor?.use {
            return it.moveToFirst()
        }
        return false
    }
}
