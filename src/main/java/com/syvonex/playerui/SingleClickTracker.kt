package com.syvonex.playerui

import android.util.Log

/**
 * Использование: isClickAllowed
 * Класс обеспечит обратную связь на клик в промежутке по TIME_OUT_CLICK_MS.
 */
internal class SingleClickTracker private constructor() {

    /**
     * Volatile so a click time written on one thread is visible on others.
     */
    @Volatile
    private var lastClickTime = -1L
    private val timeoutMillis: Int = TIME_OUT_CLICK_MS

    /**
     * @param currentTimeMillis
     * @return - `true` по умолчанию, - `false` в случае недопустимого события clicked.
     */
    fun isClickAllowed(currentTimeMillis: Long): Boolean {
        // Rejected clicks do not move lastClickTime, so the window counts from the last accepted
        // click. With last=1000, a click at 1250 is rejected and one at 1300 is allowed.
        return if (lastClickTime + timeoutMillis > currentTimeMillis) {
            Log.i(TAG, " MultiTouch skipped by SingleClickTracker; TimeOut don't pass currentTimeMillis=$currentTimeMillis")
            false
        } else {
            Log.i(TAG, " MultiTouch allowed currentTimeMillis=$currentTimeMillis")
            lastClickTime = currentTimeMillis
            true
        }
    }

}

private const val TAG = "SingleClickTracker"

private const val TIME_OUT_CLICK_MS = 300
