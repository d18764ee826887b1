/*
 * A composite seek bar that inflates a layout holding a transparent SeekBarWithLimit over a
 * ProgressBar, a container of tag views and a live indicator. Seek bar changes are copied into the
 * progress bar and then passed on to progressListener. On each layout pass, tag views are placed
 * along the progress track by time divided by max, and the live indicator is placed at
 * liveProgress over max. setLiveIndicatorProgress caps the live point, hands it to the seek bar as
 * a limit and requests layout. Tag views carry their TagAction in View.tag, which the click
 * handlers cast and forward.
 */
package com.syvonex.playerui.customview

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.View.OnClickListener
import android.view.View.OnLongClickListener
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.SeekBar.OnSeekBarChangeListener
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import com.syvonex.playerui.R
import com.syvonex.playerui.TagAction
import com.syvonex.tagging.model.Tag
import com.syvonex.tagging.model.TagType

/**
 * It serves as the inner seek bar's change listener, registered in initViews, and as a click and
 * long-click handler for views whose tag is a TagAction.
 */
class SeekBarWithTags : FrameLayout, OnClickListener, OnLongClickListener, OnSeekBarChangeListener {

    fun getProgressListener(): OnSeekBarChangeListener? {
        return this.progressListener
    }

    fun setProgressListener(listener: OnSeekBarChangeListener?) {
        this.progressListener = listener
    }

    interface LiveClickListener {
        fun onLiveClick(timestamp: Int)
    }

    fun getTagInteractionListener(): TagInteractionListener? {
        return this.tagInteractionListener
    }

    fun setTagInteractionListener(listener: TagInteractionListener?) {
        this.tagInteractionListener = listener
    }

    fun getLiveClickListener(): LiveClickListener? {
        return this.liveClickListener
    }

    fun setLiveClickListener(listener: LiveClickListener?) {
        this.liveClickListener = listener
    }

    interface TagInteractionListener {
        fun onTagClick(tag: TagAction)

        fun onTagLongClick(tag: TagAction, view: View)
    }

    /**
     * Each constructor does the same setup. liveProgress starts at -1, so a visible live indicator
     * hides every tag until setLiveIndicatorProgress runs, because every position is at least 0.
     */
    constructor (context: Context) : super(context) {
        this.tags = ArrayList<TagAction>()
        this.placedTags = ArrayList<TagAction>()
        this.tagsVisible = true
        this.liveProgress = -1
        this.initViews()
    }

    constructor (context: Context, attrs: AttributeSet?) : super(context, attrs) {
        this.tags = ArrayList<TagAction>()
        this.placedTags = ArrayList<TagAction>()
        this.tagsVisible = true
        this.liveProgress = -1
        this.initViews()
    }

    constructor (context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        this.tags = ArrayList<TagAction>()
        this.placedTags = ArrayList<TagAction>()
        this.tagsVisible = true
        this.liveProgress = -1
        this.initViews()
    }

    constructor (context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs,
        defStyleAttr, defStyleRes) {
        this.tags = ArrayList<TagAction>()
        this.placedTags = ArrayList<TagAction>()
        this.tagsVisible = true
        this.liveProgress = -1
        this.initViews()
    }

    var max: Int
        get() {
            return this.seekBar!!.getMax()
        }
        set(max: Int) {
            this.seekBar!!.setMax(max)
            this.progressBar!!.setMax(max)
            this.requestLayout()
        }

    /**
     * Read from the progress bar, which onProgressChanged keeps equal to the seek bar.
     */
    val progress: Long
        get() {
            return ((progressBar!!.progress).toLong())
        }

    internal var tagsLayout: FrameLayout? = null
    @JvmField
    var thumbDrawable: VectorDrawableCompat? = null
    @JvmField
    var seekBar: SeekBarWithLimit? = null
    private var progressListener: OnSeekBarChangeListener? = null

    private var tagInteractionListener: TagInteractionListener? = null

    private var liveClickListener: LiveClickListener? = null

    private var progressBar: ProgressBar? = null
    private var liveIndicator: View? = null

    @JvmField
    val tags: ArrayList<TagAction>
    /**
     * Rebuilt on every layout pass. It holds only the tags placed without a shift, and overlap
     * checks compare against it.
     */
    private val placedTags: ArrayList<TagAction>
    private var tagsVisible: Boolean
    private var liveProgress: Int

    /**
     * The tags container fills the padded area, and each tag is then placed relative to the
     * progress bar's left edge and padding.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        placedTags.clear()
        for (i in 0 until childCount) {
            val childAt = getChildAt(i)
            if (childAt.id == R.id.tags && tagsVisible) {
                childAt.layout(
                    paddingStart,
                    paddingTop,
                    paddingStart + childAt.measuredWidth,
                    paddingTop + childAt.measuredHeight
                )
                for (tagIndex in 0 until tagsLayout!!.childCount) {
                    val tagView = tagsLayout!!.getChildAt(tagIndex)
                    val tagAction = tagView.tag
                    if (tagAction is TagAction) {
                        // For example, measuredWidth 1000 with paddings of 20 on each side gives
                        // trackEnd 980 and trackWidth 960.
                        val trackEnd = progressBar!!.measuredWidth - progressBar!!.paddingEnd
                        val trackWidth = trackEnd - progressBar!!.paddingStart
                        // A tag at time 300 with max 1200 gives position 0.25. Any time past max
                        // is clamped to the right end.
                        var position = ((tagAction.tag.time!!).toDouble()) / progressBar!!.max
                        if (position > 1.0) {
                            position = 1.0
                        }
                        var tagVisibility: Int
                        // While the live indicator shows, tags past the live point are hidden. For
                        // example, liveProgress 600 with max 1200 hides any tag above 0.5.
                        if (liveIndicator!!.visibility == View.VISIBLE) {
                            tagVisibility = if (position > ((liveProgress.toFloat())) / progressBar!!.max) View.INVISIBLE else View.VISIBLE
                        } else if (position > 1.0) {
                            tagVisibility = View.INVISIBLE
                        } else {
                            tagVisibility = View.VISIBLE
                        }
                        tagView.visibility = tagVisibility
                        // Continuing the example, 0.25 of 960 puts the centre 240 px into the
                        // track.
                        var center = (position * trackWidth).toInt()
                        val tagModel = tagAction.tag
                        var overlapping = false
                        for (placedTag in placedTags) {
                            // Tags within 5 time units count as overlapping. Shifted tags are
                            // never added to placedTags, so they cannot push later tags. Times 100
                            // and 103 put the second tag 20 px right of its own spot.
                            if (Math.abs(tagModel.time!! - placedTag.tag.time!!) < 5) {
                                overlapping = true
                                break
                            }
                        }
                        // A tag too close in time to an already placed one is shifted to the right
                        if (overlapping) {
                            center += 20
                        } else {
                            placedTags.add(tagAction)
                        }
                        // Subtracting half the width centres the view on the point. A 30 px wide
                        // tag at centre 240 starts at offset 225.
                        val offset = center - tagView.measuredWidth / 2
                        val tagLeft = progressBar!!.left + progressBar!!.paddingStart + offset
                        val tagTop = paddingTop + tagView.paddingTop
                        // The bottom removes both the tag's and this view's bottom padding, so the
                        // tag ends above the padded edge.
                        val tagBottom = tagView.measuredHeight + tagTop - tagView.paddingBottom - paddingBottom
                        tagView.layout(tagLeft, tagTop, tagLeft + tagView.measuredWidth, tagBottom)
                    }
                }
            } else if (childAt.id == R.id.live_indicator && childAt.visibility != GONE) {
                // With width 1000, paddings 20, liveProgress 600 and max 1200, the indicator point
                // is 20 + 960 × 0.5 = 500.
                var indicatorLeft =
                    (progressBar!!.paddingStart + ((progressBar!!.width - progressBar!!.paddingStart - progressBar!!.paddingEnd) * ((liveProgress.toFloat()) / progressBar!!.max))).toInt()
                val centeredLeft = indicatorLeft - liveIndicator!!.width / 2
                // The indicator is centred on the point unless that would run past the bar's right
                // edge. In that case it is pinned flush against the right edge.
                if (liveIndicator!!.width + centeredLeft > progressBar!!.width) {
                    indicatorLeft = (progressBar!!.width - liveIndicator!!.width)
                } else {
                    indicatorLeft = centeredLeft
                }
                // Only the horizontal position changes. The top and bottom from the previous
                // layout are kept.
                childAt.layout(indicatorLeft, childAt.top, indicatorLeft + childAt.measuredWidth, childAt.bottom)
            }
        }
    }

    /**
     * The flag also controls whether onLayout places tags and whether showTags has any effect.
     */
    fun setTagsVisible(visible: Boolean) {
        tagsVisible = visible
        tagsLayout?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Setting the inner seek bar's progress goes through onProgressChanged, so the progress bar
     * and progressListener see the change.
     */
    fun setProgress(progress: Int) {
        seekBar?.progress = progress
    }

    /**
     * Returns the model of the first TagAction in list order with that type, or null when none
     * matches.
     */
    fun getTagByType(type: TagType): Tag? {
        for (tagAction in tags) {
            if (tagAction.tag.type == type) {
                return tagAction.tag
            }
        }
        return null
    }

    /**
     * tagsVisible is left unchanged, so showTags can bring the tags back.
     */
    fun hideTags() {
        this.tagsLayout!!.visibility = View.GONE
    }

    /**
     * Nothing happens without a listener or while the seek bar is disabled. A view tag that is not
     * a TagAction throws on the cast.
     */
    override fun onClick(v: View) {
        this.tagInteractionListener?.let {
            if (this.seekBar!!.isEnabled) {
                val tagAction = v.tag as TagAction
                it.onTagClick(tagAction)
            }
        }
    }

    /**
     * Returns true, consuming the long click, only when a listener is set. The seek bar's enabled
     * state is not checked here.
     */
    override fun onLongClick(v: View): Boolean {
        return tagInteractionListener?.let {
            val tagAction = v.tag as TagAction
            it.onTagLongClick(tagAction, v)
            return true
        } ?: false
    }

    /**
     * The progress bar mirrors the seek bar before the outside listener is told.
     */
    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        progressBar!!.progress = progress
        progressListener?.onProgressChanged(seekBar, progress, fromUser)
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {
        progressListener?.onStartTrackingTouch(seekBar)
    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {
        progressListener?.onStopTrackingTouch(seekBar)
    }

    /**
     * The views, the model list and the overlap record are all cleared together so they stay
     * consistent.
     */
    fun clearTags() {
        this.tagsLayout?.removeAllViews()
        this.tags.clear()
        this.placedTags.clear()
    }

    companion object

    /**
     * Values above max are capped, so 1500 with max 1200 becomes 1200. The value is also stored as
     * the indicator's tag for its click callback.
     */
    fun setLiveIndicatorProgress(progress: Int) {
        var limitedProgress = progress
        if (limitedProgress > progressBar!!.max) {
            limitedProgress = progressBar!!.max
        }
        this.liveProgress = limitedProgress
        this.liveIndicator!!.tag = limitedProgress
        this.seekBar!!.limit = limitedProgress
        requestLayout()
    }

    /**
     * The thumb drawable is switched along with the indicator so the two look matched.
     */
    fun setLiveIndicatorVisibility(isVisible: Boolean) {
        liveIndicator!!.visibility = if (isVisible) View.VISIBLE else View.GONE
        if (isVisible) {
            seekBar!!.setThumb(context.resources.getDrawable(R.drawable.syvonex_player_ellipse_thumb))
        } else {
            seekBar!!.setThumb(context.resources.getDrawable(R.drawable.syvonex_player_ellipse_thumb_default))
        }
    }

    /**
     * This does nothing after setTagsVisible(false).
     */
    fun showTags() {
        if (tagsVisible) {
            tagsLayout!!.visibility = View.VISIBLE
        }
    }

    private fun initViews() {
        // The views must be looked up after inflation. The progress bar's max is copied from the
        // seek bar so both start on the same scale.
        LayoutInflater.from(getContext()).inflate(R.layout.syvonex_player_layout_seek_bar_tags, this)
        seekBar = findViewById<SeekBarWithLimit>(R.id.transparent_seek_bar)
        seekBar!!.setOnSeekBarChangeListener(this)
        progressBar = findViewById<ProgressBar>(R.id.progress_bar)
        progressBar!!.max = seekBar!!.max
        tagsLayout = findViewById<FrameLayout>(R.id.tags)
        liveIndicator = findViewById<View>(R.id.live_indicator)
        liveIndicator!!.setOnClickListener {
            getLiveClickListener()?.let {
                // Reports the value last stored on the indicator by setLiveIndicatorProgress.
                it.onLiveClick(liveIndicator!!.tag as Int)

            }
        }
    }
}
