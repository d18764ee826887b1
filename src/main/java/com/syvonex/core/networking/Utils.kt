/*
 * Builds the Accept-Language value that ServiceGenerator attaches to requests sent with headers:
 * device locales with falling q-values, plus English at q=0.1 when none of them is English.
 */
package com.syvonex.core.networking

import android.os.Build
import android.os.LocaleList
import java.util.Locale

object Utils {

    /**
     * Builds an Accept-Language header value from the device locales, with decreasing quality
     * values and English as a fallback.
     */
    fun createLanguageHeader(): String {
        // Cleared when any listed locale begins with the English code.
        var needToAppendDefaultLocale = true
        val locales = StringBuilder()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val localeList = LocaleList.getDefault()
            for (index in 0 until localeList.size()) {
                val localeString = localeList.get(index).toString()
                // Checks only the first two characters, so en_US counts as English.
                if (localeString.substring(0, Locale.ENGLISH.toString().length)
                                .equals(Locale.ENGLISH.toString(), ignoreCase = true)) {
                    needToAppendDefaultLocale = false
                }
                locales.append(localeString)
                locales.append(";")
                // Drops 0.1 per index: index 0 gives 1.0 and index 3 gives 0.7, and it is held at
                // 0.1 from index 9 on.
                var quality = 1f - index * (1f / 10f)
                if (quality < 0.1f) {
                    quality = 0.1f
                }
                locales.append("q=").append(String.format(Locale.ENGLISH, "%.1f", quality))
                if (index < localeList.size() - 1) {
                    locales.append(", ")
                }
            }
            // For de_DE then fr_FR this gives de_DE;q=1.0, fr_FR;q=0.9, en;q=0.1.
            if (needToAppendDefaultLocale) {
                locales.append(", ")
                locales.append(Locale.ENGLISH.toString())
                locales.append(";")
                locales.append("q=").append(0.1f)
            }
        } else {
            val defaultLocale = Locale.getDefault()
            locales.append(defaultLocale.toString())
            locales.append(";")
            locales.append("q=").append(1.0f)
            // Compares the whole string, so en_US still gets en;q=0.1 appended.
            if (defaultLocale.toString() != Locale.ENGLISH.toString()) {
                locales.append(", ")
                locales.append(Locale.ENGLISH.toString())
                locales.append(";")
                locales.append("q=").append(0.1f)
            }
        }


        return locales.toString()
    }
}
