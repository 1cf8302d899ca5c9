/*
 * Shows the video filter list and keeps it in step with filter state. The view model is built by a
 * factory from the shared video-effects container, so it outlives configuration changes. The list
 * adapter takes its item source from the same container. Item clicks go through the view model's
 * use case, and every event the view model emits redraws the list while the view is resumed.
 */
package us.zoom.feature.videoeffects.ui.videofilters

import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.launch
import us.zoom.feature.videoeffects.data.ZmVideoEffectsServiceImpl
import us.zoom.feature.videoeffects.ui.ZmAbsVideoEffectsFragment
import us.zoom.proguard.AvatarLogger
import us.zoom.proguard.AvatarMakeupListener
import us.zoom.proguard.ToastHelper
import us.zoom.videomeetings.R

class ZmVideoFilterFragment : ZmAbsVideoEffectsFragment() {

    companion object {

        private const val TAG = "ZmVideoFilterFragment"
    }

    override fun getFragmentName(): String = TAG

    private lateinit var viewModel: ZmVideoFilterViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val videoEffectsDiContainer =
            ZmVideoEffectsServiceImpl.getInstance().videoEffectsDiContainer
        val provider = ViewModelProvider(
            this,
            videoEffectsDiContainer.getVideoFilterViewModelFactory()
        )
        // The bracket lookup returns the view model already stored for this fragment, if there is
        // one. Otherwise the container's factory builds a new one.
        viewModel = provider[ZmVideoFilterViewModel::class.java]
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Collection is tied to the view lifecycle, so it has to start here, once the view exists,
        // and not in onCreate.
        registerEvents()
        val adapter = VideoFilterAdapter(
            ZmVideoEffectsServiceImpl.getInstance()
                .videoEffectsDiContainer
                .getVideoFilterAdapterSource()
        )
        adapter.setListener(object : VideoFilterAdapter.OnItemClickListener {
            override fun onItemClick(item: AvatarMakeupListener) {
                onClickVFItem(item)
            }
        })
        binding.recyclerView.adapter = adapter
    }

    /**
     * An item that is blocked while avatars are active only shows a long toast. Otherwise the list
     * is redrawn only when selectItem reports a change.
     */
    private fun onClickVFItem(item: AvatarMakeupListener) {
        AvatarLogger.d(TAG, "onClickVFItem() called, item=$item")
        if (viewModel.vfUseCase.isUnavailableWithAvatars(item)) {
            ToastHelper.show(
                context?.getString(R.string.zm_video_effects_toast_filter_unavailable_with_avatars_210764),
                Toast.LENGTH_LONG
            )
            return
        }
        if (viewModel.vfUseCase.selectItem(item)) {
            refreshItems()
        }
    }

    private fun registerEvents() {
        viewLifecycleOwner.lifecycleScope.launch {
            // repeatOnLifecycle cancels collection when the view drops below RESUMED and starts it
            // again on resume. Events emitted while paused have no collector and are dropped, so
            // the next redraw waits for a later event.
            viewLifecycleOwner.lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                viewModel.events.collect(ItemsRefreshCollector(this@ZmVideoFilterFragment))
            }
        }
    }
}
