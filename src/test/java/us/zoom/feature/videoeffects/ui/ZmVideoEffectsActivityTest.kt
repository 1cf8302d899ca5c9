/*
 * Starts the app once and checks that the activity holds its four video effects screens under
 * their fragment ids. Three screens list their initial items in order; the studio effect screen is
 * only checked to be resumed.
 */
package us.zoom.feature.videoeffects.ui

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import us.zoom.feature.videoeffects.VideoEffectsScreens.items
import us.zoom.feature.videoeffects.VideoEffectsScreens.names
import us.zoom.feature.videoeffects.VideoEffectsScreens.screen
import us.zoom.feature.videoeffects.VideoEffectsScreens.startApp
import us.zoom.feature.videoeffects.ui.avatar.Zm3DAvatarFragment
import us.zoom.feature.videoeffects.ui.studioeffect.ZmStudioEffectFragment
import us.zoom.feature.videoeffects.ui.videofilters.ZmVideoFilterFragment
import us.zoom.feature.videoeffects.ui.virtualbackground.ZmVirtualBackgroundFragment
import us.zoom.videomeetings.R

@RunWith(RobolectricTestRunner::class)
class ZmVideoEffectsActivityTest {
    @Test
    fun `the start shows the four video effects screens with their items`() {
        val activity = startApp().get()

        // The avatar pager puts Add first, then three prebuilt avatars, then three customized
        // ones.
        assertEquals(
            listOf("Add", "Cat", "Fox", "Panda", "My avatar 1", "My avatar 2", "My avatar 3"),
            activity.screen<Zm3DAvatarFragment>(R.id.avatarScreen).binding.viewPager.names()
        )
        // Before any image is picked, the virtual backgrounds are None, Blur and the add button.
        assertEquals(
            listOf("None", "Blur", "Add"),
            activity.screen<ZmVirtualBackgroundFragment>(R.id.virtualBackgroundScreen).binding.recyclerView.items().names()
        )
        assertEquals(
            listOf("Sepia", "Mono", "Sunglasses", "Party hat"),
            activity.screen<ZmVideoFilterFragment>(R.id.videoFilterScreen).binding.recyclerView.items().names()
        )
        // The studio effect screen is only checked to be resumed, since no item list of it is read
        // here.
        assertTrue(activity.screen<ZmStudioEffectFragment>(R.id.studioEffectScreen).isResumed)
    }
}
