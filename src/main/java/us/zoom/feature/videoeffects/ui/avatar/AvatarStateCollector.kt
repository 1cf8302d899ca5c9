/*
 * Reacts to each emitted avatar UI state by updating the fragment. It refreshes the list, may open
 * the avatar editing activity, and shows or dismisses the action bottom sheet. Every state is
 * checked against all three, so a single emission can trigger several of them.
 */
package us.zoom.feature.videoeffects.ui.avatar

import android.content.Intent
import kotlinx.coroutines.flow.FlowCollector
import us.zoom.feature.videoeffects.data.ZmVideoEffectsServiceImpl
import us.zoom.proguard.ActivityLauncher
import us.zoom.proguard.AvatarLogger
import us.zoom.proguard.AvatarUiState
import us.zoom.proguard.LogFormatter

class AvatarStateCollector(
    private val fragment: Zm3DAvatarFragment,
) : FlowCollector<AvatarUiState> {
    override suspend fun emit(value: AvatarUiState) = handleState(value)

    private fun handleState(state: AvatarUiState) {
        if (state.needsRefresh()) {
            fragment.refreshItems()
        }
        if (state.isEditRequest()) {
            val editType = state.editType()
            val editIndex = state.editIndex()
            // The launch is skipped when the fragment has no context or the service exposes no
            // activity class. A failed launch is logged rather than thrown.
            fragment.context?.let { ctx ->
                ZmVideoEffectsServiceImpl.getInstance().api?.createAvatarActivityClass?.let { clazz ->
                    try {
                        val settingsIntent = Intent(ctx, clazz)
                        // Type and index travel under these two fixed extra keys.
                        settingsIntent.putExtra("extra_edit_avatar_type", editType)
                        settingsIntent.putExtra("extra_edit_avatar_index", editIndex)
                        ActivityLauncher.start(ctx, settingsIntent)
                    } catch (e: Exception) {
                        AvatarLogger.e(
                            "ZmVirtualBackgroundFragment",
                            LogFormatter.format("launch CreateCustomized3DAvatarActivity: ", e)
                        )
                    }
                }
            }
        }
        if (state.shouldShowSheet()) {
            fragment.activity?.supportFragmentManager?.let {
                Zm3DAvatarBottomSheet.showSheet(it, state.actionState())
            }
        } else {
            fragment.activity?.supportFragmentManager?.let {
                Zm3DAvatarBottomSheet.dismissSheet(it)
            }
        }
    }
}
