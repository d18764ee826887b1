/*
 * Shows a number-entry dialog and hands the parsed Int to listener. onViewCreated installs the
 * activity's toolbar as the support action bar, then wires three views: the tag button parses the
 * field and, on success, calls listener and dismisses; a text watcher keeps that button enabled
 * only while the field has text; the back button just dismisses. listener is nulled in
 * onDestroyView, so it must be set again whenever the view is recreated.
 */
package com.syvonex.playerui

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.DialogFragment

import com.google.android.material.button.MaterialButton

class EnterPlayerNumberDialog : DialogFragment() {
    /**
     * Set by the caller before the dialog is shown; when null, a valid entry still dismisses the
     * dialog but reports nothing.
     */
    var listener: OnNumberEnteredListener? = null

    interface OnNumberEnteredListener {
        fun onNumberEntered(number: Int)
    }

    companion object {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.syvonex_player_fragment_enter_player_number, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The nullable cast tolerates a detached fragment but throws ClassCastException if the
        // host is not an AppCompatActivity.
        val activity = getActivity() as AppCompatActivity?
        if (activity != null) {
            val toolbar = activity.findViewById<View>(R.id.toolbar) as Toolbar
            activity.setSupportActionBar(toolbar)
        }
        requireView().findViewById<MaterialButton>(R.id.tag_player_button)!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val field = requireView().findViewById<EditText>(R.id.field_enter_player_number)!!
                val identifier = field.text?.toString()?.toIntOrNull()
                // Empty input, or a number too long for an Int, is ignored and the dialog stays open.
                if (identifier != null) {
                    listener?.onNumberEntered(identifier)
                    dismiss()
                }
            }
        })
        requireView().findViewById<EditText>(R.id.field_enter_player_number)!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // Runs after each edit; a null or empty sequence disables the tag button, so clearing
            // the field blocks submission. The button's state before the first edit comes from the
            // layout.
            override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {
                val taggingButton = requireView().findViewById<MaterialButton>(R.id.tag_player_button)!!
                var hasText = true
                if (charSequence == null || charSequence.length == 0) {
                    hasText = false
                }
                taggingButton.isEnabled = hasText

            }

            override fun afterTextChanged(editable: Editable?) {
            }
        })
        // Dismissing here never calls listener.
        requireView().findViewById<ImageView>(R.id.back_button)!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                this@EnterPlayerNumberDialog.dismiss()
            }
        })
    }

    /**
     * Builds a plain Dialog with this dialog's own style; throws NullPointerException when the
     * fragment has no activity.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context: Context? = getActivity()
        if (context == null)
            throw NullPointerException()
        return object : Dialog(context, R.style.SyvonexPlayer_EnterPlayerNumberDialog) {
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // After this, no callback reaches the old caller; a recreated view needs listener set
        // again.
        listener = null
    }

}
