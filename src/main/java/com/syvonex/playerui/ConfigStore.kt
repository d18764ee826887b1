/*
 * Holds two persistent values: a first-error timestamp and a configuration-failure count.
 */
package com.syvonex.playerui

interface ConfigStore {

    var firstTimeError: Long

    var configurationFailed: Int

}
