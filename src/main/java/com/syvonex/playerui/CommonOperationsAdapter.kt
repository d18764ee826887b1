/*
 * Renders a RecyclerView menu of TagMenuItem rows in four layouts picked by each item's type: a
 * checkbox row for the tags and motions toggles, a radio row for video quality, a title row for
 * group labels, and a plain row for anything else. onCreateViewHolder inflates the layout for the
 * view type, and onBindViewHolder fills it and attaches click handlers that pass user choices to
 * the AdapterListener. The optional StreamSelection, set only by the secondary constructor, maps
 * radio rows to stream indices. The two ToggleState objects give the initial checked state of the
 * toggle rows and are only read here.
 */
package com.syvonex.playerui

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder

internal class CommonOperationsAdapter(
    private val items: List<TagMenuItem>,
    private val listener: AdapterListener,
    private val motionsState: ToggleState?,
    private val tagsState: ToggleState?
) : RecyclerView.Adapter<ViewHolder>() {
    /**
     * Use this constructor when the list holds VIDEO_QUALITY items: binding those rows
     * dereferences selection with !!, so under the primary constructor they throw a
     * NullPointerException.
     */
    internal constructor(
        items: List<TagMenuItem>,
        listener: AdapterListener,
        selection: StreamSelection,
        motionsState: ToggleState?,
        tagsState: ToggleState?
    ) : this(items, listener, motionsState, tagsState) {
        this.selection = selection

    }

    /**
     * The initializer runs inside the primary constructor, before the secondary constructor body
     * assigns selection, so that assignment is not overwritten by null.
     */
    private var selection: StreamSelection? = null

    override fun getItemCount(): Int = items.size

    override fun getItemId(position: Int): Long {
        return getItemViewType(position).toLong()
    }

    // 0 = check item, 1 = simple item, 2 = radio item, 3 = title item
    override fun getItemViewType(position: Int): Int = when (items[position].type) {
        TagMenuType.SHOW_TAGS, TagMenuType.USE_MOTIONS -> 0
        TagMenuType.VIDEO_QUALITY -> 2
        TagMenuType.GROUP_LABEL -> 3
        else -> 1
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        when (holder) {
            is SimpleItemViewHolder -> {
                // A tap on a plain row only logs the item's type; no listener method is called.
                holder.itemView.setOnClickListener {
                    // The position is read at click time rather than captured from position,
                    // because the row may have moved since binding; NO_POSITION means the holder
                    // no longer represents an item.
                    val adapterPosition = holder.adapterPosition
                    if (adapterPosition != RecyclerView.NO_POSITION) {
                        val tag = items[adapterPosition].type
                        Log.e(TAG, "Undefined tag in CommonOperationAdapter; tag = ${tag}")
                    }
                }
            }
            is RadioItemViewHolder -> {
                val tag = item.type
                when (tag) {
                    TagMenuType.VIDEO_QUALITY -> {
                        // Checked when this row equals firstElement + selectedStreamIndex; with
                        // firstElement 2 and selectedStreamIndex 1, the row at position 3 is
                        // checked.
                        holder.radioButton.isChecked = selection!!.position == position
                        holder.text.text = item.label
                        val clickListener = View.OnClickListener {
                            val adapterPosition = holder.adapterPosition
                            // A tap on the row that is already selected, or on a holder that is no
                            // longer bound, does nothing.
                            if (selection!!.position != adapterPosition && adapterPosition != RecyclerView.NO_POSITION) {
                                // Turns the row position back into a stream index: with
                                // firstElement 2, tapping row 5 stores 3 and reports 3 to the
                                // listener.
                                selection!!.selectedStreamIndex = adapterPosition - selection!!.firstElement
                                listener.onStreamSelected(selection!!.selectedStreamIndex)
                                // Rebinds every row so the previously checked radio button clears;
                                // posting to the tapped view's queue runs the rebind after the
                                // current click handling returns.
                                it.post{ notifyDataSetChanged() }
                            }
                        }
                        // The row and the radio button share one handler, so tapping either
                        // selects the stream.
                        holder.itemView.setOnClickListener(clickListener)
                        holder.radioButton.setOnClickListener(clickListener)
                    }
                    else -> {}
                }
            }
            is CheckItemViewHolder -> {
                // Stays 0 for unexpected types, which skips the icon assignment below.
                var drawableRes = 0
                when (val tag = item.type) {
                    TagMenuType.SHOW_TAGS -> {
                        drawableRes = R.drawable.syvonex_player_icv_player_tags
                        // A null ToggleState counts as unchecked.
                        holder.check.isChecked = tagsState?.checked == true
                        holder.text.setText(if ((tagsState?.checked) == true) R.string.syvonex_player_hide_tags else R.string.syvonex_player_show_tags)
                    }
                    TagMenuType.USE_MOTIONS -> {
                        drawableRes = R.drawable.syvonex_player_icv_player_motion
                        holder.check.isChecked = motionsState?.checked == true
                        holder.text.setText(if (holder.check.isChecked) R.string.syvonex_player_disable_motions else R.string.syvonex_player_use_motions)
                    }
                    else -> {
                        Log.e(TAG, "Undefined tag in CommonOperationAdapter; tag = ${tag}")
                    }
                }
                if (drawableRes != 0) {
                    // Replaces the icon that the holder set when it was created with this row's
                    // own icon, tinted by the menu selector colour.
                    holder.check.background = VectorDrawableCache.getTintedDrawable(holder.check.context, R.color.syvonex_player_menu_buttons_selector, drawableRes)
                }
                // Tapping the label flips the checkbox; the isChecked change fires the
                // OnCheckedChangeListener set below, which updates the label and notifies the
                // listener, so this handler never calls the listener itself.
                holder.text.setOnClickListener {
                    val adapterPosition = holder.adapterPosition
                    if (adapterPosition != RecyclerView.NO_POSITION) {
                        val value = items[adapterPosition]
                        val toggle = !holder.check.isChecked
                        val tag = value.type
                        when (tag) {
                            TagMenuType.SHOW_TAGS -> {
                                holder.check.isChecked = toggle
                                holder.text.setText(if ((tagsState?.checked) == true) R.string.syvonex_player_hide_tags else R.string.syvonex_player_show_tags)
                            }
                            TagMenuType.USE_MOTIONS -> {
                                holder.check.isChecked = toggle
                                holder.text.setText(if (toggle) R.string.syvonex_player_disable_motions else R.string.syvonex_player_use_motions)
                            }
                            else -> {
                                Log.e(TAG, "Undefined tag in CommonOperationAdapter; tag = ${tag}")
                            }
                        }
                    }
                }
                // Fires on taps on the box and on any programmatic isChecked change that alters
                // the state, and reports the new value to onTagsToggled or onMotionsToggled.
                holder.check.setOnCheckedChangeListener { _, checked ->
                    val adapterPosition = holder.adapterPosition
                    if (adapterPosition != RecyclerView.NO_POSITION) {
                        val value = items[adapterPosition]
                        val tag = value.type
                        when (tag) {
                            TagMenuType.SHOW_TAGS -> {
                                holder.text.setText(if (checked) R.string.syvonex_player_hide_tags else R.string.syvonex_player_show_tags)
                                listener.onTagsToggled(checked)
                            }
                            TagMenuType.USE_MOTIONS -> {
                                holder.text.setText(if (checked) R.string.syvonex_player_disable_motions else R.string.syvonex_player_use_motions)
                                listener.onMotionsToggled(checked)
                            }
                            else -> {
                                Log.e(TAG, "Undefined tag in CommonOperationAdapter; tag = ${tag}")
                            }
                        }
                    }
                }
            }
            is TitleItemViewHolder -> {
                holder.text.text = item.label
            }
        }
    }

    /**
     * The type values match those returned by getItemViewType; any other value falls back to the
     * simple layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, type: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (type) {
            0 -> CheckItemViewHolder(inflater.inflate(R.layout.syvonex_player_action_check_item, parent, false))
            2 -> RadioItemViewHolder(inflater.inflate(R.layout.syvonex_player_action_radio_item, parent, false))
            3 -> TitleItemViewHolder(inflater.inflate(R.layout.syvonex_player_action_title_item, parent, false))
            else -> SimpleItemViewHolder(inflater.inflate(R.layout.syvonex_player_action_simple_item, parent, false))
        }
    }

    private class SimpleItemViewHolder(view: View): ViewHolder(view) {
        private val imageLazy: Lazy<ImageView> = lazyView(view, R.id.image)
        private val textLazy: Lazy<TextView> = lazyView(view, R.id.text)
    }

    private class RadioItemViewHolder(view: View): ViewHolder(view) {
        private val radioButtonLazy: Lazy<RadioButton> = lazyView(view, R.id.radio_button)
        private val textLazy: Lazy<TextView> = lazyView(view, R.id.text)

        val radioButton by radioButtonLazy
        val text by textLazy
    }

    private class CheckItemViewHolder(view: View): ViewHolder(view) {
        private val checkLazy: Lazy<CheckBox> = lazyView(view, R.id.check)
        private val textLazy: Lazy<TextView> = lazyView(view, R.id.text)

        val check by checkLazy
        val text by textLazy

        /**
         * Each check row starts with the tags icon; onBindViewHolder swaps in a tinted icon for
         * SHOW_TAGS and USE_MOTIONS rows.
         */
        init {
            check.background = VectorDrawableCache.getDrawable(view.context, R.drawable.syvonex_player_icv_player_tags)
        }
    }

    private class TitleItemViewHolder(view: View): ViewHolder(view) {
        private val textLazy: Lazy<TextView> = lazyView(view, R.id.text)

        val text by textLazy
    }

    internal companion object AdapterCompanion {
        private const val TAG = "CommonOperationsAdapter"
    }

    /**
     * firstElement is the adapter position of stream 0, so position is firstElement plus
     * selectedStreamIndex; for example, 4 + 2 gives row 6.
     */
    internal class StreamSelection(val firstElement: Int, var selectedStreamIndex: Int) {
        val position: Int
            get() = firstElement + selectedStreamIndex
    }

    /**
     * Mutable holder for a toggle's checked flag; the adapter reads it only while binding.
     */
    internal class ToggleState(isChecked: Boolean) {
        var checked = isChecked
    }

    /**
     * Receives menu choices: the selected stream index, and the new checked values of the motions
     * and tags toggles.
     */
    interface AdapterListener {
        fun onStreamSelected(index: Int)
        fun onMotionsToggled(toggle: Boolean)
        fun onTagsToggled(toggle: Boolean)
    }
}
