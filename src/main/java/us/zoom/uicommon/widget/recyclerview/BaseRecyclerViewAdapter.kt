package us.zoom.uicommon.widget.recyclerview

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Holds the [ViewHolder] type shared by the adapters of this package.
 */
abstract class BaseRecyclerViewAdapter {
    open class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
