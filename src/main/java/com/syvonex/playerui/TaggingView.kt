/*
 * Shows tagging sections and titles, and asks for text input through result and cancel callbacks.
 */
package com.syvonex.playerui

import com.syvonex.tagging.model.Section

interface TaggingView {
    fun showSection(section: Section)
    fun showTitle(title: String)
    fun showInputDialog(onResult: (String) -> Unit, onCancel: () -> Unit)
}
