/*
 * Hands out VectorDrawableCompat instances from one lazily built, process-wide LRU cache, keyed by
 * the drawable id or by the tint color id plus the drawable id. Cached objects are returned as
 * they are, so every caller that uses the same key shares one instance.
 */
package com.syvonex.playerui

import android.app.ActivityManager
import android.content.Context
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import kotlin.math.pow

internal object VectorDrawableCache {

    private var cache: VectorDrawableLruCache? = null

    private fun getCache(context: Context) = cache ?: run {
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // memoryClass is in megabytes; for example, 256 becomes 268435456 bytes, and the cache
        // limit is one eighth of that, 33554432.
        val bytesPerMb: Double = 1024.0.pow(StorageUnit.MEGABYTES.multiplier.toDouble())
        var cacheSize: Long = (am.memoryClass.toLong() * bytesPerMb).toLong()
        if (cacheSize > Integer.MAX_VALUE || cacheSize < Integer.MIN_VALUE) {
            cacheSize = -1L
        }
        // An eighth of the app's memory class.
        VectorDrawableLruCache(cacheSize.toInt() / 8)
            .also { cache = it }
    }

    @Synchronized
    fun getTintedDrawable(
        context: Context,
        @ColorRes colorId: Int,
        @DrawableRes drawableId: Int
    ): VectorDrawableCompat {
        val key = colorId.toString() + drawableId.toString()

        return getCache(context)[key] ?: context.resources
            .run {
                VectorDrawableCompat
                    .create(this, drawableId, context.theme)!!
                    .run {
                        // mutate gives this drawable its own state, so the tint does not spread to
                        // other drawables loaded from the same resource.
                        mutate()
                        setTintList(getColorStateList(colorId))
                        this@VectorDrawableCache.getCache(context).put(key, this)
                        this
                    }
            }
    }

    /**
     * Untinted entries are keyed by the bare drawable id, in the same cache that holds the tinted
     * entries.
     */
    fun getDrawable(context: Context, @DrawableRes drawableId: Int): VectorDrawableCompat {
        val key = drawableId.toString()

        return getCache(context)[key] ?: run {
            VectorDrawableCompat.create(context.resources, drawableId, context.theme)!!
                .also {
                    getCache(context).put(key, it)
                }
        }
    }
}
