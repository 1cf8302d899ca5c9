package us.zoom.proguard

/**
 * What the video effects use cases tell their listeners through [AvatarEmitter]. A listener
 * overrides the callbacks it cares about; the others keep these defaults.
 */
interface AvatarCallbackListener {
    fun onAvatarItemRefreshed(item: AvatarItem) {}

    fun onAvatarItemChanged(item: AvatarItem) {}

    /**
     * @param item the avatar to edit, or null to create a new one.
     */
    fun launchCreateAvatarUI(item: AvatarItem?) {}

    fun onFilterItemAdded(item: AvatarMakeupListener) {}

    fun onFilterItemRemoved(item: AvatarMakeupListener) {}

    fun onItemUpdated(item: AvatarElementListener) {}

    fun onMakeupListenerAdded(listener: AvatarMakeupListener) =
        AvatarCallbackDefaults.onMakeupListenerAdded(this, listener)

    fun onMakeupListenerRemoved(listener: AvatarMakeupListener) =
        AvatarCallbackDefaults.onMakeupListenerRemoved(this, listener)

    fun onElementListenerAdded(listener: AvatarElementListener) =
        AvatarCallbackDefaults.onElementListenerAdded(this, listener)

    fun onDownloadListenerAdded(listener: AvatarDownloadListener) =
        AvatarCallbackDefaults.onDownloadListenerAdded(this, listener)

    fun onDownloadListenerRemoved(listener: AvatarDownloadListener) =
        AvatarCallbackDefaults.onDownloadListenerRemoved(this, listener)
}
