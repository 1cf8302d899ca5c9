/*
 * Drives the virtual background screen of a started app under Robolectric: taps reach list rows,
 * and the permission request screen and the image chooser are answered by hand. The test then
 * compares the rows' names and states. Each test instance builds one activity at construction and
 * installs an image picker before any tap. add() must come before pick(), because pick() takes the
 * chooser intent that add()'s tap started. A permission grant is mirrored into the shadow
 * application so later permission checks see it. The tests run on both sides of Android 13, where
 * the requested permission differs.
 */
package us.zoom.feature.videoeffects.ui.virtualbackground

import android.Manifest
import android.app.Activity
import android.content.ClipData
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import us.zoom.feature.videoeffects.VideoEffectsScreens.idle
import us.zoom.feature.videoeffects.VideoEffectsScreens.installImagePicker
import us.zoom.feature.videoeffects.VideoEffectsScreens.items
import us.zoom.feature.videoeffects.VideoEffectsScreens.named
import us.zoom.feature.videoeffects.VideoEffectsScreens.names
import us.zoom.feature.videoeffects.VideoEffectsScreens.page
import us.zoom.feature.videoeffects.VideoEffectsScreens.remove
import us.zoom.feature.videoeffects.VideoEffectsScreens.screen
import us.zoom.feature.videoeffects.VideoEffectsScreens.startApp
import us.zoom.feature.videoeffects.VideoEffectsScreens.state
import us.zoom.feature.videoeffects.ui.avatar.Zm3DAvatarFragment
import us.zoom.videomeetings.R

@RunWith(RobolectricTestRunner::class)
class ZmVirtualBackgroundFragmentTest {
    /**
     * These are the extra keys under which the platform's permission request intent carries the
     * requested names and returns one result code per name. add() reads the first key and writes
     * both into its reply.
     */
    private companion object {
        const val PERMISSION_NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"
        const val PERMISSION_RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS"
    }

    /**
     * The controller is kept so that tests can pause and resume the same activity that the list
     * belongs to.
     */
    private val controller = startApp()
    private val activity = controller.get()
    /**
     * Every helper reads its rows from this recycler view, so the virtual background screen must
     * exist in the started activity's layout.
     */
    private val list = activity.screen<ZmVirtualBackgroundFragment>(R.id.virtualBackgroundScreen).binding.recyclerView

    init {
        // This runs before any test taps Add. The last test takes a picker activity out of the
        // package manager to reach the case where no picker can open.
        installImagePicker(activity)
    }

    /**
     * The row is looked up on each call, so a view found before the list changed is never reused.
     */
    private fun background(name: String) = list.items().named(name)

    /**
     * Granting in the shadow application makes later permission checks pass without a request
     * screen.
     */
    private fun grant(vararg permissions: String) = shadowOf(activity.application).grantPermissions(*permissions)

    /** Taps Add and answers the system's permission screen, if it opens, with [granted]. */
    private fun add(granted: Boolean = false) {
        // The tap either opens the permission request screen, when the permission is missing, or
        // goes straight to the picker.
        background("Add").performClick()
        // The next started activity is only peeked at here. If it is the chooser rather than a
        // permission screen, add() returns and leaves it queued for pick() to take.
        val screen = shadowOf(activity).peekNextStartedActivityForResult()
            ?.takeIf { it.intent.action == "android.content.pm.action.REQUEST_PERMISSIONS" } ?: return
        // This consumes the permission screen's intent, so the next call to
        // nextStartedActivityForResult sees only what starts after the answer.
        shadowOf(activity).nextStartedActivityForResult
        val names = screen.intent.getStringArrayExtra(PERMISSION_NAMES)!!
        // A result intent alone does not change what later permission checks report, for example
        // on resume, so a grant is also applied to the shadow.
        if (granted) grant(*names)
        val result = if (granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        // The reply repeats every requested name with one shared code. For example, names
        // [READ_MEDIA_IMAGES] with granted false give results [PERMISSION_DENIED].
        shadowOf(activity).receiveResult(
            screen.intent, Activity.RESULT_OK,
            Intent().putExtra(PERMISSION_NAMES, names).putExtra(PERMISSION_RESULTS, IntArray(names.size) { result })
        )
        // Idling lets the result callback run on the main looper, which is where a grant can go on
        // to start the picker.
        idle()
    }

    /** The picker opened by the last add, if any, answers with [data]. */
    private fun pick(resultCode: Int, data: Intent?): Boolean {
        // This returns false when nothing was started, so callers can assert that a chooser
        // opened.
        val picker = shadowOf(activity).nextStartedActivityForResult ?: return false
        assertEquals(Intent.ACTION_CHOOSER, picker.intent.action)
        shadowOf(activity).receiveResult(picker.intent, resultCode, data)
        return true
    }

    private fun images(vararg names: String) = Intent().apply {
        clipData = ClipData.newRawUri("", Uri.parse("content://media/${names[0]}"))
        names.drop(1).forEach { clipData!!.addItem(ClipData.Item(Uri.parse("content://media/$it"))) }
    }

    @Test
    fun `added images are applied and shown selected, taps while busy are ignored, and delete removes one`() {
        // The permission is granted up front, so add()'s tap opens the picker directly and add()
        // returns without answering anything.
        grant(Manifest.permission.READ_MEDIA_IMAGES)
        add()
        assertTrue(pick(Activity.RESULT_OK, images("beach", "forest")))
        // Picked images land after None and Blur and before Add, in the order they were picked.
        assertEquals(listOf("None", "Blur", "beach", "forest", "Add"), list.items().names())

        background("beach").performClick()
        // Forest's tap comes while beach is still being applied, so it is ignored. After idle only
        // beach shows Selected.
        background("forest").performClick()
        idle()
        assertEquals(listOf("", "", "Selected", "", ""), list.items().map { it.state() })

        // Deleting the selected image moves the selection back to None.
        background("beach").remove().performClick()
        idle()
        assertEquals(listOf("None", "Blur", "forest", "Add"), list.items().names())
        assertEquals("Selected", background("None").state())
    }

    @Test
    fun `a single, an empty and a cancelled pick`() {
        grant(Manifest.permission.READ_MEDIA_IMAGES)
        add()
        // A single pick arrives as the intent's data rather than as clip data. The empty intent
        // that follows adds nothing, and a cancelled result is dropped even though it carries clip
        // data.
        pick(Activity.RESULT_OK, Intent().setData(Uri.parse("content://media/lake")))
        add()
        pick(Activity.RESULT_OK, Intent())
        add()
        pick(Activity.RESULT_CANCELED, images("desert"))
        assertEquals(listOf("None", "Blur", "lake", "Add"), list.items().names())
    }

    @Test
    fun `with an avatar on, Blur shows the toast`() {
        // Turns an avatar on through the avatar screen's pager in the same activity, so the
        // background list sees it.
        activity.screen<Zm3DAvatarFragment>(R.id.avatarScreen).binding.viewPager.page("Cat").performClick()

        background("Blur").performClick()
        idle()
        assertEquals(activity.getString(R.string.zm_video_effects_toast_blur_unavailable_with_avatars_210764), ShadowToast.getTextOfLatestToast())
        // The refused Blur tap leaves Blur unselected.
        assertEquals("", background("Blur").state())
    }

    @Test
    fun `without the permission add requests it, a denial shows the dialog and a grant opens the picker`() {
        // No permission is granted in this test, so the tap opens the request screen and the
        // denial is answered.
        add(granted = false)
        assertEquals(listOf(Manifest.permission.READ_MEDIA_IMAGES), shadowOf(activity).lastRequestedPermission.requestedPermissions.toList())
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.contains(Manifest.permission.READ_MEDIA_IMAGES))
        // After a denial no picker is started.
        assertNull(shadowOf(activity).nextStartedActivityForResult)

        // The second tap asks again. This time the grant is followed by the picker.
        add(granted = true)
        assertTrue(pick(Activity.RESULT_OK, images("hills")))
        assertEquals(listOf("None", "Blur", "hills", "Add"), list.items().names())
    }

    @Test
    fun `from Android 13 a grant that arrives while paused opens the picker on resume, and no picker opens nothing`() {
        // Pausing first makes the grant's result arrive while the activity is not resumed, so the
        // picker only starts after resume.
        controller.pause()
        add(granted = true)
        assertNull(shadowOf(activity).nextStartedActivityForResult)
        controller.resume()
        idle()
        assertTrue(pick(Activity.RESULT_OK, images("snow")))

        // Revoking the permission forces a new request screen on the next tap.
        shadowOf(activity.application).denyPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        // With the picker activity removed, a granted request has nothing to open, and the list
        // stays as it was.
        shadowOf(activity.packageManager).removeActivity(ComponentName("com.example.gallery", "com.example.gallery.Picker"))
        add(granted = true)
        assertNull(shadowOf(activity).nextStartedActivityForResult)
        assertEquals(listOf("None", "Blur", "snow", "Add"), list.items().names())
    }

    @Test
    fun `before Android 13 a grant that arrives while paused opens the picker on resume`() {
        // Setting SDK_INT to 32 takes the pre-Android 13 path, where WRITE_EXTERNAL_STORAGE is
        // requested instead of READ_MEDIA_IMAGES.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.S_V2)
        try {
            controller.pause()
            add(granted = true)
            assertEquals(listOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), shadowOf(activity).lastRequestedPermission.requestedPermissions.toList())
            assertNull(shadowOf(activity).nextStartedActivityForResult)

            controller.resume()
            idle()
            assertTrue(pick(Activity.RESULT_OK, images("snow")))
            assertEquals(listOf("None", "Blur", "snow", "Add"), list.items().names())
        } finally {
            // The static field outlives this test, so it is set to VANILLA_ICE_CREAM in finally,
            // even when an assertion fails.
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.VANILLA_ICE_CREAM)
        }
    }
}
