/*
 * Shows and hides a non-draggable bottom sheet whose Compose content is built from an action
 * state. The sheet is created with no arguments, so showSheet first stores the state in the
 * companion's pendingState, and the view callbacks read it from there. dismissSheet and onDestroy
 * set it back to null. The same tag string is used both to add the sheet and to find it again.
 */
package us.zoom.feature.videoeffects.ui.avatar

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.FragmentManager
import us.zoom.proguard.ExceptionReporter
import us.zoom.proguard.ZmBaseBottomSheet
import us.zoom.videomeetings.R

class Zm3DAvatarBottomSheet : ZmBaseBottomSheet() {

    companion object {
        private const val TAG = "Zm3DAvatarBottomSheet"

        /**
         * This value is shared by every instance, and only one pending state is held at a time, so
         * a later showSheet call replaces the earlier value.
         */
        private var pendingState: Zm3DAvaterActionState? = null

        fun showSheet(fragmentManager: FragmentManager, state: Zm3DAvaterActionState) {
            pendingState = state
            val sheet = Zm3DAvatarBottomSheet()
            sheet.setTopbar(false)
            sheet.setCancelable(true)
            // showNow commits the transaction synchronously, which is why pendingState has to be
            // assigned before this call.
            sheet.showNow(fragmentManager, "Zm3DAvatarBottomSheet")
        }

        fun dismissSheet(fragmentManager: FragmentManager) {
            try {
                pendingState = null
                fragmentManager.findFragmentByTag("Zm3DAvatarBottomSheet")
                    ?.let { it as? Zm3DAvatarBottomSheet }?.dismiss()
            } catch (e: Exception) {
                ExceptionReporter.report(e)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        pendingState = null
    }

    override fun onGetContentView(inflater: LayoutInflater, container: ViewGroup?): View? {
        // Without a state there is nothing to render, so no content view is inflated.
        if (pendingState == null) return null
        return inflater.inflate(R.layout.zm_view_compose, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<ComposeView>(R.id.composeSlot)?.apply {
            // A null state leaves the compose slot empty instead of throwing.
            val state = pendingState ?: return@apply
            setViewCompositionStrategy(
                ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed
            )
            setContent {
                Zm3DAvatarBottomSheetContent(state)
            }
        }
        setDraggable(false)
    }
}
