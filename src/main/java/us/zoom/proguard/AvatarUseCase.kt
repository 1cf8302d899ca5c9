package us.zoom.proguard

import us.zoom.stubs.VideoEffectsEngine

/**
 * The avatar list and what can be done with it: the add button, then the engine's avatars,
 * built-in and customized. An avatar whose elements are not downloaded yet is downloaded first,
 * and the use case stays busy until the engine reports it; it is then applied. Boolean results
 * mean that the list changed and must be redrawn.
 */
class AvatarUseCase(
    private val engine: VideoEffectsEngine,
    private val emitter: AvatarEmitter,
    private val customAvatarUseCase: CustomAvatarUseCase
) {
    companion object {
        private const val TAG = "AvatarUseCase"
        const val MAX_CUSTOMIZED_AVATAR_COUNT = 3
    }

    private val addButton = AvatarItem(-1, -1, "", addButton = true)
    private var pendingItem: AvatarItem? = null

    var items: List<AvatarItem> = emptyList()
        private set

    init {
        refreshItems()
    }

    fun exceedsMaxCustomizedAvatarCount(item: AvatarItem): Boolean =
        item.isAddButton() && items.count { it.supportsActions() } >= MAX_CUSTOMIZED_AVATAR_COUNT

    fun isBusy(): Boolean = pendingItem != null

    /**
     * Applies the avatar, or turns avatars off when it is the one already on. One that is not
     * downloaded is shown downloading until [onAvatarElementsDownloaded].
     */
    fun selectItem(item: AvatarItem): Boolean {
        val avatar = engine.findAvatar(item.getType(), item.getIndex()) ?: return false
        if (item.isSelected) {
            engine.applyAvatar(null)
            item.isSelected = false
            emitter.emit { it.onAvatarItemChanged(item) }
        } else if (!avatar.downloaded) {
            pendingItem = item
            item.isDownloading = true
            engine.downloadAvatar(item.getType(), item.getIndex())
        } else {
            apply(item, avatar)
        }
        return true
    }

    /**
     * Opens the new-avatar creator, once the engine's default component is downloaded.
     */
    fun addCustomizedAvatar(): Boolean {
        AvatarLogger.d(TAG, "addCustomizedAvatar(), defaultComponentDownloaded=${engine.defaultComponentDownloaded}")
        if (engine.defaultComponentDownloaded) {
            emitter.emit { it.launchCreateAvatarUI(null) }
        } else {
            engine.downloadDefaultComponent()
        }
        return false
    }

    fun removeItem(item: AvatarItem): Boolean {
        if (!customAvatarUseCase.deleteItem(item)) return false
        refreshItems()
        return true
    }

    fun onAvatarElementsDownloaded(type: Int, index: Int) {
        val item = pendingItem?.takeIf { it.getType() == type && it.getIndex() == index } ?: return
        pendingItem = null
        item.isDownloading = false
        engine.findAvatar(type, index)?.let { apply(item, it) }
    }

    /**
     * Rebuilds the list from the engine's avatars; items that stay keep their identity. A pending
     * download whose avatar has left the list no longer keeps the use case busy.
     */
    fun refreshItems() {
        val old = items
        items = listOf(addButton) + engine.avatars.map { avatar ->
            val item = old.find { it.getType() == avatar.type && it.getIndex() == avatar.index && !it.isAddButton() }
                ?: AvatarItem(avatar.type, avatar.index, avatar.name, avatar.customized)
            item.isSelected = engine.appliedAvatar === avatar
            item
        }
        if (pendingItem !in items) pendingItem = null
    }

    fun editItem(item: AvatarItem): Boolean {
        if (!item.supportsActions()) return false
        emitter.emit { it.launchCreateAvatarUI(item) }
        return true
    }

    fun canDeleteItems(): Boolean = !isBusy() && items.any { it.supportsActions() }

    private fun apply(item: AvatarItem, avatar: VideoEffectsEngine.Avatar) {
        engine.applyAvatar(avatar)
        items.forEach { it.isSelected = it === item }
        emitter.emit { it.onAvatarItemChanged(item) }
    }
}
