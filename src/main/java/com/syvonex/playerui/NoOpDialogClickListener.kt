/*
 * Shared dialog click listener that ignores every button press.
 */
package com.syvonex.playerui

import android.content.DialogInterface

object NoOpDialogClickListener: DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
    }
}
