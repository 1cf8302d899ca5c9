package us.zoom.proguard

/**
 * Listener type of avatar downloads, announced through AvatarCallbackListener.
 */
interface AvatarDownloadListener
