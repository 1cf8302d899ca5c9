/*
 * Shows the virtual background choices in a recycler view and sends each tap to the use case held
 * by the fragment's view model. Remove, select and add each ask the use case to change its list,
 * and they redraw the items only when it reports a change. Adding an image first checks the
 * permission, then opens the photo picker, and finally turns the returned URIs into strings for
 * the use case. A permission result can come back while the fragment is not resumed, so a flag
 * holds the add request until onResume. Updates pushed by the view model are collected only while
 * the view is resumed.
 */
package us.zoom.feature.videoeffects.ui.virtualbackground

import android.Manifest
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.Intent
import android.content.pm.PackageManager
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
import us.zoom.libtools.utils.ZmOsUtils
import us.zoom.proguard.AvatarElementListener
import us.zoom.proguard.AvatarLogger
import us.zoom.proguard.ZmPhotoPickerUtils
import us.zoom.proguard.ToastHelper
import us.zoom.uicommon.utils.ZmPermissionUIUtils
import us.zoom.videomeetings.R

class ZmVirtualBackgroundFragment : ZmAbsVideoEffectsFragment() {
    companion object {
        private const val TAG = "ZmVirtualBackgroundFragment"

        /**
         * The permission request and the photo picker share this code, so
         * onRequestPermissionsResult and onActivityResult both filter on it.
         */
        private const val REQUEST_CODE_CHOOSE_PICTURE = 1000

        private const val MAX_SELECTED_IMAGE_COUNT_FOR_ZOOM_PHOTO_PICKER = 1
    }

    /**
     * Assigned in onCreate, so it is ready before onViewCreated and the click handlers use it.
     */
    private lateinit var viewModel: ZmVirtualBackgroundViewModel

    // Set when the storage or media images permission is granted while the fragment is not resumed
    private var tryOpenSelectPageOnResume: Boolean = false

    override fun getFragmentName(): String = TAG

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keyed to this fragment, so the same instance comes back after a configuration change,
        // and the factory is used only the first time.
        viewModel = ViewModelProvider(
            this,
            ZmVideoEffectsServiceImpl.getInstance().videoEffectsDiContainer.getVirtualBackgroundViewModelFactory()
        )[ZmVirtualBackgroundViewModel::class.java]
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Collection starts only when the view lifecycle reaches RESUMED, which comes after the
        // adapter below is attached.
        registerEvents()

        binding.recyclerView.adapter = VirtualBackgroundAdapter(
            ZmVideoEffectsServiceImpl.getInstance().videoEffectsDiContainer.getAvatarImageLoader()
        ).apply {
            setListener(object : VirtualBackgroundAdapter.Listener {
                override fun onItemDeleteClicked(item: AvatarElementListener) {
                    onClickRemoveItem(item)
                }

                override fun onItemClicked(item: AvatarElementListener) {
                    // The add button is an item in the same list, so it is told apart by
                    // isAddButton rather than by its own listener.
                    if (item.isAddButton()) {
                        onClickBtnAdd()
                    } else {
                        onClickVBItem(item)
                    }
                }
            })
        }
    }

    private fun onClickBtnAdd() {
        AvatarLogger.info(TAG, "onClickBtnAdd() called")
        // The picker opens here only on a true result. Otherwise the permission flow comes back
        // through onRequestPermissionsResult with this same request code.
        if (ZmPermissionUIUtils.checkAndRequestPermission(this, REQUEST_CODE_CHOOSE_PICTURE)) {
            // ActivityNotFoundException is caught before the general Exception because it is a
            // subclass. Either failure is only logged, and the user sees nothing.
            try {
                ZmPhotoPickerUtils.choosePhoto(this, R.string.zm_select_a_image, REQUEST_CODE_CHOOSE_PICTURE)
            } catch (e: ActivityNotFoundException) {
                // No activity can handle the photo picker intent.
                AvatarLogger.error(TAG, e, "onClickAddBtn, choosePhoto failed, no system photo picker")
            } catch (e: Exception) {
                AvatarLogger.error(TAG, e, "onClickAddBtn, choosePhoto failed")
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE_CHOOSE_PICTURE && resultCode == Activity.RESULT_OK) {
            // A multi-select result arrives in clipData and a single pick in data, and clipData
            // wins when both are present. For example, three picked images give itemCount 3 and
            // three URI strings, and any item with a null URI is skipped.
            val imagePickerResultPaths = ArrayList<String>()
            var i = 0
            val clipData: ClipData? = data?.clipData
            if (clipData != null) {
                while (i < clipData.itemCount) {
                    val imagePathItem = clipData.getItemAt(i)?.uri
                    if (imagePathItem != null) {
                        imagePickerResultPaths.add(imagePathItem.toString())
                    }
                    ++i
                }
            } else {
                val imagePath = data?.data
                if (imagePath != null) {
                    imagePickerResultPaths.add(imagePath.toString())
                }
            }

            // addImages reports whether the list changed, so an empty or unchanged result does not
            // redraw.
            if (imagePickerResultPaths.isNotEmpty()) {
                val refreshUi =
                    viewModel.getVirtualBackgroundUseCase().addImages(imagePickerResultPaths)
                if (refreshUi) {
                    refreshItems()
                }
            }
        } else {
            AvatarLogger.warn(TAG, "onActivityResult, requestCode != REQUEST_CODE_CHOOSE_PICTURE || resultCode != Activity.RESULT_OK")
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Android 13 and above: READ_MEDIA_IMAGES is checked instead of WRITE_EXTERNAL_STORAGE
        if (requestCode == REQUEST_CODE_CHOOSE_PICTURE && ZmOsUtils.isAtLeastT()) {
            if (ZmPermissionUIUtils.hasReadMediaImagesPermission(this)) {
                // Through onClickBtnAdd, as below, so a missing picker is caught and a result that
                // arrives while not resumed waits for onResume.
                if (isResumed) onClickBtnAdd() else tryOpenSelectPageOnResume = true
            } else {
                ZmPermissionUIUtils.showPermissionDeniedDialog(this, Manifest.permission.READ_MEDIA_IMAGES)
            }
            return
        }

        for (i in permissions.indices) {
            if (Manifest.permission.WRITE_EXTERNAL_STORAGE == permissions[i]) {
                // getOrNull treats a grantResults array shorter than permissions as a denial
                // rather than throwing.
                if (grantResults.getOrNull(i) != PackageManager.PERMISSION_GRANTED) {
                    // permission denied
                    ZmPermissionUIUtils.showPermissionDeniedDialog(this, permissions[i])
                } else {
                    // permission granted
                    if (requestCode == REQUEST_CODE_CHOOSE_PICTURE) {
                        // Opening the picker is deferred when not resumed; onResume consumes the
                        // flag.
                        if (isResumed) {
                            onClickBtnAdd()
                        } else {
                            tryOpenSelectPageOnResume = true
                        }
                    }
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        if (tryOpenSelectPageOnResume) {
            // onClickBtnAdd checks the permission again, and the flag is cleared so the picker
            // opens only once.
            onClickBtnAdd()
            tryOpenSelectPageOnResume = false
        }
    }

    private fun onClickRemoveItem(item: AvatarElementListener) {
        AvatarLogger.info(TAG, "onClickRemoveItem() called, item=$item")
        val refreshUi =
            viewModel.getVirtualBackgroundUseCase().removeItem(item)

        if (refreshUi) {
            refreshItems()
        }
    }

    private fun onClickVBItem(item: AvatarElementListener) {
        AvatarLogger.info(TAG, "onClickVBItem() called, item=$item")
        // Taps are ignored while the use case reports it is busy.
        if (viewModel.getVirtualBackgroundUseCase().isBusy()) {
            return
        }
        when {
            // An unavailable item never gets selected. Only blur explains why with a toast, and a
            // detached fragment passes a null message.
            viewModel.getVirtualBackgroundUseCase().isItemUnavailable(item) -> {
                if (item.isBlur()) {
                    ToastHelper.show(
                        context?.getString(R.string.zm_video_effects_toast_blur_unavailable_with_avatars_210764),
                        Toast.LENGTH_LONG
                    )
                }
                return
            }
            // selectItem returns true when the list needs redrawing. A false result leaves the
            // view as it is.
            viewModel.getVirtualBackgroundUseCase().selectItem(item) -> {
                refreshItems()
            }
        }
    }

    private fun registerEvents() {
        // repeatOnLifecycle cancels the collector below RESUMED and restarts it on resume. Refresh
        // events sent while it is stopped are not replayed.
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                viewModel.refreshEvents.collect {
                    refreshItems()
                }
            }
        }
    }
}
