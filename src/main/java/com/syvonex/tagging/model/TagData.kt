package com.syvonex.tagging.model

import android.os.Parcel
import android.os.Parcelable
import com.syvonex.core.model.VideoMode

/**
 * recording tagging data.
 */
class TagData : Parcelable {
    val type: TagType
    val videoMode: VideoMode?
    val isLive: Boolean?
    var time: Long?
        private set
    var unixTimestamp: Long?
        private set
    /**
     * The offsets default to 0 and are set after construction. They are written with writeLong, so
     * unlike time they are never null.
     */
    var leftTimeOffset: Long = 0
    var rightTimeOffset: Long = 0
    var metadata: TagMetadata? = null

    /**
     * Parcelable lookup requires this companion to be named CREATOR.
     */
    companion object CREATOR : Parcelable.Creator<TagData> {
        override fun createFromParcel(parcel: Parcel): TagData {
            return TagData(parcel)
        }

        override fun newArray(size: Int): Array<TagData?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Constructor for regular tag.
     * @param type regular tag type.
     * @param unixTimestamp tag time stamp relative to relative event time. Non negative value in milliseconds.
     */
    constructor(type: TagType, unixTimestamp: Long) {
        // The unixTimestamp constructors leave videoMode, isLive and time null. The recording-time
        // constructors leave unixTimestamp null. Each instance therefore carries one of the two
        // times.
        this.type = type
        this.videoMode = null
        this.isLive = null
        this.time = null
        this.unixTimestamp = unixTimestamp
    }

    /**
     * Constructor for regular tag.
     * @param type regular tag type.
     * @param time tag time stamp relative to recording time. Non negative value in milliseconds.
     * @param isLive defines whether recording is active.
     * @param videoMode active video mode.
     */
    constructor(type: TagType, time: Long, videoMode: VideoMode, isLive: Boolean) {
        this.type = type
        this.videoMode = videoMode
        this.isLive = isLive
        this.time = time
        this.unixTimestamp = null
    }

    /**
     * Field order mirrors writeToParcel. A tag built from a Unix timestamp has no videoMode, so
     * VideoMode.fromString gives null back for it.
     */
    constructor(parcel: Parcel) {
        this.type = TagType.fromString(parcel.readString())
        this.videoMode = VideoMode.fromString(parcel.readString())
        this.isLive = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
        this.time = parcel.readValue(Long::class.java.classLoader) as? Long
        this.unixTimestamp = parcel.readValue(Long::class.java.classLoader) as? Long
        this.leftTimeOffset = parcel.readLong()
        this.rightTimeOffset = parcel.readLong()
        this.metadata = parcel.readParcelable(TagMetadata::class.java.classLoader)
    }

    /**
     * Constructor for special player number tag.
     * @param playerNumber of the player associated with the tag.
     * @param unixTimestamp tag time stamp relative to relative event time. Non negative value in milliseconds.
     */

    constructor(playerNumber: Int, unixTimestamp: Long) {

        // Player number tags always use TagType.PLAYER_NUMBER and keep the number in
        // PlayerNumberTagMetadata.
        this.type = TagType.PLAYER_NUMBER
        this.videoMode = null
        this.isLive = null
        this.time = null
        this.unixTimestamp = unixTimestamp
        this.metadata = PlayerNumberTagMetadata(playerNumber)
    }

    /**
     * Constructor for special player number tag.
     * @param playerNumber of the player associated with the tag.
     * @param time tag time stamp relative to recording time. Non negative value in milliseconds.
     * @param isLive defines whether recording is active.
     * @param videoMode active video mode.
     */

    constructor(playerNumber: Int, time: Long, videoMode: VideoMode, isLive: Boolean) {
        this.type = TagType.PLAYER_NUMBER
        this.videoMode = videoMode
        this.isLive = isLive
        this.time = time
        this.unixTimestamp = null
        this.metadata = PlayerNumberTagMetadata(playerNumber)
    }

    /**
     * writeValue keeps null for isLive, time and unixTimestamp. The order must match the Parcel
     * constructor.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(this.type.toString())
        parcel.writeString(this.videoMode.toString())
        parcel.writeValue(this.isLive)
        parcel.writeValue(this.time)
        parcel.writeValue(this.unixTimestamp)
        parcel.writeLong(this.leftTimeOffset)
        parcel.writeLong(this.rightTimeOffset)
        parcel.writeParcelable(this.metadata, flags)
    }

    override fun describeContents(): Int {
        return 0
    }
}
