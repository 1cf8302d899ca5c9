/*
 * Turns avatar download and item callbacks into one stream of UI states that a screen collects.
 * The view model registers with the callback source and the emitter when it is built and
 * unregisters in onCleared. Successful download callbacks are passed to the avatar use case, and
 * every handled callback then emits a refresh state. User requests work the same way: creating or
 * editing an avatar, showing the item action sheet and dismissing it. Each of these is emitted as
 * an AvatarUiState that sets the relevant flags.
 */
package us.zoom.feature.videoeffects.ui.avatar

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch
import us.zoom.proguard.AvatarCallbackDefaults
import us.zoom.proguard.AvatarDownloadListener
import us.zoom.proguard.AvatarElementListener
import us.zoom.proguard.AvatarEmitter
import us.zoom.proguard.AvatarCallbackListener
import us.zoom.proguard.AvatarItem
import us.zoom.proguard.AvatarLogger
import us.zoom.proguard.AvatarMakeupListener
import us.zoom.proguard.AvatarUiState
import us.zoom.proguard.AvatarUseCase
import us.zoom.proguard.CustomAvatarUseCase
import us.zoom.proguard.VEAvatarCallback
import us.zoom.proguard.VEAvatarCallbackHelper
import us.zoom.proguard.VECallbackDataSource

class Zm3DAvatarViewModel(
    private val callbackDataSource: VECallbackDataSource,
    private val avatarUseCase: AvatarUseCase,
    private val cusAvatarUseCase: CustomAvatarUseCase,
    private val emitter: AvatarEmitter
) : ViewModel(), VEAvatarCallback, AvatarCallbackListener {

    companion object {
        private const val TAG = "Zm3DAvatarViewModel"
    }

    /**
     * With no replay and no extra buffer, an emit that has no active collector is dropped. When
     * collectors exist, emit suspends until every collector has taken the value.
     */
    private val mutableEvents = MutableSharedFlow<AvatarUiState>()

    /**
     * This is a read-only view, so only this class can emit.
     */
    val events: SharedFlow<AvatarUiState> = mutableEvents

    /**
     * Registration happens at construction, so callbacks can arrive before the UI starts
     * collecting. Any refresh emitted in that window is lost.
     */
    init {
        callbackDataSource.registerVECallback(this)
        emitter.addListener(this)
    }

    override fun onCustom3DAvatarElementDownloaded(
        result: Boolean,
        type: Int,
        index: Int,
        category: Int
    ) {
        // Handling is delegated to the helper, which receives this instance so it can call back
        // into it.
        VEAvatarCallbackHelper.onCustom3DAvatarElementDownloaded(this, result, type, index, category)
    }

    private fun refreshUI() {
        // emit is a suspend call, so it runs in viewModelScope. That coroutine is cancelled once
        // the view model is cleared.
        viewModelScope.launch {
            mutableEvents.emit(
                AvatarUiState(
                    refreshCurrent = true
                )
            )
        }
    }

    override fun onAvatarItemRefreshed(item: AvatarItem) {
        refreshUI()
    }

    override fun onAvatarItemChanged(item: AvatarItem) {
        refreshUI()
    }

    override fun onCustom3DAvatarAllElementsInDefaultComponentDownloaded(result: Boolean) {
        AvatarLogger.log(TAG, "onCustom3DAvatarAllElementsInDefaultComponentDownloaded() called, result=${result}")
        // The defaults are notified only on success. The refresh below runs either way, so the UI
        // also updates after a failure.
        if (result) {
            AvatarCallbackDefaults.onDefaultComponentDownloaded(this)
        }
        refreshUI()
    }

    override fun onCustom3DAvatarAllElementsInAvatarDownloaded(
        result: Boolean,
        type: Int,
        index: Int
    ) {
        AvatarLogger.log(TAG, "onCustom3DAvatarAllElementsInDefaultComponentDownloaded() called, result=${result}, type=${type}, index=${index}")
        if (result) {
            avatarUseCase.onAvatarElementsDownloaded(type, index)
        }
        refreshUI()
    }

    override fun onFaceMakeupDataDownloaded(
        result: Boolean,
        type: Int,
        index: Int,
        category: Int
    ) {
        // Only category 5 is handled. Every other category returns early, with no log and no
        // refresh.
        if (category != 5) {
            return
        }
        AvatarLogger.log(
            TAG,
            "onFaceMakeupDataDownloaded() called with: result = [$result], type = [$type], index = [$index]," +
                    " category = [$category]"
        )
        if (result) {
            avatarUseCase.onAvatarElementsDownloaded(type, index)
        }
        refreshUI()
    }

    override fun onMakeupListenerAdded(listener: AvatarMakeupListener) {
        AvatarCallbackDefaults.onMakeupListenerAdded(this, listener)
    }

    override fun onMakeupListenerRemoved(listener: AvatarMakeupListener) {
        AvatarCallbackDefaults.onMakeupListenerRemoved(this, listener)
    }

    /**
     * Launch 3D avatar creation UI.
     *
     * @param item [AvatarItem] to be edited. [item] == null indicates we are creating a new
     *             3D avatar.
     */
    override fun launchCreateAvatarUI(item: AvatarItem?) {
        AvatarLogger.log(TAG, "launchCreateAvatarUI(), item=$item")
        // Both branches set showCreateUi. The edit branch also carries the item's type and index
        // so the create UI knows which avatar to open.
        viewModelScope.launch {
            if (item == null) {
                mutableEvents.emit(AvatarUiState(showCreateUi = true))
            } else {
                mutableEvents.emit(AvatarUiState(showCreateUi = true, editableItemType = item.getType(), editableItemIndex = item.getIndex()))
            }
        }
    }

    fun getCusAvatarUseCase() = cusAvatarUseCase

    fun getAvatarUseCase() = avatarUseCase

    fun getCallbackDataSource() = callbackDataSource

    fun getEmitter() = emitter

    override fun onDownloadListenerRemoved(listener: AvatarDownloadListener) {
        AvatarCallbackDefaults.onDownloadListenerRemoved(this, listener)
    }

    override fun onDownloadListenerAdded(listener: AvatarDownloadListener) {
        AvatarCallbackDefaults.onDownloadListenerAdded(this, listener)
    }

    override fun onElementListenerAdded(listener: AvatarElementListener) {
        AvatarCallbackDefaults.onElementListenerAdded(this, listener)
    }

    /**
     * Unregistering here stops the callback source and the emitter from calling into a cleared
     * view model.
     */
    override fun onCleared() {
        callbackDataSource.unregisterVECallback(this)
        emitter.removeListener(this)
        super.onCleared()
    }

    /**
     * Delete [item].
     *
     * @param item [AvatarItem] to be deleted.
     *
     * @return true if [item] is deleted, false otherwise.
     */
    fun deleteCustomAvatar(item: AvatarItem): Boolean {
        // The item list is refreshed even when deleteItem returns false, and that result is passed
        // back to the caller unchanged.
        val ret = cusAvatarUseCase.deleteItem(item)
        avatarUseCase.refreshItems()
        refreshUI()
        return ret
    }

    fun isSelectable(item: AvatarItem): Boolean {
        // The result of selectItem is returned as is.
        return avatarUseCase.selectItem(item)
    }

    fun isEditable(item: AvatarItem): Boolean {
        return avatarUseCase.editItem(item)
    }

    fun showAvatarActions(item: AvatarItem): Boolean {
        // Items without action support get false and no event. Every other path returns true.
        if (!item.supportsActions()) return false
        val actionList = mutableListOf<AvatarAction>()
        // Select and Edit are always added and Delete only when canDeleteItems is true, which
        // gives the order Select, Delete, Edit. Each action discards its own result and then
        // dismisses the sheet.
        actionList.add(AvatarAction.Select {
            isSelectable(it)
            dismissAvatarActions()
        })

        if (avatarUseCase.canDeleteItems()) {
            actionList.add(AvatarAction.Delete {
                deleteCustomAvatar(it)
                dismissAvatarActions()
            })
        }

        actionList.add(AvatarAction.Edit {
            isEditable(it)
            dismissAvatarActions()
        })

        if (actionList.size > 0) {
            // The emitted state holds the item, the action list and a cancel callback that
            // dismisses the sheet.
            viewModelScope.launch {
                mutableEvents.emit(
                    AvatarUiState(
                        showAvatarDetailAction = true,
                        showAvatarDetailActionState = Zm3DAvaterActionState(
                            targetItem = item,
                            actions = actionList,
                            onCancel = {
                                dismissAvatarActions()
                            }
                        )
                    )
                )
            }
        }

        return true
    }

    fun dismissAvatarActions() {
        // The hide state and the refresh from refreshUI are emitted in two separately launched
        // coroutines.
        viewModelScope.launch {
            mutableEvents.emit(
                AvatarUiState(showAvatarDetailAction = false)
            )
        }
        refreshUI()
    }

    /**
     * Holds the four dependencies and hands the same instances to every view model it creates.
     */
    class Factory(
        private val callbackDataSource: VECallbackDataSource,
        private val avatarUseCase: AvatarUseCase,
        private val cusAvatarUseCase: CustomAvatarUseCase,
        private val emitter: AvatarEmitter
    ) : ViewModelProvider.Factory {

        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // A new Zm3DAvatarViewModel is built for any modelClass requested and then cast to T
            // without a check.
            return Zm3DAvatarViewModel(
                callbackDataSource,
                avatarUseCase,
                cusAvatarUseCase,
                emitter
            ) as T
        }

        fun getCusAvatarUseCase() = cusAvatarUseCase
        fun getAvatarUseCase() = avatarUseCase
        fun getCallbackDataSource() = callbackDataSource
        fun getEmitter() = emitter
    }
}
