/*
 * A FrameLayout that inflates the player controls layout, finds its known views by id and keeps
 * them both in typed fields and in a ControlId-to-View map. Clicks on those views go to the
 * InteractionListener as ControlId values. Mode-switch toggles reach the same listener through a
 * SwitchToggleListener. animateControls fades the top and bottom control groups together, records
 * SHOWING/HIDING and then SHOWN/HIDDEN in the shared PlayerState, and arms or clears a delayed
 * auto-hide while playback runs. setPlayerState, setInteractionListener and
 * setPlayerControlsViewModel must be called before touches, clicks or animations, because those
 * paths read lateinit or non-null-asserted fields.
 */
package com.syvonex.playerui.ui.player

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.syvonex.playerui.ActionListener
import com.syvonex.playerui.PlayerControlsBinding
import com.syvonex.playerui.PlayerControlsPresenter
import com.syvonex.playerui.PlayerState
import com.syvonex.playerui.ProcessState
import com.syvonex.playerui.R
import com.syvonex.playerui.customview.SyvonexPlayerSwitch
import com.syvonex.playerui.customview.SeekBarWithTags

class PlayerControls @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        FrameLayout(context, attrs, defStyleAttr) {
    /**
     * Because inflate is given this as its root and attaches to it, the returned root is this
     * FrameLayout itself, so view and this refer to the same object.
     */
    var view: View

    /**
     * Read by the visibility, auto-hide and restore paths and written by animateControls;
     * accessing it before setPlayerState throws UninitializedPropertyAccessException.
     */
    private lateinit var playerState: PlayerState
    private var playerControlsViewModel: PlayerControlsPresenter? = null

    private lateinit var interactionListener: InteractionListener

    /**
     * Holds the current fade so a new fade or a detach can cancel it; only the controls and
     * bottomControls fades are tracked here, not the logo fade.
     */
    private var controlsAnimator: AnimatorSet? = null

    /**
     * Created in initialize and again on every attach; its onAction is called each time before it
     * is replaced or dropped.
     */
    private var binder: ActionListener? = null
    private var controlsListener: ControlsListener? = null

    /**
     * Runs on this view's message queue after scheduleAutoHide's delay and skips the fade if the
     * view has been detached in the meantime.
     */
    private val autoHideRunnable = Runnable { if (isAttachedToWindow) animateControls(INVISIBLE, true) }

    //views
    internal lateinit var eventLogo: ImageView
    lateinit var applicationLogo: ImageView

    lateinit var logoLayout : FrameLayout
    lateinit var saveAndShareProgress : LinearLayout



    lateinit var menuCutClip: ImageView
    lateinit var menuCutSection: ImageView
    lateinit var modeSwitcher: SyvonexPlayerSwitch
    lateinit var menuIcon: ImageView
    lateinit var live: TextView
    lateinit var name: TextView
    lateinit var cutClipLabel: TextView
    lateinit var cutSectionLabel: TextView
    lateinit var moveBackward30: ImageView
    lateinit var moveBackward: ImageView
    lateinit var moveForward30: ImageView
    lateinit var playPause: ImageView
    lateinit var moveForward: ImageView
    lateinit var addTag: ViewGroup
    lateinit var addTagImage: ImageView
    lateinit var addTagNotification: ImageView
    lateinit var minMax: ImageView
    lateinit var timeLabelProgress: TextView
    lateinit var timeLabelDuration: TextView
    lateinit var controls: ConstraintLayout
    lateinit var seekBarWithTags: SeekBarWithTags
    lateinit var backButton: ImageView
    /**
     * Filled only by bindChildViews and emptied on detach, so while detached findControlView
     * returns null and the visibility and enabled setters do nothing.
     */
    private val viewsByControl: MutableMap<ControlId, View> = HashMap()

    internal lateinit var bottomControls: ConstraintLayout


    init {
        view = LayoutInflater.from(context).inflate(R.layout.syvonex_player_layout_controls, this)
        // Runs after inflation because the recursive bind needs the inflated child tree.
        initialize()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Rebinding is needed because onDetachedFromWindow clears viewsByControl; it also
        // reassigns every view field and click listener. The binding made before (in initialize
        // on the first attach) gets its onAction call first, as on detach.
        binder?.onAction()
        bindChildViews(this)
        // Created after the views are rebound, so the new binding is built against the freshly
        // assigned view fields.
        binder = PlayerControlsBinding(this, view)
    }

    override fun onDetachedFromWindow() {
        // Cancelling an AnimatorSet still delivers onAnimationEnd, so processState lands on SHOWN
        // or HIDDEN rather than staying in a SHOWING/HIDING state.
        cancelAutoHide()
        if (controlsAnimator != null) {
            controlsAnimator!!.cancel()
        }
        viewsByControl.clear()
        binder?.onAction()
        binder = null
        super.onDetachedFromWindow()
    }

    /**
     * Does nothing for ids missing from the map. CUT_CLIP and CUT_SECTION also set their text
     * labels, and PLAY_MODES recomputes each switch side from the PlayerState flags whatever
     * visibility is passed. Example: PLAY_MODES with VISIBLE, highlightEnabled and panoEnabled
     * true and hdEnabled false shows LEFT and RIGHT, sets CENTER to GONE, then makes the switch
     * container visible.
     */
    fun setControlVisibility(controlId: ControlId, visibility: Int) {
        val view = findControlView(controlId)
        if (view != null) {
            if (controlId == ControlId.CUT_CLIP) {
                cutClipLabel.visibility = visibility

            }
            if (controlId == ControlId.CUT_SECTION) {
                cutSectionLabel.visibility = visibility

            }
            when (controlId) {
                ControlId.PLAY_MODES -> {
                    modeSwitcher.setButtonVisibility(
                        SyvonexPlayerSwitch.Side.LEFT,
                        if (playerState.highlightEnabled) View.VISIBLE else View.GONE
                    )
                    modeSwitcher.setButtonVisibility(
                        SyvonexPlayerSwitch.Side.CENTER,
                        if (playerState.hdEnabled) View.VISIBLE else View.GONE
                    )
                    modeSwitcher.setButtonVisibility(
                        SyvonexPlayerSwitch.Side.RIGHT,
                        if (playerState.panoEnabled) View.VISIBLE else View.GONE
                    )
                }
                else -> {

                }
            }
            view.visibility = visibility

        }
    }

    /**
     * Silently ignored when the id has no mapped view, for example after detach.
     */
    fun setControlEnabled(controlId: ControlId, enabled: Boolean) {
        val view = findControlView(controlId)
        if (view != null) {
            view.isEnabled = enabled
        }
    }


    /**
     * The animated path fades controls and bottomControls together over 150 ms and marks
     * processState SHOWING or HIDING at once. On end it switches to SHOWN or HIDDEN, applies the
     * visibility, and arms auto-hide only if it is now shown while playing. Example: INVISIBLE
     * with animate true gives HIDING, alpha down to 0, then HIDDEN, INVISIBLE views and a
     * cancelled auto-hide. The instant path sets visibility only, leaving alpha and processState
     * as they were. Both paths require the presenter to be set.
     */
    fun animateControls(visibility: Int, animate: Boolean) {

        if (animate) {
            val target = visibility == VISIBLE
            val animatorControls =
                ObjectAnimator.ofFloat(controls, ALPHA, if (target) 1f else 0f).setDuration(150L)
            val animatorBottomControls = ObjectAnimator.ofFloat(
                bottomControls,
                ALPHA,
                if (target) 1f else 0f
            ).setDuration(150L)
            // The cancelled set's onAnimationEnd still runs with its own target, and the new
            // processState assigned after start then overwrites it.
            if (controlsAnimator != null && controlsAnimator!!.isRunning) {
                controlsAnimator!!.cancel()
            }
            controlsAnimator = AnimatorSet()
            // Two independent play calls with no ordering, so both fades start together.
            controlsAnimator!!.play(animatorControls)
            controlsAnimator!!.play(animatorBottomControls)
            controlsAnimator!!.addListener(object : Animator.AnimatorListener {
                override fun onAnimationEnd(animation: Animator) {
                    playerState.processState= if (target) ProcessState.SHOWN else ProcessState.HIDDEN
                    // Visibility is applied only while attached, but processState and the logo
                    // updates run either way.
                    if (isAttachedToWindow) {
                        controls.visibility = visibility
                        bottomControls.visibility = visibility
                    }
                    // The auto-hide timer exists only while the controls are fully shown during
                    // playback.
                    if (target && playerState.isPlaying) {
                        scheduleAutoHide()
                    } else {
                        cancelAutoHide()
                    }
                    playerControlsViewModel!!.updateApplicationLogo()
                    playerControlsViewModel!!.updateEventLogo()
                }

                // The listener hears the target visibility when the fade begins, about 150 ms
                // before the views actually change visibility.
                override fun onAnimationStart(animation: Animator) {
                    if (controlsListener != null) {
                        controlsListener!!.onControlsVisibilityChanged(visibility)
                    }
                }

                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}
            })
            controlsAnimator!!.start()
            playerState.processState=if (target) ProcessState.SHOWING else ProcessState.HIDING

            // the logo fades out while the controls are shown
            val logoAnimator = ObjectAnimator.ofFloat(
                logoLayout, ALPHA, if (visibility == VISIBLE) 0f else 1f
            ).setDuration(150L)
            // This fade is not stored in controlsAnimator, so a later call or a detach does not
            // cancel it.
            logoAnimator.start()
        } else {
            if (isAttachedToWindow) {
                controls.visibility = visibility
                bottomControls.visibility = visibility
            }
            playerControlsViewModel!!.updateApplicationLogo()
            playerControlsViewModel!!.updateEventLogo()

        }
    }

    fun show() = animateControls(VISIBLE, true)

    fun hide() = animateControls(INVISIBLE, true)

    /**
     * Brings the controls back once a tag has been picked from the tag menu.
     */
    fun exitTaggingMode() = show()

    /**
     * Keeps the timer consistent with the playing flag: restarts the 4100 ms delay when playing,
     * otherwise removes any pending hide.
     */
    fun refreshAutoHide() {
        if (playerState.isPlaying) scheduleAutoHide() else cancelAutoHide()
    }

    fun cancelAutoHide() {
        // While skipLoading is set, both timer methods are no-ops, so a hide posted earlier
        // remains pending.
        if (playerState.skipLoading) return
        removeCallbacks(autoHideRunnable)
    }

    fun scheduleAutoHide() {
        if (playerState.skipLoading) return
        // Removing first keeps at most one pending hide, so each call restarts the full delay
        // instead of stacking callbacks.
        removeCallbacks(autoHideRunnable)
        postDelayed(autoHideRunnable, AUTO_HIDE_MS)
    }

    fun findControlView(controlId: ControlId?): View? {
        return viewsByControl[controlId]
    }

    /**
     * Only watches gestures to pause the timer. It returns whatever super decides, so touches
     * still reach the child buttons. Example: a single-finger tap during playback cancels the hide
     * on DOWN and reschedules it on UP, so the controls hide 4.1 s after the finger lifts.
     * Multi-finger events are ignored.
     */
    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        val intercepted = super.onInterceptTouchEvent(event)
        if (event.pointerCount > 1) return intercepted
        if (event.action == MotionEvent.ACTION_DOWN) {
            cancelAutoHide()
        } else if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
            if (playerState.isPlaying) {
                scheduleAutoHide()
            }
        }
        return intercepted
    }

    fun setInteractionListener(interactionListener: InteractionListener) {
        this.interactionListener = interactionListener
    }

    fun setPlayerControlsListener(controlsListener: ControlsListener?) {
        this.controlsListener = controlsListener
    }

    fun setPlayerControlsViewModel(playerControlsViewModel: PlayerControlsPresenter?) {
        this.playerControlsViewModel = playerControlsViewModel
    }

    /**
     * Only the three text controls accept text; any other id throws IllegalStateException.
     */
    fun setText(controlId: ControlId, text: String?) {
        when (controlId) {
            ControlId.EVENT_NAME -> name.text = text
            ControlId.DURATION -> timeLabelDuration.text = text
            ControlId.PROGRESS -> timeLabelProgress.text = text
            else -> throw IllegalStateException("This ViewType doesn't support text changes")
        }
    }

    /**
     * Toggles: fully shown controls fade out. In any other state, including SHOWING or HIDING,
     * they fade in only when controlsVisible is true. Example: HIDDEN with controlsVisible true
     * fades them in.
     */
    fun restoreControls() {
        if (playerState.skipLoading) return
        if (playerState.processState==ProcessState.SHOWN) {
            animateControls(INVISIBLE, true)
        } else {
            if (playerState.controlsVisible) animateControls(VISIBLE, true)
        }
    }

    /**
     * Recursive walk. A matched id sets its field and map entry. add_tag, switch_modes and
     * controls are descended into explicitly, and any unmatched ViewGroup is searched too.
     * Children of other matched views are not visited. If an id appears twice, the later view wins
     * both the field and the map entry. The switch's left, center and right buttons get map
     * entries but no click listener; their taps arrive through the toggle listener set in
     * initialize.
     */
    private fun bindChildViews(group: ViewGroup) {
        val count = group.childCount
        for (i in 0 until count) {
            var controlId: ControlId? = null
            val view = group.getChildAt(i)
            var needsClickListener = false
            when (view.id) {
                R.id.menu_cut_clip -> {
                    controlId = ControlId.CUT_CLIP
                    menuCutClip = view as ImageView
                    needsClickListener = true
                }
                R.id.menu_cut_section -> {
                    controlId = ControlId.CUT_SECTION
                    menuCutSection = view as ImageView
                    needsClickListener = true
                }
                R.id.menu_icon -> {
                    controlId = ControlId.MENU
                    menuIcon = view as ImageView
                    needsClickListener = true
                }
                R.id.move_backward_30 -> {
                    controlId = ControlId.BACKWARD_30
                    moveBackward30 = view as ImageView
                    needsClickListener = true
                }
                R.id.move_backward -> {
                    controlId = ControlId.BACKWARD_5
                    moveBackward = view as ImageView
                    needsClickListener = true
                }
                R.id.move_forward_30 -> {
                    controlId = ControlId.FORWARD_30
                    moveForward30 = view as ImageView
                    needsClickListener = true
                }
                R.id.play_pause -> {
                    controlId = ControlId.PLAY_PAUSE
                    playPause = view as ImageView
                    needsClickListener = true
                }
                R.id.move_forward -> {
                    controlId = ControlId.FORWARD_5
                    moveForward = view as ImageView
                    needsClickListener = true
                }
                R.id.add_tag -> {
                    controlId = ControlId.ADD_TAG
                    addTag = view as ViewGroup
                    bindChildViews(addTag)
                    needsClickListener = true
                }
                R.id.min_max -> {
                    controlId = ControlId.MIN_MAX
                    minMax = view as ImageView
                    needsClickListener = true
                }
                R.id.add_tag_image -> {
                    controlId = ControlId.ADD_TAG_IMAGE
                    addTagImage = view as ImageView
                    needsClickListener = true
                }
                R.id.add_tag_notification -> {
                    controlId = ControlId.ADD_TAG_NOTIFICATION
                    addTagNotification = view as ImageView
                    needsClickListener = true
                }
                R.id.live -> {
                    controlId = ControlId.LIVE_INDICATOR
                    live = view as TextView
                }
                R.id.name -> {
                    controlId = ControlId.EVENT_NAME
                    name = view as TextView
                }
                R.id.time_label_duration -> {
                    controlId = ControlId.DURATION
                    timeLabelDuration = view as TextView
                }
                R.id.time_label_progress -> {
                    controlId = ControlId.PROGRESS
                    timeLabelProgress = view as TextView
                }
                R.id.event_logo -> {
                    controlId = ControlId.EVENT_LOGO
                    eventLogo = view as ImageView
                }
                R.id.execution_progress -> {
                    controlId = ControlId.EXECUTION_PROGRESS
                    saveAndShareProgress = view as LinearLayout
                }
                R.id.application_logo -> {
                    controlId = ControlId.APPLICATION_LOGO
                    applicationLogo = view as ImageView
                }
                R.id.switch_modes -> {
                    controlId = ControlId.PLAY_MODES
                    modeSwitcher = view as SyvonexPlayerSwitch
                    bindChildViews(modeSwitcher)
                }
                R.id.leftButton -> controlId = ControlId.HIGHLIGHT
                R.id.rightButton -> {
                    controlId = ControlId.PANO
                }
                R.id.centerButton -> {
                    controlId = ControlId.HD
                }
                R.id.controls -> {
                    controlId = ControlId.CONTROLS
                    controls = view as ConstraintLayout
                    bindChildViews(controls)
                }
                R.id.progress -> {
                    controlId = ControlId.SEEK_BAR_WITH_TAGS
                    seekBarWithTags = view as SeekBarWithTags
                }
                R.id.back_button -> {
                    controlId = ControlId.BACK_BUTTON
                    backButton = view as ImageView
                    needsClickListener = true
                }
                else -> {
                    if (view is ViewGroup) bindChildViews(view)
                }
            }
            if (controlId != null) {
                // The captured var could not be smart-cast inside the lambda, so a non-null val
                // copy is captured instead.
                val resolvedControlId = controlId
                if (needsClickListener) {

                    // Each click reads interactionListener at click time, so a click before
                    // setInteractionListener throws.
                    view.setOnClickListener { interactionListener.onControlClicked(resolvedControlId) }
                }
                viewsByControl[resolvedControlId] = view
            }
        }
    }

    /**
     * The bind must find switch_modes before modeSwitcher is used here, or the lateinit access
     * throws.
     */
    private fun initialize() {
        binder = PlayerControlsBinding(this, view)
        bindChildViews(this)
        modeSwitcher.setSwitchToggleListener(object :
            SyvonexPlayerSwitch.SwitchToggleListener {
            override fun onSwitchToggled(side: SyvonexPlayerSwitch.Side?) {
                // Maps switch sides to the same ControlId values the switch buttons carry in the
                // map; a null side is ignored.
                when (side) {
                    SyvonexPlayerSwitch.Side.CENTER -> interactionListener.onControlClicked(
                        ControlId.HD
                    )
                    SyvonexPlayerSwitch.Side.RIGHT -> interactionListener.onControlClicked(
                        ControlId.PANO
                    )
                    SyvonexPlayerSwitch.Side.LEFT -> interactionListener.onControlClicked(
                        ControlId.HIGHLIGHT
                    )
                    else -> {
                    }
                }
            }
        })
    }

    fun setPlayerState(playerState: PlayerState) {
        this.playerState = playerState
    }

    /**
     * Keys of viewsByControl and the values passed to InteractionListener; a constant with no
     * matching view in the layout simply has no map entry.
     */
    enum class ControlId {
        CUT_CLIP, CUT_SECTION, PLAY_PAUSE, FORWARD_5, FORWARD_30, BACKWARD_5, BACKWARD_30,

        MENU, ADD_TAG,
        MIN_MAX, PLAY_MODES, HD, PANO, HIGHLIGHT, LIVE_INDICATOR,

        EVENT_NAME, PROGRESS, DURATION, EVENT_LOGO, APPLICATION_LOGO,

        ADD_TAG_NOTIFICATION, EXECUTION_PROGRESS,
        CONTROLS, ADD_TAG_IMAGE, SEEK_BAR_WITH_TAGS, BACK_BUTTON
    }

    /**
     * Receives every mapped click and every mode-switch toggle as a ControlId.
     */
    interface InteractionListener {
        fun onControlClicked(controlId: ControlId)
    }

    /**
     * Called at the start of each animated fade with the target visibility.
     */
    interface ControlsListener {
        fun onControlsVisibilityChanged(visibility: Int)
    }

    companion object {
        /**
         * Delay in milliseconds between the last schedule call and the automatic fade-out.
         */
        private const val AUTO_HIDE_MS = 4100L

        /**
         * Static entry point for Java callers that delegates to the instance method, with the same
         * null-view no-op behaviour.
         */
        @JvmStatic
        fun setControlVisibility(playerControls: PlayerControls, controlId: ControlId, visibility: Int) =
            playerControls.setControlVisibility(controlId, visibility)
    }
}
