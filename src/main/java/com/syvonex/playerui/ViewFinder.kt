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
 * private val titleMatch: TextView by lazyView(view, R.id.event_title_match)
 * private val icon: AppCompatImageView by lazyView(view, R.id.event_icon)
 * ```
 *
 * @param view  View that holds the one looked up.
 * @param id  View id.
 * @return    A read-only delegate that performs `findViewById` once and caches the result.
 */
fun <ViewT : View> lazyView(view: View, @IdRes id: Int): Lazy<ViewT> =
    lazy(LazyThreadSafetyMode.NONE) { view.findViewById<ViewT>(id)!! }
