package us.zoom.proguard

/**
 * One entry of the avatar list: the add button, or an avatar of the engine at (type, index).
 * Customized avatars are the ones that support the action sheet.
 */
class AvatarItem(
    private val type: Int,
    private val index: Int,
    val name: String,
    private val customized: Boolean = false,
    private val addButton: Boolean = false
) {
    var isSelected: Boolean = false
    var isDownloading: Boolean = false

    fun isAddButton(): Boolean = addButton

    fun getType(): Int = type

    fun getIndex(): Int = index

    fun supportsActions(): Boolean = customized

    override fun toString(): String = "AvatarItem(type=$type, index=$index, name=$name)"
}
