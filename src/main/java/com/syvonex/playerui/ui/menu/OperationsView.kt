/*
 * A FrameLayout that inflates a menu layout holding a RecyclerView list and an exit button, and
 * can animate its own showing and hiding. Assigning interactionListener takes the enter/exit
 * animation pair and the adapter from the listener, then reports back whether that adapter has
 * items. The adapter is attached to the list only when the view is made visible. Attaching to and
 * detaching from the window re-find or drop the references to the list and the exit button.
 * Pressing exit sets visibility to GONE, which goes through the animated setVisibility override.
 */
package com.syvonex.playerui.ui.menu

import android.content.Context
import android.util.AttributeSet
import android.util.Pair
import android.view.View
import android.view.animation.Animation
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.syvonex.playerui.R

class OperationsView : FrameLayout{

    private var recyclerView: RecyclerView? = null
    private var exitButton: View? = null

    private var adapter: RecyclerView.Adapter<*>? = null

    private var animations: Pair<out Animation, out Animation>? = null
    var interactionListener: InteractionListener? = null
        set(value) {
            field = value
            animations = field?.provideAnimations()
            adapter = interactionListener?.provideAdapter()
            // An adapter with 0 items reports false, and any positive count reports true.
            interactionListener?.setHasItems(adapter!!.itemCount > 0)
        }

    constructor(context: Context) : super(context) {
        initViews()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initViews()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initViews()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        initViews()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Takes back the list and the exit button's handler that a detach dropped.
        recyclerView = findViewById(R.id.controls_list)
        exitButton = findViewById<View>(R.id.exit)
        exitButton!!.setOnClickListener { visibility = View.GONE }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        recyclerView = null
        // Replace the listener so the detached button no longer references this view
        exitButton?.setOnClickListener { }
        exitButton = null
    }

    override fun setVisibility(visibility: Int) {
        // Until a listener provides animations, visibility changes apply immediately.
        if (animations == null){
            super.setVisibility(visibility)
            return
        }
        // With animations set, hiding plays the exit animation and showing plays the enter animation
        when(visibility){
            View.GONE, View.INVISIBLE -> {
                animations?.second!!.apply {
                    // An animation with no duration set is given 350 ms.
                    if (duration == 0L){
                        setDuration(350L)
                    }
                    startAnimation(this)
                    // The view stays shown while the exit animation starts, and
                    // setGoneAfterAnimation is posted for the next animation frame.
                    postOnAnimation( ::setGoneAfterAnimation)
                }

            }
            View.VISIBLE ->{
                animations?.first!!.apply {
                    if (duration == 0L){
                        setDuration(350L)
                    }
                    // The view is made visible and the adapter attached before the enter animation
                    // starts, so the list content is present while it animates in.
                    super.setVisibility(View.VISIBLE)
                    recyclerView!!.adapter = adapter
                    startAnimation(this)
                    postOnAnimation { }
                }
            }

        }
    }

    /**
     * This calls the superclass directly because assigning visibility here would re-enter the
     * animated override.
     */
    private fun setGoneAfterAnimation(){
        super.setVisibility(GONE)
    }

    /**
     * Every constructor runs this, so the list and exit button exist before any attach to the
     * window.
     */
    private fun initViews(){
        inflate(context, R.layout.syvonex_player_operations_view, this).apply {
            recyclerView = findViewById<RecyclerView>(R.id.controls_list)
            exitButton = findViewById<View>(R.id.exit)
            exitButton!!.setOnClickListener{
                this@OperationsView.visibility = View.GONE
            }
        }
    }

    /**
     * Must return the animations as (enter, exit), matching the first and second uses in
     * setVisibility.
     */
    interface InteractionListener{
        fun provideAnimations() : Pair<out Animation, out Animation>
        fun setHasItems(hasItems: Boolean)
        fun provideAdapter() : RecyclerView.Adapter<*>
    }

    companion object
}
