package com.syvonex.playerui

import android.view.View
import androidx.annotation.IdRes

/**
 * Lazy property delegate that locates a view by [id] once on first access.
 *
 * Replaces verbose `private val x: TextView by lazy { findViewById(R.id.x) }` declarations.
 *
 * Usage:
 * ```
 * private val titleMatch: TextView by lazyView(R.id.event_title_match)
 * private val icon: AppCompatImageView by lazyView(R.id.event_icon)
 * ```
 *
 * @param id  View id.
 * @return    A read-only delegate that performs `findViewById` once and caches the result.
 */
fun <ViewT : View> View.lazyView(@IdRes id: Int): Lazy<ViewT> =
    lazy(LazyThreadSafetyMode.NONE) { findViewById(id) }
