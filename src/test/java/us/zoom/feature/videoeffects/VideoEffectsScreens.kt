/*
 * Helpers for Robolectric UI tests. They start the video effects activity, run queued main-looper
 * work, find its screens by fragment id, force lists and pager pages to lay out so their item
 * views exist, read item names and states, drive Compose rows by their text, and register a fake
 * image picker.
 */
package us.zoom.feature.videoeffects

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import us.zoom.feature.videoeffects.ui.ZmVideoEffectsActivity
import us.zoom.videomeetings.R

/**
 * Drives the app as a person would: starts it, finds its screens and their items, clicks.
 */
object VideoEffectsScreens {
    /**
     * Tests call this after a click to run the work the app posted, such as a finished download or
     * a started activity.
     */
    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    fun startApp() = Robolectric.buildActivity(ZmVideoEffectsActivity::class.java).setup().also { idle() }

    /**
     * The cast is unchecked, so a wrong type argument fails only where the result is used as T.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T : Fragment> ZmVideoEffectsActivity.screen(id: Int): T = supportFragmentManager.findFragmentById(id) as T

    /**
     * Measures exactly, with a height of at least 600 pixels. findViewHolderForAdapterPosition
     * returns null for an item without a laid-out holder, and the callers' !! would then throw.
     */
    private fun RecyclerView.relayout(width: Int) {
        val height = maxOf(height, 600)
        measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
        layout(left, top, left + width, top + height)
    }

    /**
     * The item views of a list, in order, laid out as they are now.
     */
    fun RecyclerView.items(): List<View> {
        // A 4000-pixel width gives items placed side by side room for a holder each.
        relayout(4000)
        return (0 until adapter!!.itemCount).map { findViewHolderForAdapterPosition(it)!!.itemView }
    }

    fun ViewPager2.page(position: Int): View {
        setCurrentItem(position, false)
        // ViewPager2 keeps its pages in an internal RecyclerView, its first child.
        val pages = getChildAt(0) as RecyclerView
        pages.relayout(pages.width)
        return pages.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /**
     * Moves through the pages in turn until the name matches, and leaves the pager on that page.
     * It throws NoSuchElementException when no page has the name.
     */
    fun ViewPager2.page(name: String): View =
        page((0 until adapter!!.itemCount).first { page(it).text(R.id.itemName) == name })

    /**
     * Visits every page, so the pager is left on the last one.
     */
    fun ViewPager2.names(): List<String> = (0 until adapter!!.itemCount).map { page(it).text(R.id.itemName) }

    fun View.text(id: Int): String = findViewById<TextView>(id).text.toString()

    fun List<View>.named(name: String): View = first { it.text(R.id.itemName) == name }

    fun List<View>.names(): List<String> = map { it.text(R.id.itemName) }

    /**
     * The tests compare this text against "", "Downloading…" and "Selected".
     */
    fun View.state(): String = text(R.id.itemState)

    fun View.remove(): View = findViewById(R.id.btnRemove)

    /**
     * The texts of a Compose view's rows; [click] runs the row with that text.
     */
    fun composeRows(view: View, click: String? = null): List<String> {
        // Flattens the tree depth-first, each node before its children.
        fun SemanticsNode.all(): List<SemanticsNode> = listOf(this) + children.flatMap { it.all() }
        // Reads the unmerged tree, so each text node is its own row.
        val nodes = ((view as ViewGroup).getChildAt(0) as ViewRootForTest).semanticsOwner.unmergedRootSemanticsNode.all()
            .filter { it.config.getOrNull(SemanticsProperties.Text) != null }
        // Runs the click of the first row whose joined text equals click. Nothing is clicked when
        // click is null or no row matches.
        nodes.firstOrNull { it.config[SemanticsProperties.Text].joinToString() == click }
            ?.let { it.config[SemanticsActions.OnClick].action!!() }
        // The texts are read after any click, in tree order.
        return nodes.map { it.config[SemanticsProperties.Text].joinToString() }
    }

    /**
     * Installs an activity that picks images, as a gallery app would.
     */
    fun installImagePicker(activity: ZmVideoEffectsActivity) {
        // Registers a component whose filter matches the intent in ZmPhotoPickerUtils.choosePhoto,
        // so resolveActivity finds it instead of choosePhoto throwing ActivityNotFoundException.
        // CATEGORY_DEFAULT is needed because resolveActivity matches default activities only.
        val picker = ComponentName("com.example.gallery", "com.example.gallery.Picker")
        shadowOf(activity.packageManager).apply {
            addActivityIfNotPresent(picker)
            addIntentFilterForActivity(picker, IntentFilter(Intent.ACTION_GET_CONTENT).apply {
                addCategory(Intent.CATEGORY_DEFAULT)
                addCategory(Intent.CATEGORY_OPENABLE)
                addDataType("image/*")
            })
        }
    }
}
