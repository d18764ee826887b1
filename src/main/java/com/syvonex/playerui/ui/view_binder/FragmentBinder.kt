package com.syvonex.playerui.ui.view_binder

import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * View Binder [ReadOnlyProperty] provider for Fragments
 */
private class FragmentBinder<ViewT : View> : LifecycleObserver, ReadOnlyProperty<Any?, ViewT> {
    /**
     * Holds the Uninitialized sentinel until the first read, so the cache can tell "not looked up
     * yet" apart from any cached value.
     */
    private var value: Any? = Uninitialized

    private lateinit var fragment: Fragment
    private lateinit var viewProvider: (Fragment) -> ViewT

    constructor(fragment: Fragment, viewProvider: (Fragment) -> ViewT) {
        this.fragment = fragment
        this.viewProvider = viewProvider
    }

    /**
     * The view lifecycle's ON_DESTROY callback: drops the cached view
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onViewDestroyed() {
        value = Uninitialized
    }

    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: Any?, property: KProperty<*>): ViewT {
        // Looks the view up lazily. After ON_DESTROY resets the sentinel, the next read fetches it
        // from the fragment again. Each lookup watches the lifecycle of the view it came from.
        if (value == Uninitialized) {
            fragment.viewLifecycleOwner.lifecycle.addObserver(this)
            value = viewProvider(fragment)
        }

        return value as ViewT
    }

    private object Uninitialized
}
