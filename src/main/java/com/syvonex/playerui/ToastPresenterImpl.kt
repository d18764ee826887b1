/*
 * Shows styled toasts for an Activity that is held only through a weak reference. If the activity
 * is gone, each call logs instead of showing anything. The resource variant resolves its string
 * and reuses the message path. showMessageToast runs directly or posts to the main looper, then
 * showToast cancels the last toast, builds a new one from the custom layout and keeps it.
 * makeToast builds the same way but returns the toast without showing or storing it.
 */
package com.syvonex.playerui

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import android.widget.Toast
import java.lang.ref.WeakReference

class ToastPresenterImpl(activity: Activity) : ToastPresenter() {
    /**
     * Set in init and replaced by attachActivity; the weak reference does not keep the activity
     * alive.
     */
    private var activityRef: WeakReference<Activity>
    /**
     * The last toast shown through showToast; it is cancelled before the next one and by
     * cancelToast.
     */
    private var toast: Toast? = null

    override fun attachActivity(activity: Activity) {
        activityRef = WeakReference(activity)
    }

    override fun cancelToast() {
        toast?.cancel()
    }

    override fun showResourceToast(resId: Int, toastUiType: Int, duration: Int) {
        val activity: Activity? = activityRef.get()
        if (activity != null) {
            val message: String = activity.getString(resId)
            showMessageToast(message, toastUiType, duration)
        } else {
            Log.e("TAG", " Can't display toast message; Activity == null")
        }
    }

    override fun showMessageToast(message: String, toastUiType: Int, duration: Int) {
        val activity: Activity? = activityRef.get()
        if (activity != null) {
            // Thread id 1 is taken as the main thread; any other thread posts the work to the main
            // looper.
            if (Thread.currentThread().id == 1L) {
                // running on main UI thread
                showToast(activity, toastUiType, 0.18f, message, duration)
            } else {
                Handler(Looper.getMainLooper()).post {
                    showToast(activity, toastUiType, 0.18f, message, duration)
                }
            }
        } else {
            Log.e("TAG", " Can't display toast; Activity == null; message = $message")
        }
    }


    override fun makeToast(resId: Int): Toast? {
        val activity = activityRef.get()
        if (activity != null) {
            val message = activity.getString(resId)
            // Always uses the warning style and a long duration. The toast is returned unshown.
            return buildToast(activity, TOAST_WARNING, message, Toast.LENGTH_LONG, 0.18f)
        } else {
            Log.e("TAG", " Can't display toast message; Activity == null")
            return null
        }
    }

    private fun buildToast(activity: Activity, toastUiType: Int, message: String, duration: Int, verticalMargin: Float): Toast {
        // customise UI
        val inflater = LayoutInflater.from(activity)


        val backgroundRes: Int
        val layoutRes: Int = R.layout.syvonex_player_custom_toast
        // Inflated without a parent, so the layout's root becomes the toast's custom view.
        val layout: View = inflater.inflate(layoutRes, null)

        // Any type other than the default and warning styles logs and falls back to the default.
        backgroundRes = when (toastUiType) {
            TOAST_DEFAULT -> R.drawable.syvonex_player_toast_background_default
            TOAST_WARNING -> R.drawable.syvonex_player_toast_background_warning

            else -> {
                Log.e(
                    "ToastProviderImpl",
                    " Can't customise Toast UI, using default; Unknown ToastUiType; type = $toastUiType"
                )
                R.drawable.syvonex_player_toast_background_default
            }
        }
        val toastText: TextView =
            layout.findViewById<View>(R.id.text) as TextView
        toastText.setBackgroundResource(backgroundRes)
        toastText.text = message

        val newToast = Toast(activity)
        // Callers here always pass 0.18f as the vertical margin; gravity pins the toast to the top
        // across the full width.
        newToast.setMargin(0F, verticalMargin)
        newToast.setGravity(Gravity.TOP or Gravity.FILL_HORIZONTAL, 0, 0)
        newToast.setDuration(duration)
        newToast.setView(layout)

        return newToast
    }

    private fun showToast(activity: Activity, toastUiType: Int, verticalMargin: Float, message: String, duration: Int) {
        // The previous toast is cancelled before the new one is built, so a new message replaces
        // it rather than waiting behind it.
        toast?.cancel()
        val newToast = buildToast(activity, toastUiType, message, duration, verticalMargin)
        toast = newToast

        newToast.show()
    }

    /**
     * Gives activityRef its first value at construction, before any method can read it.
     */
    init {
        activityRef = WeakReference(activity)
    }

    companion object
}
