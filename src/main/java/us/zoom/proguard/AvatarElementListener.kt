package us.zoom.proguard

/**
 * One virtual background entry, despite its name: None, Blur, a picked image (its path) or the
 * add button.
 */
class AvatarElementListener(val kind: Kind, val path: String? = null) {
    enum class Kind { NONE, BLUR, IMAGE, ADD }

    var isSelected: Boolean = false

    fun isAddButton(): Boolean = kind == Kind.ADD

    fun isBlur(): Boolean = kind == Kind.BLUR

    override fun toString(): String = "AvatarElementListener(kind=$kind, path=$path)"
}
