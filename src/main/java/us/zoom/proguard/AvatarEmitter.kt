/*
 * Keeps a thread-safe list of listeners with no duplicates and runs each emitted event on every
 * listener in the order they were added.
 */
package us.zoom.proguard

import java.util.concurrent.CopyOnWriteArrayList

/**
 * Tells every added [AvatarCallbackListener] what the use cases report.
 */
class AvatarEmitter {
    /**
     * Because the list is copy-on-write, a listener can add or remove listeners during emit, and
     * the loop keeps going over the snapshot taken when it started.
     */
    private val listeners = CopyOnWriteArrayList<AvatarCallbackListener>()

    fun addListener(listener: AvatarCallbackListener) {
        listeners.addIfAbsent(listener)
    }

    fun removeListener(listener: AvatarCallbackListener) {
        listeners.remove(listener)
    }

    fun emit(event: (AvatarCallbackListener) -> Unit) {
        listeners.forEach(event)
    }
}
