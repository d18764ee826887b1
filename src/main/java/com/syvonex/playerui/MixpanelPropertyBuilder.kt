/*
 * Builds a JSONObject of properties through chained calls that each return the builder. The
 * constructor starts from a copy of an optional input object or from an empty one. Failures and
 * null values never throw: each is written to Logcat and passed to ErrorLogger.logNonFatal, and
 * the offending key is skipped.
 */
package com.syvonex.playerui

import android.util.Log

import org.json.JSONException
import org.json.JSONObject

class MixpanelPropertyBuilder(private val tracker: ErrorLogger, input: JSONObject?) {
    /**
     * Exposed as a plain Java field; putAll may swap in a new object, so read it from the builder
     * after the last call instead of keeping an earlier reference.
     */
    @JvmField
    var properties: JSONObject

    constructor(tracker: ErrorLogger) : this(tracker, null)

    init {
        if (input != null) {
            try {
                // Reparsing the string form gives a separate object, so later puts leave input
                // unchanged.
                properties = JSONObject(input.toString())
            } catch (e: JSONException) {
                Log.e("MPPropertyBuilder", "Can't create mixpanel property. Create new empty one.")
                properties = JSONObject()
                e.printStackTrace()
                tracker.logNonFatal("MPPropertyBuilder", "Can't create mixpanel property. Create new empty one.", e)
            }
        } else {
            properties = JSONObject()
        }
    }

    /**
     * A null value adds no key and is reported as a non-fatal error; the same holds for addNumber.
     */
    fun addString(key: String, value: String?): MixpanelPropertyBuilder = putString(key, value)

    fun addNumber(key: String, number: Number?): MixpanelPropertyBuilder = putNumber(key, number)

    private fun putString(key: String, value: String?): MixpanelPropertyBuilder {
        if (value != null) {
            try {
                this.properties.put(key, value)
            } catch (e: JSONException) {
                val logMessage = "Cant create property for Mixpanel. JSON-key = " + key + " JSON-data = " + value
                Log.e("MPPropertyBuilder", logMessage)
                e.printStackTrace()
                tracker.logNonFatal("MPPropertyBuilder", logMessage, IllegalStateException(logMessage, e))
            }
        } else {
            Log.e("MPPropertyBuilder", "Property is null for " + key)
            tracker.logNonFatal("MPPropertyBuilder", "Property is null for " + key, IllegalStateException("Input property for mixpanel are NULL property = " + key))
        }
        return this
    }

    private fun putNumber(key: String, number: Number?): MixpanelPropertyBuilder {
        if (number != null) {
            try {
                // Numbers are stored in string form, so addNumber("count", 3) yields "count":"3"
                // rather than a JSON number.
                this.properties.put(key, number.toString())
            } catch (e: JSONException) {
                val logMessage = "Cant create property for Mixpanel. JSON-key = " + key + " JSON-data = " + number
                Log.e("MPPropertyBuilder", logMessage)
                e.printStackTrace()
                tracker.logNonFatal("MPPropertyBuilder", logMessage, IllegalStateException(logMessage, e))
            }
        } else {
            Log.e("MPPropertyBuilder", "Property is null for " + key)
            tracker.logNonFatal("MPPropertyBuilder", "Property is null for " + key, IllegalStateException("Input property for mixpanel are NULL property = " + key))
        }
        return this
    }

    /**
     * Unlike putNumber, the value is stored as a JSON boolean.
     */
    fun putBoolean(key: String, value: Boolean): MixpanelPropertyBuilder {
        try {
            this.properties.put(key, value)
        } catch (e: JSONException) {
            val logMessage = "Cant create property for Mixpanel. JSON-key = " + key + " JSON-data = " + value
            Log.e("MPPropertyBuilder", logMessage)
            e.printStackTrace()
            tracker.logNonFatal("MPPropertyBuilder", logMessage, IllegalStateException(logMessage, e))
        }
        return this
    }

    /**
     * A null map does nothing; keys already present are overwritten with the map's values.
     */
    fun putAll(map: Map<String, String>?): MixpanelPropertyBuilder {
        if (map != null) {
            for (key in map.keys) {
                try {
                    this.properties.put(key, map[key])
                } catch (e: JSONException) {
                    // A failed put replaces properties with an empty object, dropping every entry
                    // added earlier, and the loop carries on with the remaining keys.
                    properties = JSONObject()
                    e.printStackTrace()
                    tracker.logNonFatal("MPPropertyBuilder", "Cant create properties for Mixpanel.", e)
                }
            }
        }
        return this
    }

    companion object
}

/**
 * Top-level forms of the builder methods, returning the same builder for chaining.
 */
internal fun addString(builder: MixpanelPropertyBuilder, key: String, value: String?) = builder.addString(key, value)

internal fun addNumber(builder: MixpanelPropertyBuilder, key: String, number: Number?) = builder.addNumber(key, number)
