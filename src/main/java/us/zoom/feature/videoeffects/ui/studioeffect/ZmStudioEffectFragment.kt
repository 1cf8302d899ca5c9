/*
 * A video-effects screen that reuses the shared base fragment and returns a fixed tag as its
 * fragment name.
 */
package us.zoom.feature.videoeffects.ui.studioeffect

import us.zoom.feature.videoeffects.ui.ZmAbsVideoEffectsFragment

public class ZmStudioEffectFragment : ZmAbsVideoEffectsFragment() {

    public companion object {

        private const val TAG = "ZmStudioEffectFragment"
    }

    override fun getFragmentName(): String = TAG
}
