package us.zoom.proguard

import us.zoom.stubs.VideoEffectsEngine

/**
 * Deletes customized avatars from the engine.
 */
class CustomAvatarUseCase(private val engine: VideoEffectsEngine) {
    fun deleteItem(item: AvatarItem): Boolean =
        item.supportsActions() && engine.deleteCustomizedAvatar(item.getIndex())
}
