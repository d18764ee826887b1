/*
 * Clears the error shown on a text input layout as soon as its text becomes non-empty; emptying
 * the field leaves any error in place.
 */
package com.syvonex.playerui

import android.text.Editable
import android.text.TextWatcher
import com.google.android.material.textfield.TextInputLayout

class ClearErrorTextWatcher(private val layout: TextInputLayout?) : TextWatcher {
    override fun afterTextChanged(s: Editable?) {
        if (s != null && s.isNotEmpty()) layout?.error = null
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

}
