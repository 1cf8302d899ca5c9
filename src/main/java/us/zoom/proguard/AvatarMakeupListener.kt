package us.zoom.proguard

/**
 * One video filter of the engine at (type, index), despite its name. Some filters can't be
 * combined with an avatar.
 */
class AvatarMakeupListener(
    val type: Int,
    val index: Int,
    val name: String,
    val unavailableWithAvatars: Boolean = false
) {
    var isSelected: Boolean = false
    var isDownloading: Boolean = false

    override fun toString(): String = "AvatarMakeupListener(type=$type, index=$index, name=$name)"
}
