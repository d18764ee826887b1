/*
 * Describes one tagging action: its TagType key, a title, a drawable id and an optional seek-bar
 * text id, plus mutable enable and notification flags. The companion's create functions resolve
 * the title from a string resource through a Context before calling a constructor. Parceling
 * writes the key as its value string, then the title and the two Ints, and finally the flags as
 * bytes. The Parcel constructor reads these back in that same order.
 */
package com.syvonex.playerui.presentation.tagging

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import com.syvonex.tagging.model.TagType

class ActionType : Parcelable {
    val key: TagType
    val title: String?
    val drawable: Int
    val seekBarText: Int

    /**
     * New instances start enabled and not marked as a notification; only the Parcel constructor
     * restores other values.
     */
    var isEnable = true
    var isNotification = false

    constructor(key: TagType, title: String, drawable: Int) {
        this.key = key
        this.title = title
        this.drawable = drawable
        // This constructor has no seek-bar text, so the field is set to NOT_DEFINED_VALUE (-1) to
        // mark it as absent.
        this.seekBarText = NOT_DEFINED_VALUE
    }

    constructor(key: TagType, title: String, drawable: Int, seekBarText: Int) {
        this.key = key
        this.title = title
        this.drawable = drawable
        this.seekBarText = seekBarText
    }

    protected constructor(`in`: Parcel) {
        // The key is rebuilt by TagType.fromString from the value string that writeToParcel wrote.
        this.key = TagType.fromString(`in`.readString())
        this.title = `in`.readString()
        this.drawable = `in`.readInt()
        this.seekBarText = `in`.readInt()
        this.isEnable = `in`.readByte().toInt() != 0
        this.isNotification = `in`.readByte().toInt() != 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(key.value)
        dest.writeString(title)
        dest.writeInt(drawable)
        dest.writeInt(seekBarText)
        // The flags are written last and as bytes, so the Parcel constructor must read them last
        // with readByte.
        dest.writeByte((if (isEnable) 1 else 0).toByte())
        dest.writeByte((if (isNotification) 1 else 0).toByte())
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {

        val NOT_DEFINED_VALUE = -1

        @JvmField
        val CREATOR: Parcelable.Creator<ActionType> = object : Parcelable.Creator<ActionType> {
            override fun createFromParcel(source: Parcel): ActionType {
                return ActionType(source)
            }

            override fun newArray(size: Int): Array<ActionType?> {
                return arrayOfNulls(size)
            }
        }

        fun create(key: TagType, context: Context, titleId : Int, drawable: Int): ActionType {
            return ActionType(key, context.getString(titleId), drawable)
        }

        /**
         * Same as the other create function, but it keeps the given seek-bar text id instead of
         * -1.
         */
        fun create(key: TagType, context: Context, titleId : Int, drawable: Int, seekBarText: Int): ActionType {
            return ActionType(key, context.getString(titleId), drawable, seekBarText)
        }
    }
}
