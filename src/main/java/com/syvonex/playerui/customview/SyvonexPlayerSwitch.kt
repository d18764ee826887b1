/*
 * A three-way segmented switch, laid out as a horizontal row of left, center and right buttons
 * with exactly one marked selected. setSwitches inflates the buttons and must run before
 * updateButtonStates, which finds them by id and requires all three to exist. A click goes through
 * one shared listener, which maps the button id to a Side, refreshes the selection and then
 * notifies the SwitchToggleListener. setSwitchToggleState changes the selection without notifying.
 * The XML constructor reads the texts and text colors and builds the buttons, while the
 * one-argument constructor leaves the row empty until setSwitches is called.
 */
package com.syvonex.playerui.customview

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.LinearLayout

import com.syvonex.playerui.R

class SyvonexPlayerSwitch : LinearLayout {
    /**
     * A single listener serves all three buttons and tells them apart by view id.
     */
    private val clickListener: OnClickListener = ClickListener()
    enum class Side {
        LEFT, CENTER, RIGHT
    }
    private var leftText: String? = null
    private var rightText: String? = null
    private var centerText: String? = null
    /**
     * Starts at LEFT, so the left button is selected once the buttons exist unless this is
     * changed.
     */
    private var selectedSide = Side.LEFT
    private var switchToggleListener: SwitchToggleListener? = null
    /**
     * When null, the buttons keep the text colors from the inflated layout.
     */
    private var textColors: ColorStateList? = null

    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView()
        val a = context.obtainStyledAttributes(attrs, R.styleable.SyvonexPlayerSwitch)
        val leftText = a.getString(R.styleable.SyvonexPlayerSwitch_syvonex_player_leftSwitch)
        val centerText = a.getString(R.styleable.SyvonexPlayerSwitch_syvonex_player_centerSwitch)
        val rightText = a.getString(R.styleable.SyvonexPlayerSwitch_syvonex_player_rightSwitch)
        // This is read before setSwitches, so the colors apply to the buttons that call creates.
        textColors = a.getColorStateList(R.styleable.SyvonexPlayerSwitch_syvonex_player_textColor)
        a.recycle()
        setSwitches(leftText, centerText, rightText)
        setBackgroundResource(R.drawable.syvonex_player_switch_background)
    }

    fun setSwitchToggleListener(listener: SwitchToggleListener?) {
        switchToggleListener = listener
    }

    /**
     * Updates the selection only, without calling the listener, and needs the buttons to exist.
     */
    fun setSwitchToggleState(switchSide: Side) {
        selectedSide = switchSide
        updateButtonStates()
    }

    fun setSwitches(switchLeftText: String?, switchCenterText: String?, switchRightText: String?) {
        leftText = switchLeftText
        centerText = switchCenterText
        rightText = switchRightText
        // A null or empty text throws IllegalArgumentException before any button is added.
        require(!(switchLeftText == null || switchLeftText.isEmpty())) { "switchLeftText cannot be empty" }
        require(!(switchCenterText == null || switchCenterText.isEmpty())) { "switchCenterText cannot be empty" }
        require(!(switchRightText == null || switchRightText.isEmpty())) { "switchRightText cannot be empty" }


        // The row is passed as parent so the layout params are resolved, but the button is
        // attached explicitly by addView.
        val leftButton = LayoutInflater.from(context).inflate(R.layout.syvonex_player_layout_mode_button, this, false) as Button
        leftButton.setOnClickListener(clickListener)
        // These ids are how updateButtonStates, setButtonVisibility and the click listener
        // identify each button.
        leftButton.id = R.id.leftButton
        leftButton.text = leftText
        textColors?.let(leftButton::setTextColor)
        // Only the left button is made single-line, and only center and right get CENTER gravity
        // here; the rest keep the layout's settings.
        leftButton.setSingleLine(true)
        leftButton.setBackgroundResource(R.drawable.syvonex_player_switch_background)
        addView(leftButton)

        val centerButton = LayoutInflater.from(context).inflate(R.layout.syvonex_player_layout_mode_button, this, false) as Button
        centerButton.setOnClickListener(clickListener)
        centerButton.id = R.id.centerButton
        centerButton.gravity = Gravity.CENTER
        centerButton.text = centerText
        textColors?.let(centerButton::setTextColor)
        centerButton.setBackgroundResource(R.drawable.syvonex_player_switch_background)
        addView(centerButton)

        val rightButton = LayoutInflater.from(context).inflate(R.layout.syvonex_player_layout_mode_button, this, false) as Button
        rightButton.setOnClickListener(clickListener)
        rightButton.id = R.id.rightButton
        rightButton.gravity = Gravity.CENTER
        rightButton.text = rightText
        textColors?.let(rightButton::setTextColor)
        rightButton.setBackgroundResource(R.drawable.syvonex_player_switch_background)
        addView(rightButton)
        // Marks the side already chosen, so one button is selected from the start.
        updateButtonStates()
    }

    /**
     * Does nothing when the buttons have not been built yet.
     */
    fun setButtonVisibility(switchSide: Side, visibility: Int) {
        val targetView: View? = when (switchSide) {
            Side.LEFT -> findViewById(R.id.leftButton)
            Side.CENTER -> findViewById(R.id.centerButton)
            Side.RIGHT -> findViewById(R.id.rightButton)
        }
        targetView?.visibility = visibility
    }

    private inner class ClickListener : OnClickListener {
        override fun onClick(view: View) {
            // An id other than the three leaves the selection unchanged, but the listener is still
            // notified.
            when (view.id) {
                R.id.leftButton -> selectedSide = Side.LEFT
                R.id.centerButton -> selectedSide = Side.CENTER
                R.id.rightButton -> selectedSide = Side.RIGHT
            }

            notifyListener()
        }
    }

    private fun initView() {
        orientation = HORIZONTAL
        // Children's layout weights are divided against 3, so a child of weight 1 gets a third of
        // the spare width.
        weightSum = 3f
    }

    private fun notifyListener() {
        // The buttons are updated before the listener runs, so the listener sees the new state.
        updateButtonStates()
        switchToggleListener?.onSwitchToggled(selectedSide)
    }

    private fun updateButtonStates() {
        val leftButton = findViewById<Button>(R.id.leftButton)!!
        val rightButton = findViewById<Button>(R.id.rightButton)!!
        val centerButton = findViewById<Button>(R.id.centerButton)!!

        // Clearing all three before setting one guarantees exactly one selected button.
        leftButton.isSelected = false
        centerButton.isSelected = false
        rightButton.isSelected = false

        when (selectedSide) {
            Side.LEFT -> leftButton.isSelected = true
            Side.CENTER -> centerButton.isSelected = true
            Side.RIGHT -> rightButton.isSelected = true
        }
    }

    interface SwitchToggleListener {
        /**
         * Called after a click with the side that is now selected.
         */
        fun onSwitchToggled(switchSide: Side?)
    }

    companion object {
        private val TAG = SyvonexPlayerSwitch::class.java.simpleName
    }
}
