/*
 * Stand-in for the native video effects engine, which is not part of this code. It keeps a small
 * catalogue in memory (built-in avatars, customized avatars saved earlier, filters), "downloads"
 * and applies avatars, filters and backgrounds, and posts each result on the main looper: the
 * downloads through the four VEAvatarCallback callbacks, an applied background back to its caller.
 */
package us.zoom.stubs

import android.os.Handler
import android.os.Looper
import us.zoom.proguard.VEAvatarCallback

class VideoEffectsEngine {
    companion object {
        const val AVATAR_TYPE_BUILT_IN = 0
        const val AVATAR_TYPE_CUSTOMIZED = 1
        const val CATEGORY_FILTER = 1
        const val CATEGORY_AVATAR = 5
    }

    class Avatar(val type: Int, val index: Int, val name: String, var downloaded: Boolean) {
        val customized: Boolean get() = type == AVATAR_TYPE_CUSTOMIZED
    }

    class Filter(
        val type: Int, val index: Int, val name: String,
        val unavailableWithAvatars: Boolean, var downloaded: Boolean
    )

    var callback: VEAvatarCallback? = null
    private val handler = Handler(Looper.getMainLooper())

    val avatars = mutableListOf(
        Avatar(AVATAR_TYPE_BUILT_IN, 0, "Cat", true),
        Avatar(AVATAR_TYPE_BUILT_IN, 1, "Fox", false),
        Avatar(AVATAR_TYPE_BUILT_IN, 2, "Panda", false),
        Avatar(AVATAR_TYPE_CUSTOMIZED, 0, "My avatar 1", false),
        Avatar(AVATAR_TYPE_CUSTOMIZED, 1, "My avatar 2", false),
        Avatar(AVATAR_TYPE_CUSTOMIZED, 2, "My avatar 3", false)
    )
    val filters = listOf(
        Filter(0, 0, "Sepia", false, true),
        Filter(0, 1, "Mono", false, false),
        Filter(0, 2, "Sunglasses", true, true),
        Filter(0, 3, "Party hat", true, false)
    )
    var appliedAvatar: Avatar? = null
        private set
    var appliedFilter: Filter? = null
        private set
    var appliedBackground: String? = null
        private set
    var defaultComponentDownloaded = false
        private set

    fun isAvatarOn(): Boolean = appliedAvatar != null

    fun findAvatar(type: Int, index: Int): Avatar? = avatars.find { it.type == type && it.index == index }

    fun findFilter(type: Int, index: Int): Filter? = filters.find { it.type == type && it.index == index }

    fun downloadAvatar(type: Int, index: Int) {
        handler.post {
            val avatar = findAvatar(type, index)
            avatar?.downloaded = true
            if (avatar?.customized == true) {
                callback?.onCustom3DAvatarElementDownloaded(true, type, index, CATEGORY_AVATAR)
                callback?.onCustom3DAvatarAllElementsInAvatarDownloaded(true, type, index)
            } else {
                callback?.onFaceMakeupDataDownloaded(avatar != null, type, index, CATEGORY_AVATAR)
            }
        }
    }

    /**
     * Turns the avatar at (type, index) on, or avatars off with null.
     */
    fun applyAvatar(avatar: Avatar?) {
        appliedAvatar = avatar
    }

    fun deleteCustomizedAvatar(index: Int): Boolean {
        val avatar = findAvatar(AVATAR_TYPE_CUSTOMIZED, index) ?: return false
        if (appliedAvatar == avatar) appliedAvatar = null
        return avatars.remove(avatar)
    }

    fun downloadDefaultComponent() {
        handler.post {
            defaultComponentDownloaded = true
            callback?.onCustom3DAvatarAllElementsInDefaultComponentDownloaded(true)
        }
    }

    fun downloadFilter(type: Int, index: Int) {
        handler.post {
            val filter = findFilter(type, index)
            filter?.downloaded = true
            callback?.onFaceMakeupDataDownloaded(filter != null, type, index, CATEGORY_FILTER)
        }
    }

    fun applyFilter(filter: Filter?) {
        appliedFilter = filter
    }

    /**
     * Applies a background (an image path, "blur", or null for none) and reports it done.
     */
    fun applyBackground(background: String?, onApplied: () -> Unit) {
        handler.post {
            appliedBackground = background
            onApplied()
        }
    }
}
