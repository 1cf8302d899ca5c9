/*
 * Pins down ZMQuickSearchAdapter's row model: position 0 is a fixed empty row, then header rows,
 * then data grouped into sections each led by a SectionInfo row, then footer rows. A minimal
 * TestAdapter supplies holders tagged with which factory built them, and binds text only into
 * header and footer rows. Tests either read rows back through getItemData, or lay out a real
 * RecyclerView around getAdapter() to check binding and clicks. The cases cover section keys and
 * sort modes, comparators set before or after data, setDataList diffing, collapsing, position
 * lookups, placeholders, click dispatch and view type decoding.
 */
package us.zoom.uicommon.widget.recyclerview

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import us.zoom.proguard.AdapterItem
import us.zoom.uicommon.widget.recyclerview.BaseRecyclerViewAdapter.ViewHolder
import us.zoom.uicommon.widget.recyclerview.ZMQuickSearchAdapter.SectionInfo
import us.zoom.uicommon.widget.recyclerview.ZMQuickSearchAdapter.SectionType

@RunWith(RobolectricTestRunner::class)
class ZMQuickSearchAdapterTest {
    /**
     * The item and its section share one sort mode. Items added as headers or footers pass header
     * = false. A null name prints as "null" in rows().
     */
    private class Item(
        val name: String?,
        private val mode: SortMode = SortMode.SORT_DEFAULT,
        private val header: Boolean = true
    ) : AdapterItem {
        override fun getSectionName() = name
        override fun getSortMode() = mode
        override fun getSectionSortMode() = mode
        override fun showSectionHeader() = header
        override fun toString() = name.toString()
    }

    /**
     * The kind string records which create method made the holder, so view types can be checked
     * against their factories.
     */
    private class Holder(val kind: String, view: View) : ViewHolder(view)

    private class TestAdapter(context: Context) : ZMQuickSearchAdapter<Item, Item, Item>(context) {
        /**
         * Every data row reports view type 7, and the decoding test expects that same number to
         * reach createDataHolder, as "data7".
         */
        override fun getDataItemType(item: Item, position: Int) = 7
        override fun createDataHolder(parent: ViewGroup, viewType: Int) = Holder("data$viewType", View(context))
        override fun createSectionHeaderHolder(parent: ViewGroup, viewType: Int) = Holder("section", View(context))
        /**
         * Header and footer holders use TextViews so that the bind methods below can write text
         * for the binding test to read.
         */
        override fun createHeaderHolder(parent: ViewGroup, viewType: Int) = Holder("header", TextView(context))
        override fun createFooterHolder(parent: ViewGroup, viewType: Int) = Holder("footer", TextView(context))
        override fun bindSectionItem(holder: ViewHolder, position: Int, sectionInfo: SectionInfo?) {}
        override fun bindDataItemAt(holder: ViewHolder, position: Int, item: Item) {}
        override fun bindHeaderItem(holder: ViewHolder, position: Int, item: Item) {
            (holder.itemView as TextView).text = "H:${item.name}"
        }
        override fun bindFooterItem(holder: ViewHolder, position: Int, item: Item) {
            (holder.itemView as TextView).text = "F:${item.name}"
        }
    }

    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * JUnit builds a new test instance per test, so each test starts from an empty adapter.
     */
    private val adapter = TestAdapter(context)

    /** Rows after the fixed empty row: a section header as [name], an item as its name. */
    private fun rows(): List<String> = (1 until adapter.getAdapterItemCount()).map {
        when (val data = adapter.getItemData(it)) {
            is SectionInfo -> "[${data.name}]"
            else -> data.toString()
        }
    }

    private fun items(vararg names: String?) = names.map { Item(it) }

    /** The adapter shown in a laid-out RecyclerView, which binds its rows. */
    private fun shown(): RecyclerView = RecyclerView(context).apply {
        layoutManager = LinearLayoutManager(context)
        adapter = this@ZMQuickSearchAdapterTest.adapter.getAdapter()
        measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY))
        layout(0, 0, 100, 400)
    }

    /**
     * Logs tag@position:value, where the value is the section key for a section row and the item's
     * name otherwise. Long clicks are not consumed.
     */
    private class Recorder<T>(val log: MutableList<String>, val tag: String) : ZMQuickSearchAdapter.ItemClickListener<T> {
        override fun onClick(holder: ViewHolder, view: View, position: Int, item: T) {
            log += "$tag@$position:" + if (item is SectionInfo) item.key else item.toString()
        }

        override fun onLongClick(holder: ViewHolder, view: View, position: Int, item: T) = false
    }

    @Test
    fun itemsFallIntoIndexSectionsSortedByKey() {
        // Keys come from the first letter, upper-cased, so apple and Avocado share [A] and sort
        // ignoring case. Names without a leading letter, here null, "" and "9lives", fall into
        // [#], which comes after the letter sections.
        adapter.addDataList(items("banana", "Avocado", "9lives", null, "apple", ""))
        assertEquals(listOf("[A]", "apple", "Avocado", "[B]", "banana", "[#]", "null", "", "9lives"), rows())

        // apricot slots in between apple and Avocado. zebra opens [Z], which still comes before
        // [#].
        adapter.addItem(Item("apricot"))
        adapter.addItem(Item("zebra"))
        assertEquals(
            listOf("[A]", "apple", "apricot", "Avocado", "[B]", "banana", "[Z]", "zebra", "[#]", "null", "", "9lives"),
            rows()
        )
    }

    @Test
    fun sortNoneKeepsInsertionOrderAheadOfSortedSections() {
        adapter.addItem(Item("cherry"))
        // SORT_NONE sections come first, in the order their keys were first seen (B, then A).
        // Their items keep insertion order: blueberry, banana, berry. The default-mode cherry gets
        // a sorted [C] after them.
        adapter.addDataList(listOf("blueberry", "apple", "banana").map { Item(it, SortMode.SORT_NONE) })
        adapter.addDataList(listOf(Item("avocado", SortMode.SORT_NONE)))
        adapter.addItem(Item("berry", SortMode.SORT_NONE))
        assertEquals(listOf("[B]", "blueberry", "banana", "berry", "[A]", "apple", "avocado", "[C]", "cherry"), rows())
    }

    @Test
    fun headersComeBeforeDataAndFootersAfter() {
        // Call order does not matter: the footer added first still ends last, and headers set
        // between data adds still come first. Position 5 is beta, a data row.
        adapter.addFooter(Item("footer", header = false))
        adapter.addItem(Item("beta"))
        adapter.setHeaders(listOf(Item("header", header = false)))
        adapter.addItem(Item("alpha"))
        assertEquals(listOf("header", "[A]", "alpha", "[B]", "beta", "footer"), rows())
        assertEquals(listOf(SectionType.HEADER, SectionType.DATA, SectionType.FOOTER),
            listOf(1, 5, 6).map { adapter.getSectionTypeAt(it) })
    }

    @Test
    fun setDataListOnFilledListDiffsInOneTransaction() {
        val apple = Item("apple")
        adapter.setDataList(listOf(apple, Item("banana")))
        val events = mutableListOf<String>()
        adapter.getAdapter().registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            // Inserts are recorded as "+start,count" and removals as "-start,count".
            override fun onItemRangeInserted(start: Int, count: Int) { events += "+$start,$count" }
            override fun onItemRangeRemoved(start: Int, count: Int) { events += "-$start,$count" }
        })
        var rowsAtCommit: List<String>? = null
        // The callback runs once the new rows are in place. Section [B] with banana at positions 3
        // and 4 is removed, and [C] with cherry is inserted at the same positions.
        adapter.setDataList(listOf(apple, Item("cherry"))) { rowsAtCommit = rows() }
        // the kept section [A] apple is left alone; a direct clear would have removed it too
        assertEquals(listOf("-3,2", "+3,2"), events)
        assertEquals(listOf("[A]", "apple", "[C]", "cherry"), rowsAtCommit)
    }

    @Test
    fun removingLastItemOfSectionRemovesItsHeader() {
        val data = items("apple", "avocado", "banana")
        adapter.addDataList(data)
        // Removing banana empties [B], so its header row goes too. Adding blue later creates [B]
        // again.
        adapter.removeData(data[2])
        adapter.removeData(data[0])
        assertEquals(listOf("[A]", "avocado"), rows())
        adapter.addItem(Item("blue"))
        assertEquals(listOf("[A]", "avocado", "[B]", "blue"), rows())
    }

    @Test
    fun toggleSectionCollapsesAndExpands() {
        adapter.addDataList(items("apple", "avocado", "banana"))
        adapter.addFooter(Item("footer", header = false))
        // Position 1 is section [A]'s header row.
        val sectionA = adapter.getItemData(1) as SectionInfo
        adapter.toggleSection(sectionA)
        // Collapsing hides apple and avocado but keeps [A]. The footer moves from position 6 to 4,
        // and getSectionTypeAt follows it.
        assertEquals(listOf("[A]", "[B]", "banana", "footer"), rows())
        assertEquals(SectionType.FOOTER, adapter.getSectionTypeAt(4))
        adapter.toggleSection(sectionA)
        assertEquals(listOf("[A]", "apple", "avocado", "[B]", "banana", "footer"), rows())
    }

    @Test
    fun removingFromCollapsedSectionKeepsLaterRowsInPlace() {
        val data = items("apple", "avocado", "banana")
        adapter.addDataList(data)
        adapter.toggleSection(adapter.getItemData(1) as SectionInfo)
        // apple is removed while [A] is collapsed, and the footer added afterwards still lands
        // after banana.
        adapter.removeData(data[0])
        adapter.addFooter(Item("footer", header = false))
        assertEquals(listOf("[A]", "[B]", "banana", "footer"), rows())
        // Removing the last item of a collapsed section removes its header as well.
        adapter.removeData(data[1])
        assertEquals(listOf("[B]", "banana", "footer"), rows())
    }

    @Test
    fun dataAndSectionPositions() {
        adapter.addHeader(Item("header", header = false))
        val data = items("banana", "apple", "avocado")
        adapter.addDataList(data)
        // The rows are 0 fixed, 1 header, 2 [A], 3 apple, 4 avocado, 5 [B], 6 banana. cherry was
        // never added, so it gives -1.
        assertEquals(listOf(6, 3, 4, -1), (data + Item("cherry")).map { adapter.getDataPosition(it) })
        assertEquals(5, adapter.getSectionPosition("B", SectionType.DATA, true))
        // With exact matching "Ab" is not a key, so the result is -1. Without it, the lookup
        // returns 5, the [B] row that follows where "Ab" would sort.
        assertEquals(-1, adapter.getSectionPosition("Ab", SectionType.DATA, true))
        assertEquals(5, adapter.getSectionPosition("Ab", SectionType.DATA, false))
    }

    @Test
    fun placeholdersThrowOnceDataExists() {
        // The name given before any data labels the section that "1" falls into, so it shows as
        // [Other] rather than [#].
        adapter.setDataPlaceholder("Other")
        adapter.addItem(Item("1"))
        assertEquals(listOf("[Other]", "1"), rows())
        // Once data exists, all three placeholder setters throw, even though no headers or footers
        // were added.
        assertThrows(IllegalStateException::class.java) { adapter.setDataPlaceholder("#") }
        assertThrows(IllegalStateException::class.java) { adapter.setHeaderPlaceholder("H") }
        assertThrows(IllegalStateException::class.java) { adapter.setFooterPlaceholder("F") }
    }

    @Test
    fun clickReachesListenerOfItsRow() {
        val log = mutableListOf<String>()
        adapter.setOnHeaderClickListener(Recorder(log, "header"))
        adapter.setOnDataClickListener(Recorder(log, "data"))
        adapter.setOnSectionHeaderClickListener(Recorder(log, "section"))
        adapter.setOnFooterClickListener(Recorder(log, "footer"))
        adapter.addHeader(Item("h", header = false))
        adapter.addItem(Item("apple"))
        adapter.addFooter(Item("f", header = false))
        (1..4).forEach { adapter.dispatchClick(it) }
        assertEquals(listOf("header@1:h", "section@2:A", "data@3:apple", "footer@4:f"), log)

        // a click on a bound row's view goes through the listener set on its holder
        val recyclerView = shown()
        log.clear()
        recyclerView.findViewHolderForAdapterPosition(3)!!.itemView.performClick()
        assertEquals(listOf("data@3:apple"), log)
    }

    @Test
    fun headerAndFooterRowsAreBoundByBindHeaderAndFooterItem() {
        adapter.addHeader(Item("Favorites", header = false))
        adapter.addDataList(items("apple", "banana"))
        adapter.addFooter(Item("Invite", header = false))
        val recyclerView = shown()
        // Position 1 is the header and position 6 is the footer, after [A] apple [B] banana.
        val texts = listOf(1, 6).map { (recyclerView.findViewHolderForAdapterPosition(it)!!.itemView as TextView).text.toString() }
        assertEquals(listOf("H:Favorites", "F:Invite"), texts)
    }

    @Test
    fun sectionsFollowTheSectionKeyComparatorSetBeforeOrAfterTheData() {
        // A descending comparator set before any data orders the sections C, B, A.
        adapter.setSectionKeyComparator(compareByDescending<String?> { it })
        adapter.setDataList(items("apple", "cherry", "banana"))
        assertEquals(listOf("[C]", "cherry", "[B]", "banana", "[A]", "apple"), rows())
        // Items within a section stay ascending, so blue follows banana.
        adapter.addItem(Item("blue"))
        assertEquals(listOf("[C]", "cherry", "[B]", "banana", "blue", "[A]", "apple"), rows())

        // After switching to an ascending comparator, the next add shows every section in
        // ascending order.
        adapter.setSectionKeyComparator(compareBy<String?> { it })
        adapter.addItem(Item("apricot"))
        assertEquals(listOf("[A]", "apple", "apricot", "[B]", "banana", "blue", "[C]", "cherry"), rows())
    }

    @Test
    fun viewTypesDecodeToTheirHolders() {
        adapter.addHeader(Item("h", header = false))
        adapter.addItem(Item("apple"))
        adapter.addFooter(Item("f", header = false))
        val inner = adapter.getAdapter()
        val parent = FrameLayout(context)
        // Row 0's holder is not a Holder, so it maps to null. The other four rows each reach the
        // create method for their type.
        val kinds = (0..4).map { (inner.createViewHolder(parent, inner.getItemViewType(it)) as? Holder)?.kind }
        assertEquals(listOf(null, "header", "section", "data7", "footer"), kinds)
    }

    @Test
    fun resortAllAppliesNewComparator() {
        adapter.addDataList(items("apple", "avocado", "banana", "blue"))
        // Setting the data comparator does not reorder existing rows. Only resortAll applies it,
        // reversing the order within each section while the sections stay A then B.
        adapter.setDataComparator(compareByDescending { it?.getSortKey() })
        assertEquals(listOf("[A]", "apple", "avocado", "[B]", "banana", "blue"), rows())
        adapter.resortAll()
        assertEquals(listOf("[A]", "avocado", "apple", "[B]", "blue", "banana"), rows())
    }
}
