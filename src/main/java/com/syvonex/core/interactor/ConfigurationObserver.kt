/*
 * Callback run by ConfigurationObservable whenever auth or environment configuration changes.
 */
package com.syvonex.core.interactor

interface ConfigurationObserver {

    fun onConfigurationChanged()
}
