package us.zoom.uicommon.utils

import android.Manifest
import android.app.AlertDialog
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import us.zoom.libtools.utils.ZmOsUtils
import us.zoom.videomeetings.R

object ZmPermissionUIUtils {
    /**
     * @return true when the image permission is held (READ_MEDIA_IMAGES from Android 13,
     * WRITE_EXTERNAL_STORAGE before); otherwise it is requested with [requestCode], and the answer
     * reaches the fragment's onRequestPermissionsResult.
     */
    fun checkAndRequestPermission(fragment: Fragment, requestCode: Int): Boolean {
        val permission = if (ZmOsUtils.isAtLeastT()) {
            Manifest.permission.READ_MEDIA_IMAGES
        } else {
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        }
        if (isGranted(fragment, permission)) return true
        fragment.requestPermissions(arrayOf(permission), requestCode)
        return false
    }

    fun hasReadMediaImagesPermission(fragment: Fragment): Boolean =
        isGranted(fragment, Manifest.permission.READ_MEDIA_IMAGES)

    /**
     * Tells which permission was denied.
     */
    fun showPermissionDeniedDialog(fragment: Fragment, permission: String) {
        AlertDialog.Builder(fragment.requireContext())
            .setMessage(fragment.getString(R.string.zm_msg_permission_denied, permission))
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }

    private fun isGranted(fragment: Fragment, permission: String): Boolean =
        ContextCompat.checkSelfPermission(fragment.requireContext(), permission) == PackageManager.PERMISSION_GRANTED
}
