/*
 * Exercises the video effects use cases as ZmVideoEffectsDiContainer wires them over an in-memory
 * VideoEffectsEngine. Engine downloads are posted to the main looper and only land when idle()
 * runs, which is how the tests observe busy states and deferred selection. Each test picks items
 * by their catalogue names, so it depends on the engine's fixed lists: Cat is built in and
 * downloaded, My avatar 1 is customized and not downloaded, Sunglasses and Party hat cannot be
 * combined with avatars, and Party hat is not downloaded.
 */
package us.zoom.proguard

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import us.zoom.feature.videoeffects.VideoEffectsScreens.idle
import us.zoom.feature.videoeffects.data.ZmVideoEffectsDiContainer
import us.zoom.feature.videoeffects.ui.avatar.Zm3DAvatarViewModel
import us.zoom.feature.videoeffects.ui.videofilters.ZmVideoFilterViewModel
import us.zoom.stubs.VideoEffectsEngine

/**
 * The use cases' rules, as the container wires them, with the view models that pass the engine's
 * callbacks on.
 */
@RunWith(RobolectricTestRunner::class)
class VideoEffectsUseCasesTest {
    /**
     * Each test instance gets its own engine, so applied avatars and filters never carry over
     * between tests.
     */
    private val engine = VideoEffectsEngine()
    private val container = ZmVideoEffectsDiContainer(engine)
    private val avatarViewModel = container.provideViewModelFactory().create(Zm3DAvatarViewModel::class.java)
    private val avatars = container.provideAvatarRepository()
    private val filters = container.getVideoFilterAdapterSource()
    /**
     * These are the background items the Blur and image tests read and edit.
     */
    private val backgrounds = container.getAvatarImageLoader()

    init {
        // The created view model is not kept. The call is made only for its side effects.
        container.getVideoFilterViewModelFactory().create(ZmVideoFilterViewModel::class.java)
    }

    /**
     * first() throws when no item has the name, which fails the test.
     */
    private fun avatar(name: String) = avatars.items.first { it.name == name }

    private fun filter(name: String) = filters.items.first { it.name == name }

    @Test
    fun `turning the avatar off makes Blur and the filters that can't be combined with avatars available again`() {
        val blur = backgrounds.items.first { it.isBlur() }
        avatars.selectItem(avatar("Cat"))
        // While avatar Cat is on, Blur and Sunglasses are unavailable. Sepia stays available
        // because the engine marks it as combinable with avatars.
        assertTrue(backgrounds.isItemUnavailable(blur))
        assertTrue(filters.isUnavailableWithAvatars(filter("Sunglasses")))
        assertFalse(filters.isUnavailableWithAvatars(filter("Sepia")))

        // Selecting the avatar that is already on turns it off.
        avatars.selectItem(avatar("Cat"))
        assertFalse(avatar("Cat").isSelected)
        assertFalse(backgrounds.isItemUnavailable(blur))
        assertFalse(filters.isUnavailableWithAvatars(filter("Sunglasses")))
    }

    @Test
    fun `nothing is deleted while a download runs, and built-in avatars never are`() {
        // My avatar 1 is not downloaded yet, so selecting it starts a posted download. Until idle
        // runs, the repository is busy and deletion is blocked.
        avatars.selectItem(avatar("My avatar 1"))
        assertTrue(avatars.isBusy())
        assertFalse(avatars.canDeleteItems())

        idle()
        assertFalse(avatars.isBusy())
        assertTrue(avatar("My avatar 1").isSelected)
        assertTrue(avatars.canDeleteItems())
        // Cat is built in, so deleting it is refused. The customized avatar can be deleted, and
        // because it was the one applied, the engine ends with no avatar on.
        assertFalse(avatarViewModel.deleteCustomAvatar(avatar("Cat")))
        assertTrue(avatarViewModel.deleteCustomAvatar(avatar("My avatar 1")))
        assertFalse(engine.isAvatarOn())
        assertFalse(avatars.exceedsMaxCustomizedAvatarCount(avatars.items[0]))
    }

    @Test
    fun `a downloaded filter is applied in place of the one on`() {
        // Sepia is already downloaded and is applied at once. Party hat must download first, so
        // Sepia stays selected until idle delivers the download and Party hat replaces it.
        filters.selectItem(filter("Sepia"))
        filters.selectItem(filter("Party hat"))
        assertTrue(filter("Sepia").isSelected)

        idle()
        assertEquals(listOf("Party hat"), filters.items.filter { it.isSelected }.map { it.name })
    }

    @Test
    fun `picked images are added once each, before the add button, and only images are removed`() {
        assertTrue(backgrounds.addImages(listOf("content://a", "content://a", "content://b")))
        assertFalse(backgrounds.addImages(listOf("content://b")))
        // The path list shows two non-image items with null paths at the front and the add button,
        // also null, at the end.
        assertEquals(listOf(null, null, "content://a", "content://b", null), backgrounds.items.map { it.path })
        assertTrue(backgrounds.items.last().isAddButton())

        assertFalse(backgrounds.removeItem(backgrounds.items[1]))
        assertTrue(backgrounds.removeItem(backgrounds.items[2]))
        assertEquals(4, backgrounds.items.size)
    }
}
