/*
 * Shows the avatar use case's items as full-size pager pages, each bound with the shared item-view
 * helper. Each page is wired to one listener that gets taps, long presses and remove taps. The
 * count and contents are read from repository.items on every call, so the adapter keeps no copy.
 * After the use case rebuilds its list, the owner has to notify the adapter.
 */
package us.zoom.feature.videoeffects.ui.avatar

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import us.zoom.feature.videoeffects.ui.bindVideoEffectItem
import us.zoom.feature.videoeffects.ui.createVideoEffectItemHolder
import us.zoom.proguard.AvatarItem
import us.zoom.proguard.AvatarUseCase
import us.zoom.uicommon.widget.recyclerview.BaseRecyclerViewAdapter
import us.zoom.videomeetings.R

/**
 * One page per avatar of the repository, the add button first. Customized avatars have a remove
 * control.
 */
class AvatarListAdapter(
    private val repository: AvatarUseCase
) : RecyclerView.Adapter<BaseRecyclerViewAdapter.ViewHolder>() {

    /**
     * Each callback receives the item that was bound at the page's position.
     */
    interface AvatarItemListener {
        fun onClick(ui: AvatarItem)

        fun onRemove(ui: AvatarItem)

        fun onLongClick(ui: AvatarItem)
    }

    /**
     * Until a listener is set, taps, long presses and remove taps do nothing.
     */
    private var listener: AvatarItemListener? = null

    fun setListener(listener: AvatarItemListener) {
        this.listener = listener
    }

    override fun getItemCount(): Int = repository.items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyclerViewAdapter.ViewHolder {
        val holder = createVideoEffectItemHolder(parent)
        // ViewPager2 pages fill the pager.
        holder.itemView.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        holder.itemView.layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
        return holder
    }

    override fun onBindViewHolder(holder: BaseRecyclerViewAdapter.ViewHolder, position: Int) {
        val item = repository.items[position]
        // The add button's own name is empty, so its label comes from a string resource instead.
        val name = if (item.isAddButton()) holder.itemView.context.getString(R.string.zm_btn_add) else item.name
        // The remove control is visible only when the item supports actions, and tapping it calls
        // onRemove, not onClick.
        bindVideoEffectItem(holder.itemView, name, item.isSelected, item.isDownloading, item.supportsActions())
            .setOnClickListener { listener?.onRemove(item) }
        holder.itemView.setOnClickListener { listener?.onClick(item) }
        holder.itemView.setOnLongClickListener {
            listener?.onLongClick(item)
            // Returning true consumes the long press, so no click follows it.
            true
        }
    }
}
