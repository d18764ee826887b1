/*
 * LRU cache of vector drawables in which each entry counts as its intrinsic height squared toward
 * maxSize.
 */
package com.syvonex.playerui

import android.util.LruCache
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat

internal class VectorDrawableLruCache(maxSize: Int)
    : LruCache<String, VectorDrawableCompat>(maxSize) {

    override fun sizeOf(key: String, value: VectorDrawableCompat): Int {
        return value.intrinsicHeight * value.intrinsicHeight
    }
}
