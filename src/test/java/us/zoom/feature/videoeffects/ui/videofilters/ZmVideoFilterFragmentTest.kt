/*
 * Tests of the video filter list through its item views, on a fresh app per test. A filter that is
 * not downloaded shows the downloading state until idle and is then selected; a second tap removes
 * it. With an avatar on, a filter marked unavailable with avatars shows a toast instead.
 */
package us.zoom.feature.videoeffects.ui.videofilters

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import us.zoom.feature.videoeffects.VideoEffectsScreens.idle
import us.zoom.feature.videoeffects.VideoEffectsScreens.items
import us.zoom.feature.videoeffects.VideoEffectsScreens.named
import us.zoom.feature.videoeffects.VideoEffectsScreens.page
import us.zoom.feature.videoeffects.VideoEffectsScreens.screen
import us.zoom.feature.videoeffects.VideoEffectsScreens.startApp
import us.zoom.feature.videoeffects.VideoEffectsScreens.state
import us.zoom.feature.videoeffects.ui.avatar.Zm3DAvatarFragment
import us.zoom.videomeetings.R

@RunWith(RobolectricTestRunner::class)
class ZmVideoFilterFragmentTest {
    private val activity = startApp().get()
    private val list = activity.screen<ZmVideoFilterFragment>(R.id.videoFilterScreen).binding.recyclerView

    /**
     * Lays the list out and looks the view up again on each call, so the state is read from the
     * current layout.
     */
    private fun filter(name: String) = list.items().named(name)

    @Test
    fun `a tap downloads a filter, then shows it selected, and a second tap removes it`() {
        filter("Mono").performClick()
        // Mono must be downloaded first, so it is not selected until idle lets the download
        // finish.
        assertEquals("Downloading…", filter("Mono").state())

        idle()
        assertEquals("Selected", filter("Mono").state())

        filter("Mono").performClick()
        // Tapping the selected filter again removes it instead of reapplying it.
        assertEquals("", filter("Mono").state())
    }

    @Test
    fun `with an avatar on, a filter that can't be combined with avatars shows the toast and stays unselected`() {
        // Selecting Cat turns an avatar on.
        activity.screen<Zm3DAvatarFragment>(R.id.avatarScreen).binding.viewPager.page("Cat").performClick()

        filter("Sunglasses").performClick()
        assertEquals(activity.getString(R.string.zm_video_effects_toast_filter_unavailable_with_avatars_210764), ShadowToast.getTextOfLatestToast())
        // Sunglasses stays unselected.
        assertEquals("", filter("Sunglasses").state())

        filter("Sepia").performClick()
        // A filter without that restriction is still applied while the avatar is on.
        assertEquals("Selected", filter("Sepia").state())
    }
}
