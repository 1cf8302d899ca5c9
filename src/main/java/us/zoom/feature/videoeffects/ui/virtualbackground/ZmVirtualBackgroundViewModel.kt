/*
 * Relays AvatarEmitter item updates to the fragment as refresh events and hands out the shared
 * VirtualBackgroundUseCase. The view model registers itself on the emitter when created and
 * unregisters in onCleared, so the listener lives exactly as long as the view model.
 */
package us.zoom.feature.videoeffects.ui.virtualbackground

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch
import us.zoom.proguard.AvatarCallbackListener
import us.zoom.proguard.AvatarElementListener
import us.zoom.proguard.AvatarEmitter
import us.zoom.proguard.VirtualBackgroundUseCase

internal class ZmVirtualBackgroundViewModel(
    private val vbUseCase: VirtualBackgroundUseCase,
    val emitter: AvatarEmitter
) : ViewModel(), AvatarCallbackListener {
    companion object {
        private const val TAG = "ZmVirtualBackgroundViewModel"
    }

    /**
     * There is no replay or buffer, so an event emitted with no active collector is dropped.
     */
    private val _refreshEvents = MutableSharedFlow<Any>()
    val refreshEvents: SharedFlow<Any> = _refreshEvents

    init {
        emitter.addListener(this)
    }

    /**
     * The updated item is ignored, and any update triggers a full refresh.
     */
    override fun onItemUpdated(item: AvatarElementListener) {
        refreshUI()
    }

    private fun refreshUI() {
        // emit is a suspend call, so it runs in viewModelScope and the callback returns at once.
        // That scope is cancelled after onCleared.
        viewModelScope.launch {
            _refreshEvents.emit(Any())
        }
    }

    override fun onCleared() {
        emitter.removeListener(this)
        super.onCleared()
    }

    internal fun getVirtualBackgroundUseCase(): VirtualBackgroundUseCase {
        return vbUseCase
    }

    internal class Factory(
        val vbUseCase: VirtualBackgroundUseCase,
        val emitter: AvatarEmitter
    ) : ViewModelProvider.Factory {
        /**
         * Always builds a ZmVirtualBackgroundViewModel, whatever modelClass is passed.
         */
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return ZmVirtualBackgroundViewModel(vbUseCase, emitter) as T
        }
    }
}
