/*
 * Backs ConfigStore with SharedPreferences: each property reads its key on every get and writes it
 * on every set through apply, which updates memory at once and saves to disk asynchronously.
 */
package com.syvonex.playerui

import android.content.SharedPreferences

internal class SharedPrefsConfigStore(private val prefs: SharedPreferences): ConfigStore {

    /**
     * Reads as -1 when nothing has been stored yet.
     */
    override var firstTimeError: Long
        get() = prefs.getLong(PREFS_FIRST_TIME_ERROR, -1L)
        set(value) = prefs.edit().putLong(PREFS_FIRST_TIME_ERROR, value).apply()

    override var configurationFailed: Int
        get() = prefs.getInt(PREFS_CONFIGURATION_FAILED, 0)
        set(value) = prefs.edit().putInt(PREFS_CONFIGURATION_FAILED, value).apply()

    companion object {
        private const val PREFS_FIRST_TIME_ERROR = "syvonex_sdk_prefs_first_time_error"
        private const val PREFS_CONFIGURATION_FAILED =
            "syvonex_sdk_prefs_configuration_failed"
    }
}
