package us.zoom.feature.videoeffects.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import us.zoom.videomeetings.R

/**
 * The base of the video effects screens: a list (recyclerView) or pages (viewPager), whichever the
 * screen gives an adapter.
 */
abstract class ZmAbsVideoEffectsFragment : Fragment() {

    class Binding(val root: View) {
        val recyclerView: RecyclerView = root.findViewById(R.id.recyclerView)
        val viewPager: ViewPager2 = root.findViewById(R.id.viewPager)
    }

    private var _binding: Binding? = null

    /**
     * Valid from onCreateView to onDestroyView.
     */
    val binding: Binding
        get() = _binding!!

    abstract fun getFragmentName(): String

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.zm_fragment_video_effects, container, false)
        _binding = Binding(root)
        // Pages take a third of the pager, so that the neighbouring pages show beside the current one.
        (binding.viewPager.getChildAt(0) as RecyclerView).apply {
            val side = resources.displayMetrics.widthPixels / 3
            setPadding(side, 0, side, 0)
            clipToPadding = false
        }
        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    /**
     * Redraws the list from the current state.
     */
    fun refreshItems() {
        binding.recyclerView.adapter?.notifyDataSetChanged()
        binding.viewPager.adapter?.notifyDataSetChanged()
    }
}
