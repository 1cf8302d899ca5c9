package us.zoom.feature.videoeffects.data

/**
 * The video effects service: one instance, set up by the host at its start with the DI container
 * and the [api] it hands in.
 */
class ZmVideoEffectsServiceImpl private constructor() {
    companion object {
        private val INSTANCE = ZmVideoEffectsServiceImpl()

        @JvmStatic
        fun getInstance(): ZmVideoEffectsServiceImpl = INSTANCE
    }

    lateinit var videoEffectsDiContainer: ZmVideoEffectsDiContainer

    var api: ZmVideoEffectsApi? = null
}

/**
 * What the host offers the video effects screens: the avatar editor activity, if it has one.
 */
class ZmVideoEffectsApi(val createAvatarActivityClass: Class<*>?)
