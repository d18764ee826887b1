/*
 * Holds switches for player UI features and the default PlayMode, which it flattens into a Parcel
 * as five Ints followed by the mode's enum name. createFromParcel must read the values back in
 * exactly that order. It rebuilds the mode with PlayMode.valueOf, which throws if the string is
 * null (through !!) or does not match a constant name.
 */
package com.syvonex.playerui.model

import android.os.Parcel
import android.os.Parcelable
import com.syvonex.player.sdk.PlayMode

data class UiConfiguration(
    val showPlayerMenu: Boolean = true,
    val enableClipping: Boolean = true,
    val enableSection: Boolean = true,
    val enableAddingTags: Boolean = true,
    val enableShowingTags: Boolean = true,
    val defaultPlayMode: PlayMode = PlayMode.HD
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel){
            writeInt(if (showPlayerMenu) 1 else 0)
            writeInt(if (enableClipping) 1 else 0)
            writeInt(if (enableSection) 1 else 0)
            writeInt(if (enableAddingTags) 1 else 0)
            writeInt(if (enableShowingTags) 1 else 0)
            // Storing the name instead of the ordinal keeps existing parcels readable if PlayMode
            // constants are reordered, but not if one is renamed.
            writeString(defaultPlayMode.name)
        }
    }

    companion object CREATOR : Parcelable.Creator<UiConfiguration> {
        override fun createFromParcel(parcel: Parcel): UiConfiguration {
            return UiConfiguration(
                showPlayerMenu =  (parcel.readInt() != 0),
                enableClipping =  (parcel.readInt() != 0),
                enableSection =  (parcel.readInt() != 0),
                enableAddingTags =  (parcel.readInt() != 0),
                enableShowingTags =  (parcel.readInt() != 0),
                defaultPlayMode =  PlayMode.valueOf(parcel.readString()!!),
            )
        }

        override fun newArray(size: Int): Array<UiConfiguration?> {
            return arrayOfNulls(size)
        }
    }
}
