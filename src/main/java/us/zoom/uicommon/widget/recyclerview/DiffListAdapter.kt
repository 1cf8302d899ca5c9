package us.zoom.uicommon.widget.recyclerview

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

/**
 * A [RecyclerView.Adapter] over a list. Single changes are applied at once with their notify
 * call; a [Transaction] applies several as one diff.
 */
abstract class DiffListAdapter<T, VH : RecyclerView.ViewHolder>(
    private val itemCallback: DiffUtil.ItemCallback<T>
) : RecyclerView.Adapter<VH>() {
    private val items = ArrayList<T>()

    /**
     * @return the item at this position, or null when out of range
     */
    fun getItemAt(position: Int): T? {
        return items.getOrNull(position)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    fun insert(position: Int, item: T) {
        items.add(position, item)
        notifyItemInserted(position)
    }

    fun insertAll(position: Int, newItems: List<T>) {
        items.addAll(position, newItems)
        notifyItemRangeInserted(position, newItems.size)
    }

    fun removeRange(position: Int, count: Int) {
        items.subList(position, position + count).clear()
        notifyItemRangeRemoved(position, count)
    }

    fun move(from: Int, to: Int) {
        items.add(to, items.removeAt(from))
        notifyItemMoved(from, to)
    }

    fun transaction(): Transaction<T> {
        return Transaction(this)
    }

    /**
     * Records changes, with positions as in the list after the changes recorded before them.
     * Nothing reaches the adapter until [commit].
     */
    class Transaction<T> internal constructor(private val adapter: DiffListAdapter<T, *>) {
        private val changes = ArrayList<(MutableList<T>) -> Unit>()

        fun insert(position: Int, item: T) {
            changes.add { it.add(position, item) }
        }

        fun insertAll(position: Int, items: List<T>) {
            val copy = ArrayList(items)
            changes.add { it.addAll(position, copy) }
        }

        fun remove(position: Int, count: Int) {
            changes.add { it.subList(position, position + count).clear() }
        }

        fun move(from: Int, to: Int) {
            changes.add { it.add(to, it.removeAt(from)) }
        }

        fun commit() {
            commit(null, true)
        }

        /**
         * Applies the recorded changes to the current list as one change, dispatches the diff
         * against the old list, then runs [runnable].
         *
         * @param detectMoves whether the diff reports moved items as moves; false reports them as
         * removals plus insertions, which is cheaper to compute
         */
        fun commit(runnable: Runnable?, detectMoves: Boolean) {
            val oldItems = ArrayList(adapter.items)
            val newItems = adapter.items
            for (change in changes) {
                change(newItems)
            }
            changes.clear()
            val callback = adapter.itemCallback
            val result = DiffUtil.calculateDiff(object : DiffUtil.Callback() {
                override fun getOldListSize() = oldItems.size

                override fun getNewListSize() = newItems.size

                override fun areItemsTheSame(oldPosition: Int, newPosition: Int) =
                    callback.areItemsTheSame(oldItems[oldPosition]!!, newItems[newPosition]!!)

                override fun areContentsTheSame(oldPosition: Int, newPosition: Int) =
                    callback.areContentsTheSame(oldItems[oldPosition]!!, newItems[newPosition]!!)

                override fun getChangePayload(oldPosition: Int, newPosition: Int) =
                    callback.getChangePayload(oldItems[oldPosition]!!, newItems[newPosition]!!)
            }, detectMoves)
            result.dispatchUpdatesTo(adapter)
            runnable?.run()
        }
    }
}
