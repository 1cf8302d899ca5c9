/*
 * Passes the engine's four download callbacks on to registered listeners, each event with its
 * arguments unchanged and to every listener in registration order; with no listener registered, an
 * event is dropped.
 */
package us.zoom.proguard

import java.util.concurrent.CopyOnWriteArrayList

/**
 * Receives the engine's callbacks and passes each on to every registered callback.
 */
class VECallbackDataSource : VEAvatarCallback {
    /**
     * Copy-on-write: a listener that registers or unregisters while an event is being passed on
     * changes the list only for later events, and iteration cannot throw
     * ConcurrentModificationException.
     */
    private val callbacks = CopyOnWriteArrayList<VEAvatarCallback>()

    fun registerVECallback(callback: VEAvatarCallback) {
        // Registering the same listener twice keeps a single entry, so it still gets each event
        // once.
        callbacks.addIfAbsent(callback)
    }

    fun unregisterVECallback(callback: VEAvatarCallback) {
        callbacks.remove(callback)
    }

    /**
     * This override replaces the interface default, so the data source logs nothing itself; each
     * listener's own version runs instead, which may be that default.
     */
    override fun onCustom3DAvatarElementDownloaded(result: Boolean, type: Int, index: Int, category: Int) =
        callbacks.forEach { it.onCustom3DAvatarElementDownloaded(result, type, index, category) }

    override fun onCustom3DAvatarAllElementsInDefaultComponentDownloaded(result: Boolean) =
        callbacks.forEach { it.onCustom3DAvatarAllElementsInDefaultComponentDownloaded(result) }

    override fun onCustom3DAvatarAllElementsInAvatarDownloaded(result: Boolean, type: Int, index: Int) =
        callbacks.forEach { it.onCustom3DAvatarAllElementsInAvatarDownloaded(result, type, index) }

    override fun onFaceMakeupDataDownloaded(result: Boolean, type: Int, index: Int, category: Int) =
        callbacks.forEach { it.onFaceMakeupDataDownloaded(result, type, index, category) }
}
