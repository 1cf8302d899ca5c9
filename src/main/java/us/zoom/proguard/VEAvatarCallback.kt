package us.zoom.proguard

/**
 * The video effects engine's four download callbacks. Categories of onFaceMakeupDataDownloaded:
 * 1 for video filters, 5 for avatars that are not customized.
 */
interface VEAvatarCallback {
    fun onCustom3DAvatarElementDownloaded(result: Boolean, type: Int, index: Int, category: Int) =
        VEAvatarCallbackHelper.onCustom3DAvatarElementDownloaded(this, result, type, index, category)

    fun onCustom3DAvatarAllElementsInDefaultComponentDownloaded(result: Boolean) {}

    fun onCustom3DAvatarAllElementsInAvatarDownloaded(result: Boolean, type: Int, index: Int) {}

    fun onFaceMakeupDataDownloaded(result: Boolean, type: Int, index: Int, category: Int) {}
}
