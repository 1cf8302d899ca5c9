/*
 * AvatarCallbackListener's default registration methods delegate here, passing themselves as
 * owner. The logging functions write both objects' toString() at debug level under one tag.
 */
package us.zoom.proguard

/**
 * The default bodies of [AvatarCallbackListener]'s callbacks. Listener registrations are only
 * logged.
 */
object AvatarCallbackDefaults {
    private const val TAG = "AvatarCallbackDefaults"

    /**
     * Follows a successful download of the default avatar component: the new-avatar creator opens.
     */
    fun onDefaultComponentDownloaded(listener: AvatarCallbackListener) {
        // Passing null asks the listener to create a new avatar rather than edit an existing one.
        listener.launchCreateAvatarUI(null)
    }

    fun onMakeupListenerAdded(owner: AvatarCallbackListener, listener: AvatarMakeupListener) {
        AvatarLogger.d(TAG, "onMakeupListenerAdded() $owner, $listener")
    }

    fun onMakeupListenerRemoved(owner: AvatarCallbackListener, listener: AvatarMakeupListener) {
        AvatarLogger.d(TAG, "onMakeupListenerRemoved() $owner, $listener")
    }

    fun onElementListenerAdded(owner: AvatarCallbackListener, listener: AvatarElementListener) {
        AvatarLogger.d(TAG, "onElementListenerAdded() $owner, $listener")
    }

    fun onDownloadListenerAdded(owner: AvatarCallbackListener, listener: AvatarDownloadListener) {
        AvatarLogger.d(TAG, "onDownloadListenerAdded() $owner, $listener")
    }

    fun onDownloadListenerRemoved(owner: AvatarCallbackListener, listener: AvatarDownloadListener) {
        AvatarLogger.d(TAG, "onDownloadListenerRemoved() $owner, $listener")
    }
}
