/*
 * Tests of the avatar pager through its item views and its bottom sheet. They cover the
 * downloading state and taps ignored during it, removing while downloading, the toast at the
 * maximum count of customized avatars, and the long-click sheet's Select, Delete, Edit and Cancel
 * rows. Editor starts are checked through the intent the activity started.
 */
package us.zoom.feature.videoeffects.ui.avatar

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import us.zoom.feature.videoeffects.VideoEffectsScreens.composeRows
import us.zoom.feature.videoeffects.VideoEffectsScreens.idle
import us.zoom.feature.videoeffects.VideoEffectsScreens.names
import us.zoom.feature.videoeffects.VideoEffectsScreens.page
import us.zoom.feature.videoeffects.VideoEffectsScreens.remove
import us.zoom.feature.videoeffects.VideoEffectsScreens.screen
import us.zoom.feature.videoeffects.VideoEffectsScreens.startApp
import us.zoom.feature.videoeffects.VideoEffectsScreens.state
import us.zoom.stubs.CreateCustomized3DAvatarActivity
import us.zoom.videomeetings.R

@RunWith(RobolectricTestRunner::class)
class Zm3DAvatarFragmentTest {
    /**
     * JUnit makes a new instance for each test, so each test starts its own app.
     */
    private val activity = startApp().get()
    private val pager = activity.screen<Zm3DAvatarFragment>(R.id.avatarScreen).binding.viewPager

    /**
     * Null while no sheet is shown under this tag.
     */
    private fun sheet() = activity.supportFragmentManager.findFragmentByTag("Zm3DAvatarBottomSheet") as Zm3DAvatarBottomSheet?

    private fun longClick(name: String) {
        pager.page(name).performLongClick()
        idle()
    }

    private fun startedEditor(): Pair<Int, Int> {
        // nextStartedActivity takes the intent off Robolectric's queue, so each call checks a new
        // start.
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(CreateCustomized3DAvatarActivity::class.java.name, intent.component!!.className)
        // An extra that is absent reads as -1.
        return intent.getIntExtra("extra_edit_avatar_type", -1) to intent.getIntExtra("extra_edit_avatar_index", -1)
    }

    @Test
    fun `an avatar to download shows downloading, ignores taps meanwhile, then shows selected`() {
        pager.page("Fox").performClick()
        // Fox needs a download: right after the tap it shows the downloading state, and it is not
        // yet selected.
        assertEquals("Downloading…", pager.page("Fox").state())

        pager.page("Cat").performClick()
        // A tap during the download is ignored. After idle, only Fox is selected.
        assertEquals("", pager.page("Cat").state())

        idle()
        assertEquals("Selected", pager.page("Fox").state())
        assertEquals("", pager.page("Cat").state())
    }

    @Test
    fun `removing the avatar that is downloading leaves the list answering`() {
        pager.page("My avatar 1").performClick()
        assertEquals("Downloading…", pager.page("My avatar 1").state())
        // Removing the downloading avatar must not leave the list waiting on it: Cat can still be
        // selected afterwards.
        pager.page("My avatar 1").remove().performClick()

        pager.page("Cat").performClick()
        idle()
        assertEquals("Selected", pager.page("Cat").state())
    }

    @Test
    fun `add shows the toast at the maximum, remove makes room, and add then opens the editor`() {
        // Prebuilt avatars show no remove button.
        assertFalse(pager.page("Cat").remove().isShown)
        pager.page("Add").performClick()
        // With three customized avatars, Add shows the maximum-count toast instead of opening the
        // editor.
        assertEquals(activity.getString(R.string.zm_video_effects_toast_exceed_max_customized_avatar_count_371962), ShadowToast.getTextOfLatestToast())

        pager.page("My avatar 1").remove().performClick()
        assertEquals(listOf("Add", "Cat", "Fox", "Panda", "My avatar 2", "My avatar 3"), pager.names())

        pager.page("Add").performClick()
        // The editor start is posted, so it appears only after idle.
        assertNull(shadowOf(activity).nextStartedActivity)
        idle()
        // Neither type nor index extra is set, so the editor opens for a new avatar.
        assertEquals(-1 to -1, startedEditor())

        // Opening the editor added nothing, so a second Add opens it again rather than showing the
        // toast.
        pager.page("Add").performClick()
        idle()
        assertEquals(-1 to -1, startedEditor())
    }

    @Test
    fun `a long click opens the sheet of a customized avatar only, whose Edit and Cancel work`() {
        longClick("Cat")
        // A prebuilt avatar's long click opens no sheet.
        assertNull(sheet())

        longClick("My avatar 2")
        assertEquals(listOf("Select", "Delete", "Edit", "Cancel"), composeRows(sheet()!!.requireView()))
        composeRows(sheet()!!.requireView(), click = "Edit")
        idle()
        // Edit passes type 1 and index 1 for My avatar 2 and closes the sheet.
        assertEquals(1 to 1, startedEditor())
        assertNull(sheet())

        longClick("My avatar 2")
        composeRows(sheet()!!.requireView(), click = "Cancel")
        idle()
        assertNull(sheet())
        // Cancel closes the sheet and starts nothing.
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun `the sheet's Select selects the avatar and its Delete deletes it`() {
        longClick("My avatar 3")
        composeRows(sheet()!!.requireView(), click = "Select")
        idle()
        assertNull(sheet())
        assertEquals("Selected", pager.page("My avatar 3").state())

        longClick("My avatar 2")
        composeRows(sheet()!!.requireView(), click = "Delete")
        idle()
        assertNull(sheet())
        // Delete removes only My avatar 2, and the order of the rest is kept.
        assertEquals(listOf("Add", "Cat", "Fox", "Panda", "My avatar 1", "My avatar 3"), pager.names())
    }
}
