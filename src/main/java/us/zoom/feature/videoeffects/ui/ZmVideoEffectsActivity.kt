/*
 * Sets up the activity in a fixed order. The toast helper gets the application context and the
 * layout is set on every creation. Only on a fresh start does the service singleton get its
 * container and api, and only after that are the four screen fragments added in one synchronous
 * transaction.
 */
package us.zoom.feature.videoeffects.ui

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import us.zoom.feature.videoeffects.data.ZmVideoEffectsApi
import us.zoom.feature.videoeffects.data.ZmVideoEffectsDiContainer
import us.zoom.feature.videoeffects.data.ZmVideoEffectsServiceImpl
import us.zoom.feature.videoeffects.ui.avatar.Zm3DAvatarFragment
import us.zoom.feature.videoeffects.ui.studioeffect.ZmStudioEffectFragment
import us.zoom.feature.videoeffects.ui.videofilters.ZmVideoFilterFragment
import us.zoom.feature.videoeffects.ui.virtualbackground.ZmVirtualBackgroundFragment
import us.zoom.proguard.ToastHelper
import us.zoom.stubs.CreateCustomized3DAvatarActivity
import us.zoom.stubs.VideoEffectsEngine
import us.zoom.videomeetings.R

/**
 * The app's start: sets up the video effects service around the engine, and shows the four video
 * effects screens. A new start gets a new engine session; a re-created activity keeps it.
 */
class ZmVideoEffectsActivity : FragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs on every creation, re-created or not, because ToastHelper.show shows nothing until
        // it has a context.
        ToastHelper.init(this)
        setContentView(R.layout.zm_activity_video_effects)
        // This is skipped on re-creation, because the fragment manager restores the four screens
        // itself and the singleton still holds the container set on the first start.
        if (savedInstanceState == null) {
            val service = ZmVideoEffectsServiceImpl.getInstance()
            // The container is set here, before the fragments are added, because
            // videoEffectsDiContainer is lateinit and any read before this assignment throws.
            service.videoEffectsDiContainer = ZmVideoEffectsDiContainer(VideoEffectsEngine())
            service.api = ZmVideoEffectsApi(CreateCustomized3DAvatarActivity::class.java)
            // commitNow attaches the fragments synchronously, so they are added only after the
            // service setup above is complete.
            supportFragmentManager.beginTransaction()
                .add(R.id.avatarScreen, Zm3DAvatarFragment())
                .add(R.id.virtualBackgroundScreen, ZmVirtualBackgroundFragment())
                .add(R.id.videoFilterScreen, ZmVideoFilterFragment())
                .add(R.id.studioEffectScreen, ZmStudioEffectFragment())
                .commitNow()
        }
    }
}
