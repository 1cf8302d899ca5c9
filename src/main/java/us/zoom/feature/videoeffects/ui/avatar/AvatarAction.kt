package us.zoom.feature.videoeffects.ui.avatar

import androidx.annotation.StringRes
import us.zoom.proguard.AvatarItem
import us.zoom.videomeetings.R

/**
 * One action of the avatar action sheet, with its label and what it does with the avatar.
 */
sealed class AvatarAction(@StringRes val label: Int, val action: (AvatarItem) -> Unit) {
    class Select(action: (AvatarItem) -> Unit) : AvatarAction(R.string.zm_btn_select, action)

    class Delete(action: (AvatarItem) -> Unit) : AvatarAction(R.string.zm_btn_delete, action)

    class Edit(action: (AvatarItem) -> Unit) : AvatarAction(R.string.zm_btn_edit, action)
}
