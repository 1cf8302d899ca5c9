package us.zoom.proguard

/**
 * Default of [VEAvatarCallback.onCustom3DAvatarElementDownloaded]: one element of a customized
 * avatar arrived; the whole avatar is reported by onCustom3DAvatarAllElementsInAvatarDownloaded.
 */
object VEAvatarCallbackHelper {
    private const val TAG = "VEAvatarCallbackHelper"

    fun onCustom3DAvatarElementDownloaded(
        callback: VEAvatarCallback, result: Boolean, type: Int, index: Int, category: Int
    ) {
        AvatarLogger.d(TAG, "onCustom3DAvatarElementDownloaded() $callback, result=$result, type=$type, index=$index, category=$category")
    }
}
