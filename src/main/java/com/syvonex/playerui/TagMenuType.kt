/*
 * Defines the five type constants that TagMenuItem carries.
 */
package com.syvonex.playerui

enum class TagMenuType {
    SHOW_TAGS,
    USE_MOTIONS,
    ADD_TAG,
    GROUP_LABEL,
    VIDEO_QUALITY
}
