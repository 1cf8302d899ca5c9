/*
 * Binds the video filter use case's items into rows of the shared item view and passes row taps to
 * one optional listener. The items are read from source.items on every call, so the owner must
 * notify the adapter after the list changes.
 */
package us.zoom.feature.videoeffects.ui.videofilters

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import us.zoom.feature.videoeffects.ui.bindVideoEffectItem
import us.zoom.feature.videoeffects.ui.createVideoEffectItemHolder
import us.zoom.proguard.AvatarMakeupListener
import us.zoom.proguard.VideoFilterUseCase
import us.zoom.uicommon.widget.recyclerview.BaseRecyclerViewAdapter

/**
 * One row per video filter of the source.
 */
class VideoFilterAdapter(
    private val source: VideoFilterUseCase
) : RecyclerView.Adapter<BaseRecyclerViewAdapter.ViewHolder>() {

    /**
     * The listener receives the tapped filter as its AvatarMakeupListener entry.
     */
    interface OnItemClickListener {
        fun onItemClick(item: AvatarMakeupListener)
    }

    private var listener: OnItemClickListener? = null

    fun setListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    override fun getItemCount(): Int = source.items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyclerViewAdapter.ViewHolder =
        createVideoEffectItemHolder(parent)

    override fun onBindViewHolder(holder: BaseRecyclerViewAdapter.ViewHolder, position: Int) {
        val item = source.items[position]
        // Filters never show a remove control, so the view returned by the binder is left without
        // a click listener.
        bindVideoEffectItem(holder.itemView, item.name, item.isSelected, item.isDownloading, false)
        holder.itemView.setOnClickListener { listener?.onItemClick(item) }
    }
}
