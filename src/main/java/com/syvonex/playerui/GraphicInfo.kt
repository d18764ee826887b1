/*
 * Carries a title and optional left and right icons, and is parcelable through CREATOR. Only the
 * title is written to and read from a Parcel, so icons are null after a round trip. Equality, hash
 * code and string form also use only the title, so instances with different icons compare equal.
 */
package com.syvonex.playerui

import android.graphics.drawable.Drawable
import android.os.Parcel
import android.os.Parcelable

class GraphicInfo(var title: String? = null) : Parcelable {
    var leftIcon: Drawable? = null
    var rightIcon: Drawable? = null

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is GraphicInfo) return false

        return title == other.title

    }

    override fun hashCode(): Int {
        return title?.hashCode() ?: 0
    }

    override fun toString(): String {
        return "GraphicInfo(title=$title)"
    }

    class GraphicInfoCreator : Parcelable.Creator<GraphicInfo> {
        override fun createFromParcel(parcel: Parcel): GraphicInfo {
            return GraphicInfo(parcel.readString())
        }

        override fun newArray(size: Int): Array<GraphicInfo?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR = GraphicInfoCreator()
    }
}
