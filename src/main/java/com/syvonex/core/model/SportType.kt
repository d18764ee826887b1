/*
 * Enumerates sport kinds: Gson maps JSON strings to constants through SerializedName, while
 * fromString maps free text by constant name and falls back to UNSUPPORTED rather than returning
 * null.
 */
package com.syvonex.core.model

import android.util.Log
import com.google.gson.annotations.SerializedName

enum class SportType(val value: String) {
    @SerializedName("other")
    OTHER("other"),
    @SerializedName("soccer")
    SOCCER("soccer"),
    @SerializedName("basketball")
    BASKETBALL("basketball"),
    @SerializedName("handball")
    HANDBALL("handball"),
    @SerializedName("hockey")
    HOCKEY("hockey"),
    @SerializedName("volleyball")
    VOLLEYBALL("volleyball"),
    @SerializedName("beachvolleyball")
    BEACH_VOLLEYBALL("beachvolleyball"),
    @SerializedName("rugby")
    RUGBY("rugby"),
    @SerializedName("american_football")
    AMERICAN_FOOTBALL("american_football"),
    @SerializedName("fieldhockey")
    FIELD_HOCKEY("fieldhockey"),
    @SerializedName("rollerhockey")
    ROLLER_HOCKEY("rollerhockey"),
    @SerializedName("futsal")
    FUTSAL("futsal"),
    @SerializedName("wrestling")
    WRESTLING("wrestling"),
    @SerializedName("lacrosse")
    LACROSSE("lacrosse"),
    @SerializedName("gymnastics")
    GYMNASTIC("gymnastics"),
    @SerializedName("baseball")
    BASEBALL("baseball"),
    @SerializedName("snooker")
    SNOOKER("snooker"),
    @SerializedName("unsupported")
    UNSUPPORTED("unsupported");

    companion object {
        private val TAG: String = SportType::class.java.simpleName
        /**
         * Matches on the constant name ignoring case, not on value, so "Soccer" or
         * "american_football" give SOCCER and AMERICAN_FOOTBALL.
         */
        fun fromString(text: String?): SportType {
            for (type in values()) {
                // Null text never matches, because the safe call yields null and null == true is
                // false; it is logged and UNSUPPORTED is returned.
                if (text?.equals(type.name, ignoreCase = true) == true) {
                    return type
                }
            }
            Log.e(TAG, " Undefined sport type; SportType = $text")
            return UNSUPPORTED
        }
    }

    /**
     * Returns the constant name, such as AMERICAN_FOOTBALL, rather than value, so
     * fromString(toString()) gives back the same constant.
     */
    override fun toString(): String {
        return name
    }
}
