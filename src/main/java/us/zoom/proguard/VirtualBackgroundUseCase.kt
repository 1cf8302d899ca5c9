package us.zoom.proguard

import us.zoom.proguard.AvatarElementListener.Kind
import us.zoom.stubs.VideoEffectsEngine

/**
 * The virtual backgrounds: None, Blur, the added images and the add button. Selecting keeps the
 * use case busy until the engine has applied the background; the item is then reported updated
 * to the emitter's listeners.
 */
class VirtualBackgroundUseCase(
    private val engine: VideoEffectsEngine,
    private val emitter: AvatarEmitter
) {
    private val none = AvatarElementListener(Kind.NONE).apply { isSelected = true }
    private var pendingItem: AvatarElementListener? = null

    val items: MutableList<AvatarElementListener> =
        mutableListOf(none, AvatarElementListener(Kind.BLUR), AvatarElementListener(Kind.ADD))

    /**
     * Adds one item per picked image that is not in the list yet, before the add button.
     */
    fun addImages(paths: List<String>): Boolean {
        val added = paths.distinct().filter { path -> items.none { it.path == path } }
        added.forEach { items.add(items.size - 1, AvatarElementListener(Kind.IMAGE, it)) }
        return added.isNotEmpty()
    }

    /**
     * Removes an added image; None is selected instead of a removed selected one.
     */
    fun removeItem(item: AvatarElementListener): Boolean {
        if (item.kind != Kind.IMAGE || !items.remove(item)) return false
        if (item.isSelected) selectItem(none)
        return true
    }

    fun isBusy(): Boolean = pendingItem != null

    fun isItemUnavailable(item: AvatarElementListener): Boolean = item.isBlur() && engine.isAvatarOn()

    fun selectItem(item: AvatarElementListener): Boolean {
        if (item.isSelected || item.isAddButton()) return false
        pendingItem = item
        engine.applyBackground(if (item.isBlur()) "blur" else item.path) {
            pendingItem = null
            items.forEach { it.isSelected = it === item }
            emitter.emit { it.onItemUpdated(item) }
        }
        return false
    }
}
