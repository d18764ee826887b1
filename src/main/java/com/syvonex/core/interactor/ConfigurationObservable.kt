/*
 * Holds configuration observers weakly, so subscribing does not keep them alive, and prunes
 * entries whose referent was collected during notify and unsubscribe.
 */
package com.syvonex.core.interactor

import java.lang.ref.WeakReference
import java.util.ArrayList

open class ConfigurationObservable {
    private val observableList = ArrayList<WeakReference<ConfigurationObserver>>()

    /**
     * Duplicates are not checked: subscribing twice adds two entries, and the observer gets
     * notified twice.
     */
    fun subscribe(observer: ConfigurationObserver) {
        observableList.add(WeakReference(observer))
    }

    protected fun notifyObservers() {
        val iter = observableList.iterator()

        while (iter.hasNext()) {
            val observerRef = iter.next()
            val obs = observerRef.get()
            obs?.onConfigurationChanged()
            if (obs == null) iter.remove()
        }
    }

    fun unsubscribe(observer: ConfigurationObserver) {
        val iter  = observableList.iterator()

        while (iter.hasNext()) {
            val observerRef = iter.next()
            val obs = observerRef.get()
            if (obs != null) {
                if (observer == obs) {
                    iter.remove()
                    // Only the first matching entry is removed; a duplicate subscription stays.
                    return
                }
            } else {
                iter.remove()
            }
        }
    }
}
