/*
 * Renders the virtual background use case's entries in the shared item view and labels each one by
 * its kind. Taps and delete taps go to one optional listener. The entries are read from
 * imageLoader.items on every call.
 */
package us.zoom.feature.videoeffects.ui.virtualbackground

import android.net.Uri
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import us.zoom.feature.videoeffects.ui.bindVideoEffectItem
import us.zoom.feature.videoeffects.ui.createVideoEffectItemHolder
import us.zoom.proguard.AvatarElementListener
import us.zoom.proguard.AvatarElementListener.Kind
import us.zoom.proguard.VirtualBackgroundUseCase
import us.zoom.uicommon.widget.recyclerview.BaseRecyclerViewAdapter
import us.zoom.videomeetings.R

/**
 * None, Blur, each added image (by its name) with a delete control, and the add button.
 */
class VirtualBackgroundAdapter(
    private val imageLoader: VirtualBackgroundUseCase
) : RecyclerView.Adapter<BaseRecyclerViewAdapter.ViewHolder>() {

    /**
     * Both callbacks receive the entry bound at the tapped position.
     */
    interface Listener {
        fun onItemDeleteClicked(item: AvatarElementListener)

        fun onItemClicked(item: AvatarElementListener)
    }

    private var listener: Listener? = null

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    override fun getItemCount(): Int = imageLoader.items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyclerViewAdapter.ViewHolder =
        createVideoEffectItemHolder(parent)

    override fun onBindViewHolder(holder: BaseRecyclerViewAdapter.ViewHolder, position: Int) {
        val item = imageLoader.items[position]
        val context = holder.itemView.context
        // This when has no else branch, so a new Kind will not compile until it gets a label here.
        val name = when (item.kind) {
            Kind.NONE -> context.getString(R.string.zm_video_effects_none)
            Kind.BLUR -> context.getString(R.string.zm_video_effects_blur)
            // An image's label is the last segment of its path parsed as a Uri, so
            // "/sdcard/bg/beach.png" gives "beach.png". Without a segment the label falls back to
            // the raw path, or to an empty string when the path is null.
            Kind.IMAGE -> Uri.parse(item.path).lastPathSegment ?: item.path.orEmpty()
            Kind.ADD -> context.getString(R.string.zm_btn_add)
        }
        // Downloading is passed as false, so an entry is drawn as either selected or plain. Only
        // IMAGE entries show the delete control, and tapping it calls onItemDeleteClicked.
        bindVideoEffectItem(holder.itemView, name, item.isSelected, false, item.kind == Kind.IMAGE)
            .setOnClickListener { listener?.onItemDeleteClicked(item) }
        holder.itemView.setOnClickListener { listener?.onItemClicked(item) }
    }
}
