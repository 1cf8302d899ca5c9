/*
 * Keeps video filter state across configuration changes and turns engine callbacks into UI refresh
 * signals. It registers with the callback data source and the avatar emitter when it is built and
 * unregisters in onCleared, so both registrations last exactly as long as the view model. Download
 * results, filter additions and filter removals all end in one empty event on a shared flow, which
 * the fragment collects to redraw its list. The nested factory passes the three dependencies
 * through unchanged.
 */
package us.zoom.feature.videoeffects.ui.videofilters

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch
import us.zoom.proguard.AvatarCallbackListener
import us.zoom.proguard.AvatarEmitter
import us.zoom.proguard.AvatarLogger
import us.zoom.proguard.AvatarMakeupListener
import us.zoom.proguard.VECallbackDataSource
import us.zoom.proguard.VEAvatarCallback
import us.zoom.proguard.VideoFilterUseCase

class ZmVideoFilterViewModel(
    val callbackDataSource: VECallbackDataSource,
    val vfUseCase: VideoFilterUseCase,
    val emitter: AvatarEmitter
) : ViewModel(), VEAvatarCallback, AvatarCallbackListener {

    companion object {

        private const val TAG = "ZmVideoFilterViewModel"
    }

    /**
     * The flow has no replay and no buffer, so an event emitted while nothing is collecting is not
     * kept.
     */
    private val _events = MutableSharedFlow<Any>()
    val events: SharedFlow<Any> = _events

    init {
        callbackDataSource.registerVECallback(this)
        emitter.addListener(this)
    }

    override fun onCleared() {
        callbackDataSource.unregisterVECallback(this)
        emitter.removeListener(this)
        super.onCleared()
    }

    override fun onFaceMakeupDataDownloaded(
        result: Boolean,
        type: Int,
        index: Int,
        category: Int
    ) {
        // Downloads of other categories are ignored here
        if (category == 1) {
            AvatarLogger.d(TAG, "onFaceMakeupDataDownloaded() called with: result = [$result], type = [$type], index = [$index], category = [$category]")
            // Only a successful download is recorded in the use case, but the list refreshes
            // either way.
            if (result) {
                vfUseCase.onItemDownloaded(type, index)
            }
            refreshUI()
        }
    }

    override fun onFilterItemAdded(item: AvatarMakeupListener) {
        refreshUI()
    }

    override fun onFilterItemRemoved(item: AvatarMakeupListener) {
        refreshUI()
    }

    private fun refreshUI() {
        // Each event is a new Any whose value means nothing; only its arrival matters. The emit is
        // launched on viewModelScope because it suspends.
        viewModelScope.launch { _events.emit(Any()) }
    }

    class Factory(
        val callbackDataSource: VECallbackDataSource,
        val vfUseCase: VideoFilterUseCase,
        val emitter: AvatarEmitter
    ) : ViewModelProvider.Factory {

        /**
         * The cast is unchecked because modelClass is ignored and a ZmVideoFilterViewModel is
         * always built. It is correct only when this factory is asked for that class.
         */
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T =
            ZmVideoFilterViewModel(
                callbackDataSource = callbackDataSource,
                vfUseCase = vfUseCase,
                emitter = emitter
            ) as T
    }
}
