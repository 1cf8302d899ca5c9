/*
 * Renders the composable held in ComposableSingletonsZClipsRecordingPageKt.lambda1 inside a set-up
 * ComponentActivity. The test then gathers every content description in its unmerged semantics
 * tree and expects exactly one, the close string.
 */
package us.zoom.zclips.ui.recording

import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import us.zoom.videomeetings.R

@RunWith(RobolectricTestRunner::class)
class ComposableSingletonsZClipsRecordingPageKtTest {

    /**
     * Descriptions are collected depth-first, with each node's own before its children's. Reading
     * the unmerged tree keeps child descriptions from being folded into their parents.
     */
    private fun SemanticsNode.descriptions(): List<String> =
        config.getOrNull(SemanticsProperties.ContentDescription).orEmpty() +
            children.flatMap { it.descriptions() }

    @Test
    fun `lambda1 shows an icon described by the close string`() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        val composeView = ComposeView(activity)
        composeView.setContent(ComposableSingletonsZClipsRecordingPageKt.lambda1)
        activity.setContentView(composeView)
        // Idling the main looper lets composition run before the semantics tree is read.
        shadowOf(Looper.getMainLooper()).idle()

        // The ComposeView's first child is the compose root, which exposes the semantics owner.
        val root = (composeView.getChildAt(0) as ViewRootForTest).semanticsOwner.unmergedRootSemanticsNode
        assertEquals(listOf(activity.getString(R.string.zm_btn_close)), root.descriptions())
    }
}
