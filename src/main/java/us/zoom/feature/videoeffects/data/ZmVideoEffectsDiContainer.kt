package us.zoom.feature.videoeffects.data

import us.zoom.feature.videoeffects.ui.avatar.Zm3DAvatarViewModel
import us.zoom.feature.videoeffects.ui.videofilters.ZmVideoFilterViewModel
import us.zoom.feature.videoeffects.ui.virtualbackground.ZmVirtualBackgroundViewModel
import us.zoom.proguard.AvatarEmitter
import us.zoom.proguard.AvatarUseCase
import us.zoom.proguard.CustomAvatarUseCase
import us.zoom.proguard.VECallbackDataSource
import us.zoom.proguard.VideoFilterUseCase
import us.zoom.proguard.VirtualBackgroundUseCase
import us.zoom.stubs.VideoEffectsEngine

/**
 * Builds each video effects object once, around the engine, and wires them together: the engine's
 * callbacks go to the callback data source, and the use cases tell the emitter's listeners.
 */
class ZmVideoEffectsDiContainer(engine: VideoEffectsEngine) {
    private val callbackDataSource = VECallbackDataSource()
    private val emitter = AvatarEmitter()
    private val customAvatarUseCase = CustomAvatarUseCase(engine)
    private val avatarUseCase = AvatarUseCase(engine, emitter, customAvatarUseCase)
    private val videoFilterUseCase = VideoFilterUseCase(engine, emitter)
    private val virtualBackgroundUseCase = VirtualBackgroundUseCase(engine, emitter)

    private val avatarViewModelFactory =
        Zm3DAvatarViewModel.Factory(callbackDataSource, avatarUseCase, customAvatarUseCase, emitter)
    private val videoFilterViewModelFactory =
        ZmVideoFilterViewModel.Factory(callbackDataSource, videoFilterUseCase, emitter)
    private val virtualBackgroundViewModelFactory =
        ZmVirtualBackgroundViewModel.Factory(virtualBackgroundUseCase, emitter)

    init {
        engine.callback = callbackDataSource
    }

    fun provideViewModelFactory(): Zm3DAvatarViewModel.Factory = avatarViewModelFactory

    /**
     * What the avatar list shows.
     */
    fun provideAvatarRepository(): AvatarUseCase = avatarUseCase

    fun getVideoFilterViewModelFactory(): ZmVideoFilterViewModel.Factory = videoFilterViewModelFactory

    /**
     * What the video filter list shows.
     */
    fun getVideoFilterAdapterSource(): VideoFilterUseCase = videoFilterUseCase

    internal fun getVirtualBackgroundViewModelFactory(): ZmVirtualBackgroundViewModel.Factory =
        virtualBackgroundViewModelFactory

    /**
     * What the virtual background list shows.
     */
    fun getAvatarImageLoader(): VirtualBackgroundUseCase = virtualBackgroundUseCase
}
