package us.zoom.proguard

import us.zoom.feature.videoeffects.ui.avatar.Zm3DAvaterActionState

/**
 * One event of the avatar view model: redraw the list, open the avatar editor (a new avatar when
 * no type and index are given), and show or hide the action sheet.
 */
data class AvatarUiState(
    val refreshCurrent: Boolean = false,
    val showCreateUi: Boolean = false,
    val editableItemType: Int = -1,
    val editableItemIndex: Int = -1,
    val showAvatarDetailAction: Boolean = false,
    val showAvatarDetailActionState: Zm3DAvaterActionState = Zm3DAvaterActionState()
) {
    fun needsRefresh(): Boolean = refreshCurrent

    fun isEditRequest(): Boolean = showCreateUi

    fun editType(): Int = editableItemType

    fun editIndex(): Int = editableItemIndex

    fun shouldShowSheet(): Boolean = showAvatarDetailAction

    fun actionState(): Zm3DAvaterActionState = showAvatarDetailActionState
}
