/*
 * Parcelable holder for the ids of clips currently being generated, exposed as a mutable
 * ArrayList. The list is written and read back as a single string list, and the Parcel constructor
 * asserts with !! that the list it reads is non-null.
 */
package com.syvonex.playerui

import android.os.Parcel
import android.os.Parcelable

class GeneratingClipsState private constructor(
    val currentlyGeneratingClipIdList: ArrayList<String>
) : Parcelable {
    /**
     * Starts with an empty id list.
     */
    constructor() : this(ArrayList<String>())

    constructor(source: Parcel) : this(
        currentlyGeneratingClipIdList = source.createStringArrayList()!!
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeStringList(currentlyGeneratingClipIdList)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GeneratingClipsState> = object : Parcelable.Creator<GeneratingClipsState> {
            override fun createFromParcel(source: Parcel): GeneratingClipsState = GeneratingClipsState(source)
            override fun newArray(size: Int): Array<GeneratingClipsState?> = arrayOfNulls(size)
        }
    }
}
