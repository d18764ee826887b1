/*
 * Contract for showing toasts tied to an Activity. The constants select the default or warning
 * style passed as toastUiType. The show and make methods are marked for the UI thread.
 */
package com.syvonex.playerui

import android.app.Activity
import android.widget.Toast
import androidx.annotation.UiThread

abstract class ToastPresenter {

    companion object {
        const val TOAST_DEFAULT = 0
        const val TOAST_WARNING = 1
    }


    abstract fun attachActivity(activity: Activity)

    abstract fun cancelToast()

    @UiThread
    abstract fun showMessageToast(message: String, toastUiType: Int, duration: Int)

    @UiThread
    abstract fun showResourceToast(resId: Int, toastUiType: Int, duration: Int)

    @UiThread
    abstract fun makeToast(resId: Int): Toast?

}
