/*
 * Turns a Zm3DAvaterActionState into a Compose column of tappable full-width text rows built from
 * ZmBaseActionItem entries.
 */
package us.zoom.feature.videoeffects.ui.avatar

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import us.zoom.uinova.compose.ZmBaseActionItem
import us.zoom.videomeetings.R

/**
 * One row per action of the state, each run on its target avatar, then a Cancel row. Delete is
 * shown in red.
 */
@Composable
fun Zm3DAvatarBottomSheetContent(state: Zm3DAvaterActionState) {
    // Each action runs on state.targetItem at tap time, so a null target makes the tap do nothing.
    // The Cancel row calls state.onCancel instead.
    val rows = state.actions.map { action ->
        ZmBaseActionItem(
            text = stringResource(action.label),
            textColor = if (action is AvatarAction.Delete) Color.Red else null,
            onClick = { state.targetItem?.let(action.action) }
        )
    } + ZmBaseActionItem(text = stringResource(R.string.zm_btn_cancel), onClick = state.onCancel)
    Column(modifier = Modifier.fillMaxWidth()) {
        // Rows whose textColor is null are drawn in black.
        rows.forEach { row ->
            Text(
                text = row.text,
                color = row.textColor ?: Color.Black,
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable(onClick = row.onClick)
                    .padding(16.dp)
            )
        }
    }
}
