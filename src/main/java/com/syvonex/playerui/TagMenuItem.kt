/*
 * Pairs a TagMenuType with an optional label; the single-argument constructor leaves label null.
 */
package com.syvonex.playerui

class TagMenuItem {

    internal val type: TagMenuType
    internal val label: String?

    constructor(type: TagMenuType) {
        this.type = type
        this.label = null
    }

    constructor(type: TagMenuType, label: String) {
        this.type = type
        this.label = label
    }

    companion object
}
