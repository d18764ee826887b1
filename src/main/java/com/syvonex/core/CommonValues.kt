/*
 * Shared string constants: a comma separator and an empty string.
 */
package com.syvonex.core

object CommonValues {
   const val SEPARATOR = ","
   const val EMPTY_STRING =""
}
