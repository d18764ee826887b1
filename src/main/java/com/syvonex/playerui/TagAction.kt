/*
 * Pairs a tag with an action type that stays null until assigned.
 */
package com.syvonex.playerui

import com.syvonex.playerui.presentation.tagging.ActionType
import com.syvonex.tagging.model.Tag

class TagAction(val tag: Tag) {
    var actionType: ActionType? = null
}
