/*
 * Keeps a single composable lambda in an object so one instance is reused; it draws the
 * zm_clips_icon_down drawable tinted white.
 */
package us.zoom.zclips.ui.recording

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource

import us.zoom.videomeetings.R

object ComposableSingletonsZClipsRecordingPageKt {
    /**
     * Resources are resolved at composition time, so the content description follows the current
     * locale.
     */
    val lambda1: @Composable () -> Unit = {
        Icon(
            painter = painterResource(R.drawable.zm_clips_icon_down),
            contentDescription = stringResource(R.string.zm_btn_close),
            tint = Color.White
        )
    }
}
