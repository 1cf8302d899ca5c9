/*
 * Hosts the avatar list in a view pager and turns user taps into avatar use-case calls on the view
 * model. The view model is obtained in onCreate from the video-effects container's factory, so it
 * exists before onViewCreated wires up the adapter and starts collecting events. Taps on the add
 * button, on an avatar and on its remove control, as well as long clicks, are each routed to their
 * own handler. A handler calls refreshItems only when the use case reports a change. View-model
 * events go to an AvatarStateCollector that is bound to this fragment.
 */
package us.zoom.feature.videoeffects.ui.avatar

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
import us.zoom.proguard.AvatarItem
import us.zoom.proguard.AvatarLogger
import us.zoom.proguard.ToastHelper
import us.zoom.videomeetings.R

class Zm3DAvatarFragment : ZmAbsVideoEffectsFragment() {

    companion object {
        private const val TAG = "ZmVirtualBackgroundFragment"
        private const val REQUEST_CODE_CHOOSE_PICTURE = 1000
        private const val MAX_SELECTED_IMAGE_COUNT_FOR_ZOOM_PHOTO_PICKER = 1
    }

    override fun getFragmentName(): String = TAG

    /**
     * Assigned in onCreate; reading it before then throws UninitializedPropertyAccessException.
     */
    private lateinit var viewModel: Zm3DAvatarViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProvider(
            this, ZmVideoEffectsServiceImpl.getInstance().videoEffectsDiContainer.provideViewModelFactory()
        )[Zm3DAvatarViewModel::class.java]
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        registerEvents()
        initViewPager()
    }

    private fun initViewPager() {
        val adapter = AvatarListAdapter(
            ZmVideoEffectsServiceImpl.getInstance().videoEffectsDiContainer.provideAvatarRepository()
        )
        adapter.setListener(object : AvatarListAdapter.AvatarItemListener {
            override fun onClick(ui: AvatarItem) {
                if (ui.isAddButton()) {
                    // The max-count check runs here, so onClickBtnAdd only receives its result.
                    onClickBtnAdd(viewModel.getAvatarUseCase().exceedsMaxCustomizedAvatarCount(ui))
                } else {
                    onClickAvatarItem(ui)
                }
            }

            override fun onRemove(ui: AvatarItem) {
                onClickRemoveItem(ui)
            }

            override fun onLongClick(ui: AvatarItem) {
                onLongClickCustomezedAvatarItem(ui)
            }
        })
        binding.viewPager.adapter = adapter
    }

    private fun onClickAvatarItem(ui: AvatarItem) {
        AvatarLogger.d(TAG, "onClickAvatarItem() called, item=$ui")
        // While the use case is busy the tap is ignored, so it changes nothing.
        if (viewModel.getAvatarUseCase().isBusy()) {
            return
        }

        if (viewModel.getAvatarUseCase().selectItem(ui)) {
            refreshItems()
        }
    }

    private fun onClickBtnAdd(exceedsMaxCount: Boolean) {
        AvatarLogger.d(TAG, "onClickBtnAdd() called")
        // When the limit is exceeded, a long toast is shown and no avatar is added.
        if (exceedsMaxCount) {
            val toastMessage = context?.getString(
                R.string.zm_video_effects_toast_exceed_max_customized_avatar_count_371962
            )
            ToastHelper.show(toastMessage, Toast.LENGTH_LONG)
            return
        }

        if (viewModel.getAvatarUseCase().addCustomizedAvatar()) {
            refreshItems()
        }
    }

    private fun onClickRemoveItem(ui: AvatarItem) {
        AvatarLogger.d(TAG, "onClickRemoveItem() called, item=$ui")
        // The list is refreshed only when removeItem returns true.
        if (viewModel.getAvatarUseCase().removeItem(ui)) {
            refreshItems()
        }
    }

    private fun onLongClickCustomezedAvatarItem(ui: AvatarItem) {
        AvatarLogger.d(TAG, "onLongClickCustomezedAvatarItem() called, item=$ui")
        // The long click follows the same busy check as selection.
        if (viewModel.getAvatarUseCase().isBusy()) {
            return
        }
        // The action sheet is handed to the view model, and the list is not refreshed here.
        viewModel.showAvatarActions(ui)
    }

    private fun registerEvents() {
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection runs only while the view is resumed. It is cancelled on pause, restarted
            // on each resume, and ends together with the view lifecycle.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                // A new collector is created every time collection restarts.
                viewModel.events.collect(AvatarStateCollector(this@Zm3DAvatarFragment))
            }
        }
    }
}
