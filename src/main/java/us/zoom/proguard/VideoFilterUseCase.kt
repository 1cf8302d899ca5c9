package us.zoom.proguard

import us.zoom.stubs.VideoEffectsEngine

/**
 * The engine's video filters. A filter that is not downloaded yet is downloaded first (category
 * 1) and applied when the engine reports it. Applying and removing a filter is told to the
 * emitter's listeners.
 */
class VideoFilterUseCase(
    private val engine: VideoEffectsEngine,
    private val emitter: AvatarEmitter
) {
    val items: List<AvatarMakeupListener> =
        engine.filters.map { AvatarMakeupListener(it.type, it.index, it.name, it.unavailableWithAvatars) }
    private var pendingItem: AvatarMakeupListener? = null

    fun isUnavailableWithAvatars(item: AvatarMakeupListener): Boolean =
        item.unavailableWithAvatars && engine.isAvatarOn()

    /**
     * Applies the filter, or removes it when it is the one on.
     */
    fun selectItem(item: AvatarMakeupListener): Boolean {
        val filter = engine.findFilter(item.type, item.index) ?: return false
        if (item.isSelected) {
            engine.applyFilter(null)
            item.isSelected = false
            emitter.emit { it.onFilterItemRemoved(item) }
        } else if (!filter.downloaded) {
            pendingItem?.isDownloading = false
            pendingItem = item
            item.isDownloading = true
            engine.downloadFilter(item.type, item.index)
        } else {
            apply(item, filter)
        }
        return true
    }

    fun onItemDownloaded(type: Int, index: Int) {
        val item = pendingItem?.takeIf { it.type == type && it.index == index } ?: return
        pendingItem = null
        item.isDownloading = false
        engine.findFilter(type, index)?.let { apply(item, it) }
    }

    private fun apply(item: AvatarMakeupListener, filter: VideoEffectsEngine.Filter) {
        engine.applyFilter(filter)
        items.forEach { it.isSelected = it === item }
        emitter.emit { it.onFilterItemAdded(item) }
    }
}
