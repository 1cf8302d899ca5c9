package us.zoom.feature.videoeffects.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import us.zoom.uicommon.widget.recyclerview.BaseRecyclerViewAdapter
import us.zoom.videomeetings.R

/**
 * A holder of one video effects item view (R.layout.zm_item_video_effect), as the lists create it.
 */
internal fun createVideoEffectItemHolder(parent: ViewGroup): BaseRecyclerViewAdapter.ViewHolder =
    BaseRecyclerViewAdapter.ViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.zm_item_video_effect, parent, false)
    )

/**
 * Binds one video effects item view (R.layout.zm_item_video_effect): its name, whether it is
 * selected or downloading (in words and in colour), and whether its remove control shows.
 *
 * @return the remove control
 */
internal fun bindVideoEffectItem(
    view: View, name: CharSequence, selected: Boolean, downloading: Boolean, removable: Boolean
): View {
    val context = view.context
    view.findViewById<TextView>(R.id.itemName).text = name
    view.findViewById<TextView>(R.id.itemState).text = when {
        downloading -> context.getString(R.string.zm_video_effects_downloading)
        selected -> context.getString(R.string.zm_video_effects_selected)
        else -> ""
    }
    view.setBackgroundColor(
        ContextCompat.getColor(
            context, when {
                downloading -> R.color.zm_video_effect_item_downloading
                selected -> R.color.zm_video_effect_item_selected
                else -> R.color.zm_video_effect_item
            }
        )
    )
    val remove = view.findViewById<View>(R.id.btnRemove)
    remove.visibility = if (removable) View.VISIBLE else View.GONE
    return remove
}
