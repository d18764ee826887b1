/*
 * Holds two prebuilt Gson instances that share one date pattern and differ only in whether null
 * fields are written when serializing.
 */
package com.syvonex.core.networking

import com.google.gson.Gson
import com.google.gson.GsonBuilder

object CustomGsonConverter {

    private const val TAG = "CustomGsonConverter"
    const val datePattern = "yyy-MM-dd'T'HH:mm:ssZZZZZ"
    private val gsonParserDate: Gson = GsonBuilder().setDateFormat(datePattern).create()

    private val gsonParserDateWithNulls: Gson = GsonBuilder().setDateFormat(datePattern).serializeNulls().create()

    /**
     * Both instances are built once and shared by every caller.
     */
    fun getCustomDataConverter(allowNulls: Boolean): Gson {
        return if (allowNulls)
            gsonParserDateWithNulls
            else gsonParserDate
    }
}
