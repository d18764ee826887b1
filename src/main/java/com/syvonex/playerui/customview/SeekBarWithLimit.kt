/*
 * Keeps the user from dragging the seek bar past `limit`. Each down, move or up is turned into a
 * progress value the same way the framework maps a touch position. RTL mirroring is taken from a
 * private framework flag read by reflection at construction. When that value exceeds a positive
 * limit, the progress is set to the limit and the event is consumed, so the default handler never
 * moves the thumb further. Touches at or below the limit, and every touch when limit is zero or
 * less, reach AppCompatSeekBar unchanged.
 */
package com.syvonex.playerui.customview

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.widget.AbsSeekBar
import android.widget.ProgressBar

import androidx.appcompat.widget.AppCompatSeekBar

import java.lang.reflect.InvocationTargetException

class SeekBarWithLimit : AppCompatSeekBar {
    /**
     * Stays false if reflection fails, and then RTL touches map left to right.
     */
    private var mirrorForRtl = false

    /**
     * Uses the same units as max; zero or below turns clamping off.
     */
    var limit = 0

    constructor(context: Context) : super(context) {
        initializeMirrorFlag()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initializeMirrorFlag()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initializeMirrorFlag()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_MOVE -> {
                if(trackTouchEvent(event)){
                    // A release past the limit still ends the drag, handed on as a cancel so the
                    // thumb stays at the limit.
                    if (event.action == MotionEvent.ACTION_UP) {
                        // The copy is obtained from the MotionEvent pool and must be recycled once
                        // super has handled it.
                        val cancel = MotionEvent.obtain(event).apply { action = MotionEvent.ACTION_CANCEL }
                        super.onTouchEvent(cancel)
                        cancel.recycle()
                    }
                    // Consuming the event keeps the default handler from moving progress past the
                    // limit.
                    return true
                }
            }
            // A cancel and any other action go to the default handling, which ends a drag.
            else -> {}
        }
        return super.onTouchEvent(event)
    }

    // Reads ProgressBar's hidden RTL mirroring flag so touches map to progress like the framework does
    private fun initializeMirrorFlag() {
        try {
            @SuppressLint("DiscouragedPrivateApi")
            val mirrorForRtlField = ProgressBar::class.java.getDeclaredField("mMirrorForRtl")
            mirrorForRtlField.isAccessible = true
            this.mirrorForRtl = mirrorForRtlField.getBoolean(this)
        } catch (e: NoSuchFieldException) {
            Log.e(TAG, "No such field. Make sure you didn't use obfuscation or add this class to you excluding rules")
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            Log.e(TAG, "Can't access field. It may cause error for RTL layouts")
            e.printStackTrace()
        }
    }

    // Clamps the progress to the limit when the touch lands beyond it; returns true when the touch is consumed
    private fun trackTouchEvent(event: MotionEvent): Boolean {
        // The track width in pixels, for example width 200 with 10 padding each side gives 180.
        val available = width - paddingLeft - paddingRight
        val x = event.x.toInt()
        var scale: Float
        if (layoutDirection == LAYOUT_DIRECTION_RTL && mirrorForRtl) {
            if (x > width - paddingRight) {
                scale = 0.0f
            } else if (x < paddingLeft) {
                scale = 1.0f
            } else {
                // Mirrored mapping: x 40 with paddingLeft 10 gives (180 - 40 + 10) / 180, about
                // 0.83.
                scale = (available - x + paddingLeft).toFloat() / available.toFloat()
            }
        } else {
            if (x < paddingLeft) {
                scale = 0.0f
            } else if (x > width - paddingRight) {
                scale = 1.0f
            } else {
                // For example, x 100 gives 90 / 180 = 0.5, which with max 1000 is progress 500.
                scale = (x - paddingLeft).toFloat() / available.toFloat()
            }
        }
        val progress = scale * max
        // With limit 400, a progress of 500 is clamped to 400; a progress of 400 is not.
        if (limit > 0 && progress > limit) {
            try {

                // Looks up the public two-argument setProgress through AbsSeekBar; getMethod also
                // finds it when it is inherited.
                val setProgressMethod =
                    AbsSeekBar::class.java.getMethod("setProgress", Int::class.javaPrimitiveType, Boolean::class.javaPrimitiveType)
                setProgressMethod.invoke(this, limit, true)
                return true
            } catch (e: NoSuchMethodException) {
            } catch (e: IllegalAccessException) {
                e.printStackTrace()
                return false
            } catch (e: InvocationTargetException) {
                e.printStackTrace()
                return false
            }
            try {
                val setProgressMethod =
                    ProgressBar::class.java.getMethod("setProgress", Int::class.javaPrimitiveType, Boolean::class.javaPrimitiveType)
                setProgressMethod.invoke(this, limit, true)
            } catch (e: NoSuchMethodException) {
                // Without a two-argument setProgress, the plain setter is used and the touch is
                // still consumed.
                setProgress(limit)
                return true
            } catch (e: IllegalAccessException) {
                e.printStackTrace()
            } catch (e: InvocationTargetException) {
                e.printStackTrace()
            }
        }
        return false;
    }

    companion object {
        private val TAG = SeekBarWithLimit::class.java.simpleName
    }
}
