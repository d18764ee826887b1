/*
 * Each multiplier is the power of 1024 for that unit, so MEGABYTES gives 1024^2.
 */
package com.syvonex.playerui

internal enum class StorageUnit(val multiplier: Int) {
    BYTES(0),
    KILOBYTES(1),
    MEGABYTES(2),
    GIGABYTES(3),
    TERABYTES(4);

}
