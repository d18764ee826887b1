/*
 * Holds one mutable player timestamp as a long, built by TimeStampMapper.
 */
package com.syvonex.player.sdk.service.model

data class TimeStamp(var playerTimeStamp: Long)
