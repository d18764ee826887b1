/*
 * Draws the image drawable as an alpha-only shape filled with a gradient that spins continuously.
 * onLayout builds the mask and gradient bitmaps at the measured size, along with the paint and
 * shader. It rebuilds them only on the first layout or when the layout changed. A ValueAnimator
 * writes a rotation into the shared matrix, and onDraw installs that matrix on the shader before
 * drawing the mask. Animation runs while the view is shown and visible, and stops when it is
 * hidden or detached.
 */
package com.syvonex.playerui.customview

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Shader
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.animation.LinearInterpolator

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat

import com.syvonex.playerui.R

internal class CustomProgressBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0):
    AppCompatImageView(context, attrs, defStyleAttr) {

    /**
     * Null until the first layout, so onDraw draws nothing before then; ALPHA_8 keeps only
     * coverage, while the color comes from the paint's shader.
     */
    private var maskBitmap: Bitmap? = null
    private var gradientBitmap: Bitmap? = null
    private var shader: BitmapShader? = null
    /**
     * Shared state: the animator listener writes the rotation and onDraw reads it.
     */
    private var matrix: Matrix? = null
    private var paint: Paint? = null
    private var animator: ValueAnimator? = null

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // The bitmaps match the measured size, so a changed layout needs new ones.
        if (maskBitmap == null || changed) {
            val width = measuredWidth
            val height = measuredHeight
            paint = Paint()
            matrix = Matrix()
            // An image drawable must be set before layout, since the mask is rendered from it.
            val mask = drawable
            maskBitmap = mask.drawToBitmap(Bitmap.Config.ALPHA_8)
            val gradient = ContextCompat.getDrawable(context, PROGRESS_DRAWABLE) as GradientDrawable
            gradient.setSize(width, height)
            gradient.setBounds(0, 0, width, height)
            gradientBitmap = gradient.drawToBitmap(Bitmap.Config.ARGB_8888)
            // The image drawable acts as an alpha mask painted with the gradient shader
            shader = BitmapShader(gradientBitmap!!, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
            paint!!.setShader(shader)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stopAnimation()
    }

    override fun onDraw(canvas: Canvas) {
        if (shader != null) {
            // The local matrix is set on every draw, so the latest angle written by the animator
            // takes effect.
            shader!!.setLocalMatrix(matrix)
        }
        if (maskBitmap != null) {
            canvas.drawBitmap(maskBitmap!!, 0f, 0f, paint)
        }
    }

    public override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        // isShown also checks ancestors, so both conditions must hold to animate.
        val canAnimate = isShown && visibility == VISIBLE
        updateAnimation(canAnimate)
    }

    override fun onVisibilityAggregated(isVisible: Boolean) {
        super.onVisibilityAggregated(isVisible)
        updateAnimation(isVisible)
    }

    private fun updateAnimation(canAnimate: Boolean) {
        if (canAnimate) {
            // An animator that is already running is left alone, so repeated visible calls don't
            // reset the angle.
            if (animator == null || animator!!.isRunning == false) {
                startAnimation()
            }
        } else {
            if (animator != null && animator!!.isRunning) {
                stopAnimation()
            }
        }
    }

    private fun stopAnimation() {
        if (animator != null) {
            animator!!.cancel()
        }
        if (animator != null) {
            animator!!.removeAllUpdateListeners()
        }
    }

    private fun startAnimation() {
        // The old animator is cancelled first, so only one listener ever writes the matrix.
        stopAnimation()
        val anim = ValueAnimator()
        anim.repeatMode = ValueAnimator.RESTART
        // The value grows linearly over each second; at 250 ms it is 90, a quarter turn.
        anim.setFloatValues(0f, 360f)
        anim.duration = 1000

        // Rotates the gradient around the view center
        anim.addUpdateListener { animation -> matrix?.reset()
            matrix?.setRotate(animation.animatedValue
 as Float, measuredWidth / 2f, measuredHeight / 2f)
            invalidate()
        }
        anim.repeatCount = ValueAnimator.INFINITE
        anim.interpolator = LinearInterpolator()
        anim.start()
        animator = anim
    }

    /**
     * The bitmap uses the view's measured size rather than the drawable's intrinsic size, so the
     * drawable is stretched to fill it.
     */
    private fun Drawable.drawToBitmap(config: Bitmap.Config): Bitmap {
        val bitmap = Bitmap.createBitmap(measuredWidth, measuredHeight, config)
        val canvas = Canvas(bitmap)
        this.setBounds(0, 0, canvas.width, canvas.height)
        this.draw(canvas)
        return bitmap
    }

    companion object {
        private val PROGRESS_DRAWABLE = R.drawable.syvonex_player_progress_circular_gradient
    }
}
