/*
 * Process-wide observable; each change refreshes SyvonexHttpService first, then notifies
 * subscribed observers.
 */
package com.syvonex.core.interactor

import com.syvonex.core.networking.SyvonexHttpService

object ConfigurationObject : ConfigurationObservable() {

    internal fun onConfigurationChanged() {
        SyvonexHttpService.onConfigurationChanged()
        super.notifyObservers()
    }

}
