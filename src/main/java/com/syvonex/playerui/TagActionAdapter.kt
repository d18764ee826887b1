/*
 * Shows one row per entry of actionPairs, drawn from each pair's second ActionType, and turns taps
 * into calls on listener. Rows for disabled actions are greyed and not clickable. A tap on a
 * player-number action asks the listener for a tag request; any other action builds a TagData
 * directly; both carry the adapter's timestamp, videoMode and enabled flag. Icons are cached per
 * adapter by drawable resource id, and each tap disables its row for 500 ms through handler.
 */
package com.syvonex.playerui

import android.os.Handler
import android.util.Log
import android.util.Pair
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat

import com.syvonex.core.model.VideoMode
import com.syvonex.playerui.presentation.tagging.ActionType
import com.syvonex.playerui.presentation.tagging.ActionTypeFactory
import com.syvonex.tagging.model.TagData
import com.syvonex.tagging.model.TagType

class TagActionAdapter constructor(private val videoMode: VideoMode, private val actionPairs: List<Pair<ActionType, ActionType>>, private val timestamp: Long, private var enabled: Boolean, private val listener: OnTagActionListener?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {}

    /**
     * Keyed by drawable resource id; the tint chosen on the first bind of an id is reused for
     * every later row with that id, whatever its enable state.
     */
    private val drawableCache = SparseArray<VectorDrawableCompat>()
    /**
     * Created without an explicit Looper, so it posts to the looper of the thread that builds the
     * adapter.
     */
    private val handler = Handler()

    interface OnTagActionListener {
        fun onTagRequested(timestamp: Long, videoMode: VideoMode, motionDetectionActive: Boolean)
        fun onTagDataCreated(tagData: TagData)
    }

    private class ActionViewHolder constructor(val view: View) : RecyclerView.ViewHolder(view) {
        private val imageLazy: Lazy<ImageView> = lazyView(view, R.id.image)
        private val textLazy: Lazy<TextView> = lazyView(view, R.id.text)

        fun getImage(): ImageView {
            return imageLazy.value
        }

        fun getText(): TextView {
            return textLazy.value
        }
    }

    override fun getItemCount(): Int {
        return actionPairs.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.syvonex_player_action_simple_item, parent, false)
        return ActionViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // every holder comes from onCreateViewHolder
        holder as ActionViewHolder
        val action = actionPairs[position].second
        // Only positive resource ids are looked up; otherwise the image view is not touched.
        if (action.drawable > 0) {
            var cachedDrawable: VectorDrawableCompat? = drawableCache.get(action.drawable)
            if (cachedDrawable == null) {
                // Enabled actions take their tint from ActionTypeFactory, disabled ones use the
                // hint text color; a non-positive result below loads the drawable untinted.
                val tintColor = if (action.isEnable) ActionTypeFactory.getTintColorForType(action, R.color.syvonex_player_tag_menu_tint) else R.color.syvonex_player_tagging_hint_text_color
                if (tintColor > 0) {
                    cachedDrawable = VectorDrawableCache.getTintedDrawable(holder.getImage().context, tintColor, action.drawable)
                } else {
                    cachedDrawable = VectorDrawableCache.getDrawable(holder.getImage().context, action.drawable)
                }
                drawableCache.put(action.drawable, cachedDrawable)
            }
            holder.getImage().setImageDrawable(cachedDrawable)
        }
        holder.getText().text = action.title
        if (action.isNotification) {
            // Notification rows get an accent-tinted icon after the text; the padding of 4 is in
            // pixels.
            holder.getText().setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, VectorDrawableCache.getTintedDrawable(holder.getText().getContext(), R.color.syvonex_player_color_accent, R.drawable.syvonex_player_icv_add_tag_notification), null)
            holder.getText().setPaddingRelative(0, 0, 4, 0)
        } else {
            // Cleared explicitly because a recycled holder may still carry the notification icon
            // from an earlier row.
            holder.getText().setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null)
        }

        if (action.isEnable) {
            holder.getText().isEnabled = true
            holder.getImage().isEnabled = true
            holder.view.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // The position is read again at click time, since the bound position can
                    // change; NO_POSITION means the holder is no longer tied to an item.
                    val absolutePosition = holder.adapterPosition
                    if (absolutePosition != RecyclerView.NO_POSITION) {
                        val selectedAction = actionPairs[absolutePosition].second
                        if (selectedAction == null) {
                            Log.e("AdminOperationsAdapter", "Action Type of event doesn't detected.. Exiting...")
                            return
                        }
                        // Disabling the row makes repeat taps do nothing until the delayed
                        // runnable below re-enables it 500 ms later.
                        holder.view.isEnabled = false
                        if (selectedAction.key === TagType.PLAYER_NUMBER) {
                            // enabled is passed on as motionDetectionActive here and as the last
                            // TagData argument below.
                            listener?.onTagRequested(timestamp, videoMode, enabled)
                        } else {
                            val data = TagData(selectedAction.key, timestamp, videoMode, enabled)
                            listener?.onTagDataCreated(data)
                        }
                        handler.postDelayed(object : Runnable {
                            override fun run() {
                                holder.view.isEnabled = true
                            }
                        }, 500)
                    }
                }
            })
        } else {
            holder.getText().isEnabled = false
            holder.getImage().isEnabled = false
            // Removing the listener keeps a recycled holder from firing the click handler of an
            // enabled row it showed before.
            holder.view.setOnClickListener(null)
        }

    }
}
