/*
 * Parcelable bundle of a target's id, URL and video mode, for passing between Android components.
 */
package com.syvonex.clipping.api.data

import android.os.Parcelable

import com.syvonex.core.model.VideoMode

import kotlinx.android.parcel.Parcelize

@Parcelize
data class SourceData(
    val targetId: String,
    val targetUrl: String,
    val videoMode: VideoMode
) : Parcelable
