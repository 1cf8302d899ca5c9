package us.zoom.proguard

import android.content.ActivityNotFoundException
import android.content.Intent
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment

object ZmPhotoPickerUtils {
    /**
     * Opens the system picker for one or more images through a chooser titled [titleRes]; the
     * result reaches the fragment's onActivityResult with [requestCode].
     *
     * @throws ActivityNotFoundException when no activity can pick images.
     */
    fun choosePhoto(fragment: Fragment, @StringRes titleRes: Int, requestCode: Int) {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
            .setType("image/*")
            .addCategory(Intent.CATEGORY_OPENABLE)
            .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
        if (intent.resolveActivity(fragment.requireContext().packageManager) == null) {
            throw ActivityNotFoundException("no activity picks images")
        }
        fragment.startActivityForResult(Intent.createChooser(intent, fragment.getString(titleRes)), requestCode)
    }
}
