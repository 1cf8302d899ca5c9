/*
 * Flattens three groups of items (headers, data and footers) into one RecyclerView row list and
 * groups each group into keyed sections. A section may show a header row and may be collapsed.
 * Each group is a SectionArea: arrival-ordered sections come first, then key-sorted sections in a
 * TreeMap, and the area tracks the rows it occupies. Absolute positions run as the reserved row 0,
 * then header rows, data rows and footer rows. Every add or remove first updates the section
 * model, then inserts or removes the matching rows on the inner adapter, either directly or
 * through a Transaction committed later.
 */
package us.zoom.uicommon.widget.recyclerview

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import java.util.ArrayList
import java.util.Comparator
import java.util.LinkedHashMap
import java.util.TreeMap
import us.zoom.proguard.AdapterItem
import us.zoom.proguard.SortKeyUtils
import us.zoom.uicommon.widget.recyclerview.BaseRecyclerViewAdapter.ViewHolder

/**
 * Subclasses supply data view types, holder creation and binding for data and section header rows.
 * Header and footer hooks default to empty views and no-op binds. Header, Data and Footer items
 * live in separate areas but share the one inner adapter and its single row list.
 */
abstract class ZMQuickSearchAdapter<Header : AdapterItem, Data : AdapterItem, Footer : AdapterItem>(context: Context) {
    /**
     * Looked up by area type in getListenerForType. A listener is attached to a holder only when
     * that holder is created, so one set later reaches only holders created afterwards.
     */
    private var headerClickListener: ItemClickListener<Header>? = null
    private var dataClickListener: ItemClickListener<Data>? = null
    private var footerClickListener: ItemClickListener<Footer>? = null
    private var sectionHeaderClickListener: ItemClickListener<SectionInfo>? = null

    /**
     * Null means getComparator falls back to defaultComparator, which orders by each item's sort
     * key. Changing one does not move rows already placed until resortAll runs. It does affect
     * later insertions and the binary search in getItemPosition.
     */
    private var dataComparator: Comparator<AdapterItem?>? = null
    private var headerComparator: Comparator<AdapterItem?>? = null
    private var footerComparator: Comparator<AdapterItem?>? = null

    /**
     * When non-null, these override each item's own section sort mode and item sort mode
     * respectively; see getSectionSortMode(item) and getSortModeFor.
     */
    private var sectionSortMode: SortMode? = null
    private var sortMode: SortMode? = null

    /**
     * Flag handed to the transaction commit in [setDataList]
     *
     * @see ZMQuickSearchAdapter.setEnabled
     */
    private var enabled: Boolean = true

    /**
     * Display names that getSectionDisplayName uses when an item has no usable section name. They
     * are copied into section header rows when a section is created, so the setters refuse changes
     * once rows exist.
     */
    private var headerPlaceholder: String = ""
    private var footerPlaceholder: String = ""
    /**
     * Starts as "#", the same string used as the fallback section key, so an unnamed data section
     * shows its key until a placeholder is set.
     */
    private var dataPlaceholder: String = SECTION_STRING
    /**
     * Orders the keys of sorted sections; the default puts "#" last. The area TreeMaps read this
     * field through lambdas, so replacing it changes their ordering in place.
     */
    private var sectionKeyComparator: Comparator<String?> = SectionKeyComparator()
    /**
     * When true, data items are grouped by the first character of their section name (see
     * getSectionChar) instead of by the full name.
     */
    private var indexEnabled: Boolean = true
    /**
     * Decides which first characters other than ASCII letters count as index characters, and maps
     * an index character to the display name of its section.
     */
    private var viewStyle: ViewStyle = ViewStyle.createDefault()

    /**
     * Owns the flat row list. Every position in this class indexes into it, and every row
     * insertion or removal goes through it or through a Transaction obtained from it.
     */
    private val innerAdapter: InnerAdapter = InnerAdapter(context)

    /**
     * Each area's TreeMap compares with whatever sectionKeyComparator holds at the time.
     */
    private val headerArea: SectionArea<Header> = SectionArea(
        ArrayList<Section<Header>>(),
        TreeMap<String, Section<Header>> { a, b -> sectionKeyComparator.compare(a, b) },
        SectionType.HEADER, 0
    )
    /**
     * Data rows sit between the header and footer areas; getDataStart derives their start from the
     * header area's row count.
     */
    private val dataArea: SectionArea<Data> = SectionArea(
        ArrayList<Section<Data>>(),
        TreeMap<String, Section<Data>> { a, b -> sectionKeyComparator.compare(a, b) },
        SectionType.DATA, 0
    )
    private val footerArea: SectionArea<Footer> = SectionArea(
        ArrayList<Section<Footer>>(),
        TreeMap<String, Section<Footer>> { a, b -> sectionKeyComparator.compare(a, b) },
        SectionType.FOOTER, 0
    )

    /**
     * Header rows begin at 1 because row 0 is reserved; getDataStart, getFooterStart and
     * getAreaOffset all build on this value.
     */
    private val headerStart = 1
    /**
     * Used for any area whose custom comparator is null.
     */
    private val defaultComparator: DefaultComparator<AdapterItem?> = DefaultComparator()

    /**
     * Runs after the property initializers above it, so innerAdapter already exists when the
     * reserved row is inserted. hasData and isEmpty count this row.
     */
    init {
        // position 0 always holds the fixed empty item
        insertItem(0, EmptyItem(), null)
    }

    /**
     * Maps a name to its one-character index key. ASCII letters become uppercase, any other first
     * character is kept only if viewStyle treats it as an index character, and null or empty names
     * fall to '#'. For example "apple" gives 'A', "Zed" gives 'Z', and "3d" gives '#' unless '3'
     * is an index character.
     */
    private fun getSectionChar(name: String?): Char {
        if (name.isNullOrEmpty()) return SECTION_CHAR

        val firstChar: Char = name[0]

        return when (firstChar) {
            in 'a'..'z' -> firstChar.uppercaseChar()
            in 'A'..'Z' -> firstChar.uppercaseChar()
            else -> if (viewStyle.isIndexChar(firstChar)) firstChar else SECTION_CHAR
        }
    }

    /**
     * Builds the view type RecyclerView uses for a row by combining the row's area type with the
     * subtype the subclass returns for its item. Rows with no item or a null payload get 0, which
     * createItemViewHolder treats as an unknown area and gives a bare View.
     */
    private fun encodeViewType(position: Int): Int {
        if (position < headerStart) {
            // position 0 holds the fixed empty item
            return EMPTY_TYPE
        }

        val item: ListItemBase = innerAdapter.getItemAt(position) ?: return 0
        // The final value packs this area type into the high 16 bits and the subtype into the low
        // 16. For example, a data row (1) with subtype 3 gives (1 shl 16) xor 3 = 65539, and
        // createItemViewHolder recovers 1 with shr 16 and 3 with and 0xffff. The round trip holds
        // only while subtypes stay within 0..0xffff.
        val viewTypeId: Int = item.viewType
        var subViewType = 0

        when (viewTypeId) {
            HEADER_TYPE -> {
                // header
                val header =
                    item.getData<Header>() ?: return 0

                subViewType = getHeaderItemType(header, position)
            }

            SECTION_HEADER_TYPE -> {
                // section header
                subViewType = getSectionItemType(item.getData<SectionInfo>(), position)
            }

            DATA_TYPE -> {
                // data
                val dataItem =
                    item.getData<Data>() ?: return 0

                subViewType = getDataItemType(dataItem, position)
            }

            FOOTER_TYPE -> {
                // footer
                val footerItem =
                    item.getData<Footer>() ?: return 0

                subViewType = getFooterItemType(footerItem, position)
            }

            else -> {}
        }

        // 高16位：Area type
        // 低16位：子itemType
        return (item.viewType shl 16) xor subViewType
    }

    /**
     * @return the position of the data item in the adapter, or -1 if not found
     */
    fun getDataPosition(item: Data): Int {
        return getItemPosition(item, dataArea)
    }

    /**
     * Counts data items across all sections, including items hidden in collapsed sections, so this
     * is not a row count; use getAdapterItemCount for rows.
     */
    fun getItemCount(): Int {
        return dataArea.getItemCount()
    }

    /**
     * Item count for the header area, counted the same way as getItemCount.
     */
    fun getHeaderCount(): Int {
        return headerArea.getItemCount()
    }

    fun getFooterCount(): Int {
        return footerArea.getItemCount()
    }

    /**
     * Rows in the inner adapter, including the reserved row 0, section header rows and the rows of
     * all three areas.
     */
    fun getAdapterItemCount(): Int {
        return innerAdapter.itemCount
    }

    fun getAdapter(): RecyclerView.Adapter<*> {
        return innerAdapter
    }

    /**
     * Subtype for a data row. It is packed into the low 16 bits of the view type and handed back
     * unchanged to createDataHolder, so it must stay within 0..0xffff.
     */
    abstract fun getDataItemType(item: Data, position: Int): Int

    open fun getHeaderItemType(item: Header, position: Int): Int {
        return 0
    }

    open fun getFooterItemType(item: Footer, position: Int): Int {
        return 0
    }

    /**
     * Receives the row's SectionInfo, which carries the section type, key and display name.
     */
    open fun getSectionItemType(sectInfo: SectionInfo?, position: Int): Int {
        return 0
    }

    fun getDataComparator(): Comparator<AdapterItem?>? {
        return this.dataComparator
    }

    fun getFooterComparator(): Comparator<AdapterItem?>? {
        return this.footerComparator
    }

    fun getHeaderComparator(): Comparator<AdapterItem?>? {
        return this.headerComparator
    }

    /**
     * The adapter-wide sortMode wins over the item's own mode. It decides whether items within an
     * existing section are appended (SORT_NONE) or placed by comparator (SORT_DEFAULT).
     */
    private fun getSortModeFor(item: AdapterItem): SortMode {
        return this.sortMode ?: item.getSortMode()
    }

    /**
     * The adapter-wide value wins over the item's own mode. It decides whether the item's section
     * lives in the area's arrival-ordered list or in its key-sorted TreeMap.
     */
    private fun getSectionSortMode(item: AdapterItem): SortMode {
        return this.sectionSortMode ?: item.getSectionSortMode()
    }

    fun getSectionSortMode(): SortMode? {
        return sectionSortMode
    }

    fun getSortMode(): SortMode? {
        return sortMode
    }

    fun setSectionSortModeOf(sortMode: SortMode?) {
        this.sortMode = sortMode
    }

    private fun getComparator(type: SectionType): Comparator<AdapterItem?> {
        val comparator: Comparator<AdapterItem?>? = when (type) {
            SectionType.HEADER -> this.headerComparator
            SectionType.DATA -> this.dataComparator
            SectionType.FOOTER -> this.footerComparator
        }

        return comparator ?: defaultComparator
    }

    /**
     * @param key the section key for which this is called
     * @param mode sorting mode for the section
     * @param area the area in which the section is searched or created
     * @param createSection if section not found, new section object create with this
     * @param onInsert after section inserted this will be called
     * @return the number of rows inserted
     */
    private fun <T : AdapterItem> insertSection(
        key: String,
        mode: SortMode,
        area: SectionArea<T>,
        createSection: () -> Section<T>,
        onInsert: (Section<T>, Int, Boolean) -> Int
    ): Int {
        // The area offset is read before any row is inserted, so the absolute position handed to
        // onInsert matches the layout that the caller's inserts are about to change.
        val locationOffset: Int = getAreaOffset(area)
        val result: Pair<Section<T>?, Int>
        val section: Section<T>

        var newSection = false
        when (mode) {
            // For unsorted sections, a key with no match gets a new section appended to the
            // arrival list. The search skips the TreeMap for SORT_NONE, so its prefix is the row
            // total of the arrival list, which is exactly where the new section's rows go.
            SortMode.SORT_NONE -> {
                result = searchSectionInArea(area, key, true, mode)

                var found = result.first

                if (found == null) {
                    found = createSection()
                    area.getNormalSections().add(found)
                    newSection = true
                }
                section = found
            }

            // For sorted sections, the section is put into the TreeMap first so that the search
            // below finds it and returns the rows of every section ordered before it. The non-null
            // assertion relies on this order of steps.
            SortMode.SORT_DEFAULT -> {
                newSection = area.getOrderedSections()[key] == null
                if (newSection) {
                    area.getOrderedSections()[key] = createSection()
                }
                result = searchSectionInArea(area, key, true, mode)
                section = result.first!!
            }
        }

        // onInsert receives the section's first row as an adapter position and whether the section
        // was just created. Its return value, the rows inserted, is passed straight back so
        // callers can raise the area's row count.
        return onInsert(section, result.second + locationOffset, newSection)
    }

    /**
     * Finds a section by key and returns it with the number of rows before it in the area,
     * scanning arrival sections first, then sorted ones. With containsMode false, the first sorted
     * section whose key is not below the target is returned. SORT_NONE skips sorted sections; null
     * searches both. Example: arrival [X: 3 rows], sorted {A: 2, C: 4}. Searching "C" returns C
     * with prefix 5. Searching the absent "B" returns null with prefix 5, the rows before where B
     * would go.
     */
    private fun <T : AdapterItem> searchSectionInArea(
        area: SectionArea<T>, key: String,
        containsMode: Boolean = true, sortMode: SortMode? = null
    ): Pair<Section<T>?, Int> {
        var prefixSum = 0

        var section: Section<T>? = null

        for (s in area.getNormalSections()) {
            if (s.getSectionKey() == key) {
                section = s
                return Pair(section, prefixSum)
            } else {
                prefixSum += s.getCount()
            }
        }

        if (sortMode != SortMode.SORT_NONE) {
            for (entry in area.getOrderedSections().entries) {
                // Comparing with sectionKeyComparator matches the TreeMap's own ordering, so the
                // loop can stop at the first key that is not below the target.
                val comparison: Int = sectionKeyComparator.compare(entry.value.getSectionKey(), key)
                if (comparison >= 0) {
                    if (!containsMode || comparison == 0) {
                        section = entry.value
                    }
                    break
                } else {
                    prefixSum += entry.value.getCount()
                }
            }
        }

        return Pair(section, prefixSum)
    }

    protected val context: Context
        get() = innerAdapter.context

    /**
     * Position = area offset + rows before the section + the section's header row + the item's
     * index within the section. Example: data starting at 3, two earlier rows in the area, a shown
     * header and item index 1 give 3 + 2 + 1 + 1 = 7. Returns -1 when the section or the item is
     * not found.
     */
    private fun <T : AdapterItem> getItemPosition(item: T, area: SectionArea<T>): Int {
        val sectionKey: String = getSectionKey(
            item.getSectionName(),
            area.getSectionType()
        )

        val result: Pair<Section<T>?, Int> =
            searchSectionInArea(area, sectionKey, true, getSectionSortMode(item))

        val section = result.first
        if (section != null) {
            val sortMode: SortMode = getSortModeFor(item)

            val itemIndex: Int = when (sortMode) {
                SortMode.SORT_NONE -> section.getItems().indexOf(item)
                // The comparator can report 0 for different items with equal sort keys, so a
                // binary-search hit on an item that is not equal falls back to a linear indexOf.
                SortMode.SORT_DEFAULT -> section.getItems().binarySearch(
                    item, getComparator(area.getSectionType())
                ).let { if (it >= 0 && section.getItems()[it] != item) section.getItems().indexOf(item) else it }
                else -> -1
            }

            if (itemIndex >= 0) {
                return getAreaOffset(area) + result.second + section.getHeaderCount() + itemIndex
            }
        }
        return -1
    }

    /**
     * @return the adapter position of the section with this key, or -1 if not found
     */
    @Suppress("UNCHECKED_CAST")
    fun getSectionPosition(sectKey: String, sectType: SectionType, containsMode: Boolean): Int {
        // Returns the position of the section's first row, which is its header row when it shows
        // one. With containsMode false, the nearest following sorted section counts as a match.
        val (area, offset) = when (sectType) {
            SectionType.HEADER -> Pair(headerArea, headerStart)
            SectionType.DATA -> Pair(dataArea, getDataStart())
            SectionType.FOOTER -> Pair(footerArea, getFooterStart())
        }
        val result = searchSectionInArea(area as SectionArea<AdapterItem>, sectKey, containsMode)
        if (result.first != null) {
            return offset + result.second
        }
        return -1
    }

    fun getItemData(position: Int): Any? {
        return getItemAt(position)?.getData()
    }

    /**
     * Example: with 2 header rows and 5 data rows, positions 1 to 2 are HEADER, 3 to 7 are DATA,
     * and 8 up to the last row are FOOTER. Row 0 and positions past the end give null.
     */
    fun getSectionTypeAt(position: Int): SectionType? {
        if (position >= headerStart && position < getDataStart()) {
            return SectionType.HEADER
        }
        if (position >= getDataStart() && position < getFooterStart()) {
            return SectionType.DATA
        }
        if (position >= getFooterStart() && position < getAdapterItemCount()) {
            return SectionType.FOOTER
        }
        return null
    }

    fun getSectionKeyComparator(): Comparator<String?> {
        return this.sectionKeyComparator
    }

    /**
     * Remove one occurrence of the Header from this Adapter's Data source.
     *
     * @param header The header to remove once from the data source
     */
    fun removeHeader(header: Header) {
        removeItem(header, this.headerArea, null)
    }

    /**
     * Add all the given headers to this Adapter
     *
     * @param newHeaders headers to add
     */
    fun setHeaders(newHeaders: List<Header>) {
        addAllToArea(newHeaders, this.headerArea, null)
    }

    /**
     * Remove all the headers from this adapter
     */
    fun clearHeaders() {
        clearSectionArea(this.headerArea, null)
    }

    /**
     * @param header header to add
     */
    fun addHeader(header: Header) {
        addItem(header, this.headerArea)
    }

    /**
     * Add a single new footer to the list box
     *
     * @param footer footer to add
     */
    fun addFooter(footer: Footer) {
        addItem(footer, this.footerArea)
    }

    /**
     * Add all the given footers to this Adapter
     *
     * @param newFooters footers to add
     */
    fun setFooters(newFooters: List<Footer>) {
        addAllToArea(newFooters, this.footerArea, null)
    }

    /**
     * Remove one occurrence of the footer from this adapter's data source
     *
     * @param footer of one occurrence of the footer from this adapter's data source
     */
    fun removeFooter(footer: Footer) {
        removeItem(footer, this.footerArea, null)
    }

    /**
     * Remove all the footers from this adapter
     */
    fun clearFooters() {
        clearSectionArea(this.footerArea, null)
    }

    /**
     * Remove all the data items from this adapter
     */
    fun clearData() {
        clearSectionArea(this.dataArea, null)
    }

    /**
     * Set the placeholder for header sections when no other section label is available
     *
     * @param sectionPlaceholder Section placeholder
     */
    fun setHeaderPlaceholder(sectionPlaceholder: String) {
        if (sectionPlaceholder == this.headerPlaceholder) {
            return
        }
        // Section rows already in the list carry display names built from the old placeholder, so
        // any change is refused once a row beyond the reserved one exists. Passing the current
        // value is still accepted, because the equality check above returns first.
        if (hasData()) {
            throw IllegalStateException("You should always call this before adding any data into the list")
        }
        this.headerPlaceholder = sectionPlaceholder
    }

    /**
     * Set the placeholder string to display the data items if no other placeholder is present.
     *
     * @param dataSectPlaceholder data item section placeholder
     */
    fun setDataPlaceholder(dataSectPlaceholder: String) {
        if (dataSectPlaceholder == this.dataPlaceholder) {
            return
        }
        if (hasData()) {
            throw IllegalStateException("You should always call this before adding any data into the list")
        }
        this.dataPlaceholder = dataSectPlaceholder
    }

    /**
     * Set placeholder for footer items
     *
     * @param footerPlaceholder footer section placeholder
     */
    fun setFooterPlaceholder(footerPlaceholder: String) {
        if (footerPlaceholder == this.footerPlaceholder) {
            return
        }
        if (hasData()) {
            throw IllegalStateException("You should always call this before adding any data into the list")
        }
        this.footerPlaceholder = footerPlaceholder
    }

    fun getDataPlaceholder(): String {
        return dataPlaceholder
    }

    fun getFooterPlaceholder(): String {
        return footerPlaceholder
    }

    fun getHeaderPlaceholder(): String {
        return headerPlaceholder
    }

    /**
     * Set whether hasStableIds the adapter
     *
     * @param hasStableIds whether hasStableIds the adapter
     */
    fun setHasStableIds(hasStableIds: Boolean) {
        this.innerAdapter.setHasStableIds(hasStableIds)
    }

    /**
     * Set the flag handed to the transaction commit in [setDataList].
     *
     * @param enable flag value
     */
    fun setEnabled(enable: Boolean) {
        this.enabled = enable
    }

    fun isEnabled(): Boolean {
        return enabled
    }

    /**
     * Area counts are row counts, so a collapsed section moves later areas by its header row only,
     * not by its items.
     */
    private fun getDataStart(): Int {
        return headerStart + headerArea.getCount()
    }

    private fun getFooterStart(): Int {
        return getDataStart() + dataArea.getCount()
    }

    /**
     *
     * @return offset of section in data
     */
    private fun getAreaOffset(area: SectionArea<*>): Int {
        return when (area.getSectionType()) {
            SectionType.HEADER -> headerStart
            SectionType.DATA -> getDataStart()
            SectionType.FOOTER -> getFooterStart()
        }
    }

    /**
     * Sets the section sort mode used instead of the one of each item.
     *
     * @param sortMode section sort mode, or null to use the item's one
     */
    fun setSectionSortMode(sortMode: SortMode?) {
        this.sectionSortMode = sortMode
    }

    /**
     * Bulk change the Data source to the new set of data.
     *
     * @param newList New set of data
     * @param runnable called when the change is committed to the adapter
     */
    fun setDataList(newList: List<Data>, runnable: Runnable? = null) {
        // There are three paths. An empty data area gets the list added directly, and an empty new
        // list just clears the data rows. Otherwise the clear and the re-add are recorded in one
        // transaction and committed together, so the inner adapter sees a single change instead of
        // a removal followed by an insertion.
        val isEmptyNewList = newList.isEmpty()
        if (getItemCount() <= 0) {
            if (!isEmptyNewList) {
                addAllToArea(newList, dataArea, null)
            }
        } else {
            if (isEmptyNewList) {
                clearData()
            } else {
                val transaction = this.innerAdapter.transaction()
                clearSectionArea(dataArea, transaction)
                addAllToArea(newList, dataArea, transaction)
                transaction.commit(runnable, enabled)
            }
        }
    }

    fun addDataList(list: List<Data>) {
        addAllToArea(list, dataArea, null)
    }

    /**
     * The threshold is 1 because row 0, the reserved empty row, is always present.
     */
    fun hasData(): Boolean {
        return getAdapterItemCount() > 1
    }

    fun isEmpty(): Boolean {
        return getAdapterItemCount() <= 1
    }

    /**
     * Remove this data from the Data source.
     *
     * @param data At one occurrence of data will be removed from the data source
     */
    fun removeData(data: Data) {
        removeItem(data, this.dataArea, null)
    }

    /**
     * Notify data of an item at a particular index position has changed
     *
     * @param index position in the adapter
     */
    fun notifyItemChangedAt(index: Int) {
        // Indices outside the current row range are ignored instead of being passed to
        // RecyclerView.
        if (index >= 0 && index < getAdapterItemCount()) {
            this.innerAdapter.notifyItemChanged(index)
        }
    }

    /**
     * Set whether the indexing enabled the adapter
     *
     * @param isIndexingEnabled whether to enable the indexing the adapter
     */
    fun setIndexEnabled(isIndexingEnabled: Boolean) {
        this.indexEnabled = isIndexingEnabled
    }

    fun isIndexEnabled(): Boolean {
        return indexEnabled
    }

    /**
     * @return [ViewStyle] of this adapter
     */
    fun getViewStyle(): ViewStyle {
        return viewStyle
    }

    /**
     * Set the [ViewStyle] for this adapter
     *
     * @param viewStyle style value with which the views in this adapter needs to be displayed
     */
    fun setViewStyle(viewStyle: ViewStyle) {
        this.viewStyle = viewStyle
    }

    /**
     * Notify listeners that the Data source changed. Using this method is bad for performance.
     * You should eventually use more granular change notifier methods.
     */
    fun notifyDataSetChangedInternal() {
        refreshAll()
    }

    protected fun refreshAll() {
        this.innerAdapter.notifyDataSetChanged()
    }

    /**
     * Rebuilds all areas from their current items in one transaction.
     */
    fun resortAll() {
        // Item lists are collected before clearAll because clearing the areas drops their
        // sections. The lists are the sections' own ArrayLists, which clearing does not empty, so
        // they can be re-added and sorted again under the current comparators.
        if (getAdapterItemCount() <= 0) {
            return
        }
        val headerLists = headerArea.getAllItemLists()
        val dataLists = dataArea.getAllItemLists()
        val footerLists = footerArea.getAllItemLists()
        val transaction = innerAdapter.transaction()
        clearAll(transaction)
        // Areas are refilled in order (header, data, footer) so that each area's offset is final
        // before the next area inserts rows.
        for (list in headerLists) {
            addAllToArea(list, headerArea, transaction)
        }
        for (list in dataLists) {
            addAllToArea(list, dataArea, transaction)
        }
        for (list in footerLists) {
            addAllToArea(list, footerArea, transaction)
        }
        transaction.commit()
    }

    open fun clear() {
        clearAll(null)
    }

    /**
     * Only rows from headerStart on are removed, so the reserved row 0 survives. The removed span
     * comes from the adapter's row count, not the area counts, which is why the areas can be reset
     * first.
     */
    private fun clearAll(transaction: DiffListAdapter.Transaction<ListItemBase>?) {
        headerArea.clear()
        footerArea.clear()
        dataArea.clear()
        removeAllItems(transaction)
    }

    private fun removeAllItems(transaction: DiffListAdapter.Transaction<ListItemBase>?) {
        removeItems(headerStart, getAdapterItemCount() - headerStart, transaction)
    }

    /**
     * Create ViewHolder for the header items
     */
    open fun createHeaderHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(View(context))
    }

    /**
     * Create ViewHolder for the footer items
     */
    open fun createFooterHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(View(context))
    }

    /**
     * Create a ViewHolder for the Data inside this Adapter
     *
     * @param parent The view group in which this view holder has to get created
     * @param viewType View type for the Data item. [getDataItemType] method provides this value.
     * @return an instance of the view holder
     */
    abstract fun createDataHolder(parent: ViewGroup, viewType: Int): ViewHolder

    /**
     * Create a ViewHolder for the section headers inside this Adapter
     */
    abstract fun createSectionHeaderHolder(parent: ViewGroup, viewType: Int): ViewHolder

    /**
     * Unpacks the view type built by encodeViewType and calls the matching create hook with the
     * subtype. The reserved row's EMPTY_TYPE (6) shifts down to area 0, as does the fallback 0, so
     * both get a bare View holder.
     */
    private fun createItemViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        if (viewType == INVALID_TYPE) {
            throw IllegalStateException("invalid view type")
        }
        val areaType = viewType shr 16
        val subViewType = viewType and 0xffff
        val holder: ViewHolder = when (areaType) {
            DATA_TYPE -> createDataHolder(parent, subViewType)
            SECTION_HEADER_TYPE -> createSectionHeaderHolder(parent, subViewType)
            HEADER_TYPE -> createHeaderHolder(parent, subViewType)
            FOOTER_TYPE -> createFooterHolder(parent, subViewType)
            else -> ViewHolder(View(context))
        }
        // The listener is chosen by area type once per holder. The click handlers read
        // bindingAdapterPosition when the click happens, so a recycled or shifted holder reports
        // the row it shows now, and rows that no longer resolve to an item are ignored.
        @Suppress("UNCHECKED_CAST")
        val listener = getListenerForType(areaType) as ItemClickListener<Any?>?
        if (listener != null) {
            holder.itemView.setOnClickListener { view ->
                val position = holder.bindingAdapterPosition
                val item = innerAdapter.getItemAt(position) ?: return@setOnClickListener
                listener.onClick(holder, view, position, item.getData())
            }
            holder.itemView.setOnLongClickListener { view ->
                val position = holder.bindingAdapterPosition
                val item = innerAdapter.getItemAt(position) ?: return@setOnLongClickListener false
                listener.onLongClick(holder, view, position, item.getData())
            }
        }
        return holder
    }

    /**
     * Receives the row's SectionInfo; this hook is called on both bind paths, with or without
     * payloads.
     */
    abstract fun bindSectionItem(
        holder: ViewHolder,
        position: Int,
        sectionInfo: SectionInfo?
    )

    /**
     * Called after the ViewHolder is bound with the data item
     *
     * @param holder   Bound ViewHolder instance
     * @param position Position of the data item
     * @param item The data item
     */
    abstract fun bindDataItemAt(holder: ViewHolder, position: Int, item: Data)

    /**
     * Reached only when RecyclerView binds with a payload list, which may be empty; the plain bind
     * path calls bindDataItemAt directly. Overriding it lets a subclass apply partial updates from
     * DiffCallback's getChangePayload or from updateItem.
     */
    protected open fun onBindData(holder: ViewHolder, index: Int, item: Data, payloads: List<Any>) {
        bindDataItemAt(holder, index, item)
    }

    protected open fun onBindHeader(holder: ViewHolder, index: Int, item: Header, payloads: List<Any>) {
        bindHeaderItem(holder, index, item)
    }

    protected open fun onBindFooter(holder: ViewHolder, index: Int, item: Footer, payloads: List<Any>) {
        bindFooterItem(holder, index, item)
    }

    /**
     * Set a [Comparator] for sorting the footer items.
     *
     * @param comparator custom comparator for the footers
     */
    fun setFooterComparator(comparator: Comparator<AdapterItem?>?) {
        if (this.footerComparator == comparator) {
            return
        }
        this.footerComparator = comparator
    }

    /**
     * Set a [Comparator] for sorting the section keys
     *
     * @param comparator the object that is responsible for sorting the sections
     */
    fun setSectionKeyComparator(comparator: Comparator<String?>) {
        // Sections already in place are re-sorted by resortAll; later additions and searches use
        // the new comparator too.
        if (this.sectionKeyComparator == comparator) {
            return
        }
        this.sectionKeyComparator = comparator
        resortAll()
    }

    /**
     * Set a [Comparator] for sorting the header items.
     *
     * @param comparator custom comparator for the headers
     */
    fun setHeaderComparator(comparator: Comparator<AdapterItem?>?) {
        if (this.headerComparator == comparator) {
            return
        }
        this.headerComparator = comparator
    }

    /**
     * Set the comparator to be used for custom sorting of the data items
     * under each section.
     *
     * @param dataComparator custom comparator for the items
     */
    fun setDataComparator(dataComparator: Comparator<AdapterItem?>?) {
        if (this.dataComparator == dataComparator) {
            return
        }
        this.dataComparator = dataComparator
    }

    /**
     * Called in the Adapter's onBindViewHolder method after the ViewHolder is bound with the Header item
     *
     * @param holder Bound ViewHolder instance
     * @param position Position of the Header item
     * @param item The Header item instance
     */
    open fun bindHeaderItem(holder: ViewHolder, position: Int, item: Header) {
    }

    /**
     * Called in the Adapter's onBindViewHolder method after the ViewHolder is bound with the footer item
     *
     * @param holder Bound ViewHolder instance
     * @param position Position of the data item
     * @param item The footer Data item
     */
    open fun bindFooterItem(holder: ViewHolder, position: Int, item: Footer) {
    }

    private fun bindDataItemWithPayloads(
        holder: ViewHolder, position: Int, item: Data,
        payloads: List<Any>?
    ) {
        // A null list means the onBindViewHolder overload without payloads was used; an empty
        // non-null list still goes to the payload hook.
        if (payloads != null) {
            onBindData(holder, position, item, payloads)
        } else {
            bindDataItemAt(holder, position, item)
        }
    }

    private fun bindHeaderItemWithPayloads(
        holder: ViewHolder, position: Int, item: Header,
        payloads: List<Any>?
    ) {
        if (payloads != null) {
            onBindHeader(holder, position, item, payloads)
        } else {
            bindHeaderItem(holder, position, item)
        }
    }

    private fun bindFooterItemWithPayloads(
        holder: ViewHolder, position: Int, item: Footer,
        payloads: List<Any>?
    ) {
        if (payloads != null) {
            onBindFooter(holder, position, item, payloads)
        } else {
            bindFooterItem(holder, position, item)
        }
    }

    /**
     * Skips the reserved row 0 and any row whose payload is null; the row's area type picks the
     * hook.
     */
    private fun bindItem(holder: ViewHolder, position: Int, payloads: List<Any>?) {
        if (position < headerStart) {
            return
        }

        val item: ListItemBase = innerAdapter.getItemAt(position) ?: return

        when (item.viewType) {
            HEADER_TYPE -> {
                // header
                val header: Header =
                    item.getData<Header>() ?: return

                bindHeaderItemWithPayloads(holder, position, header, payloads)
            }

            SECTION_HEADER_TYPE -> {
                // section header
                bindSectionItem(holder, position, item.getData<SectionInfo>())
            }

            DATA_TYPE -> {
                // data
                val dataItem: Data =
                    item.getData<Data>() ?: return

                bindDataItemWithPayloads(holder, position, dataItem, payloads)
            }

            FOOTER_TYPE -> {
                // footer
                val footerItem: Footer =
                    item.getData<Footer>() ?: return

                bindFooterItemWithPayloads(holder, position, footerItem, payloads)
            }

            else -> {}
        }
    }

    /**
     * Dispatch click to item view.
     *
     * @param position the position of the clicked data item
     */
    fun dispatchClick(position: Int) {
        // Fires the listener for the row's area with a throwaway holder wrapped around a new View,
        // so listeners must not rely on the holder or view being attached or bound. The reserved
        // row has no listener, so nothing happens for it.
        val holder = ViewHolder(View(context))

        val item: ListItemBase = innerAdapter.getItemAt(position) ?: return

        @Suppress("UNCHECKED_CAST")
        val listener = this.getListenerForType(item.viewType) as ItemClickListener<Any?>?
        if (listener != null) {
            val view: View = holder.itemView
            listener.onClick(holder, view, position, item.getData())
        }
    }

    fun getItemAt(position: Int): ListItemBase? {
        return innerAdapter.getItemAt(position)
    }

    /**
     * @return the number of data items for which the action returns true
     */
    @Suppress("UNCHECKED_CAST")
    fun countData(action: (Data) -> Boolean): Int {
        // Scans only data rows, so items in collapsed sections are not visited. Section header
        // rows are skipped because their payload is a SectionInfo, which is not an AdapterItem.
        var count = 0
        for (position in getDataStart() until getFooterStart()) {
            val data = getItemAt(position)?.getData<Any?>() as? AdapterItem
            if (data != null && action(data as Data)) {
                count++
            }
        }
        return count
    }

    /**
     * @return the first data item for which the condition returns true, with its position
     */
    @Suppress("UNCHECKED_CAST")
    fun findData(condition: (Data) -> Boolean): FindResult<Data>? {
        // The returned position is a row position, usable with notifyItemChangedAt or getItemAt.
        for (position in getDataStart() until getFooterStart()) {
            val data = getItemAt(position)?.getData<Any?>() as? AdapterItem
            if (data != null && condition(data as Data)) {
                return FindResult(position, data)
            }
        }
        return null
    }

    /**
     * Runs the action on the data items until it returns true.
     */
    @Suppress("UNCHECKED_CAST")
    fun forEachData(action: (Data) -> Boolean) {
        // A true return from the action stops the walk; rows hidden by collapsed sections are
        // never visited.
        for (position in getDataStart() until getFooterStart()) {
            val data = getItemAt(position)?.getData<Any?>() as? AdapterItem
            if (data != null && action(data as Data)) {
                break
            }
        }
    }

    /**
     * Notifies a change for every data item for which the condition returns true.
     */
    @Suppress("UNCHECKED_CAST")
    fun notifyDataChangedIf(condition: (Data) -> Boolean) {
        // Notifies without a payload, so matching rows rebind through the full bind path.
        for (position in getDataStart() until getFooterStart()) {
            val data = getItemAt(position)?.getData<Any?>() as? AdapterItem
            if (data != null && condition(data as Data)) {
                innerAdapter.notifyItemChanged(position)
            }
        }
    }

    fun notifyItemChanged(item: AdapterItem) {
        updateItem(item, null)
    }

    /**
     * Notifies a change of the first row holding this item.
     */
    fun updateItem(item: AdapterItem, payload: Any? = null) {
        // Scans every row from 0 and compares with equals, so it finds headers and footers as well
        // as data items. Only the first equal row is notified, and its payload reaches onBindData,
        // onBindHeader or onBindFooter.
        val count = getAdapterItemCount()
        for (position in 0 until count) {
            val data = getItemAt(position)?.getData<Any?>() as? AdapterItem
            if (data != null && data == item) {
                innerAdapter.notifyItemChanged(position, payload)
                return
            }
        }
    }

    /**
     * Add an item to the data source
     *
     * @param item Item to be added
     */
    fun addItem(item: Data) {
        this.addItem(item, this.dataArea)
    }

    /**
     * Keyed by area type, not by the packed view type. createItemViewHolder passes the unpacked
     * area, and dispatchClick passes the row's own type.
     */
    private fun getListenerForType(viewType: Int): ItemClickListener<*>? {
        when (viewType) {
            DATA_TYPE -> return dataClickListener
            HEADER_TYPE -> return headerClickListener
            SECTION_HEADER_TYPE -> return sectionHeaderClickListener
            FOOTER_TYPE -> return footerClickListener
        }
        return null
    }

    /**
     * Register a [ZMQuickSearchAdapter.ItemClickListener] for data item clicks
     *
     * @param listener the listener
     */
    fun setOnDataClickListener(listener: ItemClickListener<Data>?) {
        dataClickListener = listener
    }

    fun getDataListener(): ItemClickListener<Data>? {
        return dataClickListener
    }

    /**
     * Register a [ZMQuickSearchAdapter.ItemClickListener] for footer clicks
     *
     * @param listener the listener
     */
    fun setOnFooterClickListener(listener: ItemClickListener<Footer>?) {
        footerClickListener = listener
    }

    fun getFooterListener(): ItemClickListener<Footer>? {
        return footerClickListener
    }

    /**
     * Register a [ZMQuickSearchAdapter.ItemClickListener] for header clicks
     *
     * @param listener the listener
     */
    fun setOnHeaderClickListener(listener: ItemClickListener<Header>?) {
        headerClickListener = listener
    }

    fun getHeaderListener(): ItemClickListener<Header>? {
        return headerClickListener
    }

    /**
     * Register a [ZMQuickSearchAdapter.ItemClickListener] for section header clicks
     *
     * @param listener the listener
     */
    fun setOnSectionHeaderClickListener(listener: ItemClickListener<SectionInfo>?) {
        sectionHeaderClickListener = listener
    }

    fun getSectionHeaderListener(): ItemClickListener<SectionInfo>? {
        return sectionHeaderClickListener
    }

    /**
     * @return whether the row shows a section header
     */
    fun isShowSectionHeader(item: ListItemBase?): Boolean {
        // Section header rows always count; item rows defer to their item's showSectionHeader, and
        // the reserved row gives false.
        if (item == null) {
            return false
        }
        return when (item.viewType) {
            SECTION_HEADER_TYPE -> true
            DATA_TYPE, HEADER_TYPE, FOOTER_TYPE -> item.getData<AdapterItem>()?.showSectionHeader() ?: false
            else -> false
        }
    }

    /**
     * Expands a collapsed section or collapses an expanded one.
     */
    @Suppress("UNCHECKED_CAST")
    fun toggleSection(head: SectionInfo) {
        // The SectionInfo from a header row gives the area and key. The search passes no sort
        // mode, so both section lists are searched. Item rows begin after the section's header
        // row. The expanded flag is flipped before rows change, so Section.getCount agrees with
        // the rows afterwards.
        val area = when (head.type) {
            SectionType.HEADER -> headerArea
            SectionType.DATA -> dataArea
            SectionType.FOOTER -> footerArea
        } as SectionArea<AdapterItem>
        val result = searchSectionInArea(area, head.key, true)
        val section = result.first ?: return
        val position = result.second + getAreaOffset(area)
        if (section.isExpanded()) {
            section.setExpanded(false)
            collapseSection(area, section, position + section.getHeaderCount())
        } else {
            section.setExpanded(true)
            expandSection(area, section, position + section.getHeaderCount())
        }
    }

    /**
     * Removes the item rows while the header row stays, and lowers the area's row count by the
     * same amount. For example, a section with a header and 3 items drops from 4 rows to 1.
     */
    private fun collapseSection(area: SectionArea<out AdapterItem>, section: Section<out AdapterItem>, position: Int) {
        removeItems(position, section.getItems().size, null)
        area.setCount(area.getCount() - section.getItems().size)
    }

    /**
     * Rebuilds the rows from the section's items in their stored order, directly after the header
     * row, and raises the area's row count to match.
     */
    private fun expandSection(area: SectionArea<out AdapterItem>, section: Section<out AdapterItem>, position: Int) {
        val items = ArrayList<ListItemBase>()
        for (item in section.getItems()) {
            items.add(DataListItem(section.getSectionType(), section.getSectionName(), item))
        }
        area.setCount(items.size + area.getCount())
        insertItems(position, items, null)
    }

    /**
     * The label shown on a section header row. Example with indexing on: "apple" gives viewStyle's
     * name for 'A', or dataPlaceholder if that is null. A name that maps to '#' always shows
     * dataPlaceholder. Header and footer sections show their own name, or their placeholder when
     * the name is empty.
     */
    private fun getSectionDisplayName(name: String?, type: SectionType): String {
        when (type) {
            SectionType.HEADER -> {
                if (!name.isNullOrEmpty()) return name
                return headerPlaceholder
            }

            SectionType.DATA -> {
                if (indexEnabled) {
                    if (getSectionChar(name) == SECTION_CHAR) {
                        return dataPlaceholder
                    }
                    return viewStyle.getIndexName(getSectionChar(name)) ?: dataPlaceholder
                }
                if (!name.isNullOrEmpty()) return name
                return dataPlaceholder
            }

            SectionType.FOOTER -> {
                if (!name.isNullOrEmpty()) return name
                return footerPlaceholder
            }
        }
    }

    /**
     * The key decides which section an item joins, while the display name only labels it. With
     * indexing on, "apple" and "Avocado" both get key "A"; with it off, they get separate keys.
     * Null or empty names fall to "#", which SectionKeyComparator orders last.
     */
    private fun getSectionKey(name: String?, type: SectionType): String {
        when (type) {
            SectionType.HEADER, SectionType.FOOTER -> {
                if (!name.isNullOrEmpty()) return name
            }

            SectionType.DATA -> {
                if (indexEnabled) {
                    return getSectionChar(name).toString()
                }
                if (!name.isNullOrEmpty()) return name
            }
        }
        return SECTION_STRING
    }

    private fun <T : AdapterItem> addAllToArea(
        list: List<T>, area: SectionArea<T>,
        transaction: DiffListAdapter.Transaction<ListItemBase>?
    ) {
        addItems(list, area, transaction)
    }

    /**
     * Groups the batch by section key before inserting, so each section is handled in one step
     * instead of once per item. Arrival-ordered groups keep the order in which their keys first
     * appear; sorted groups follow sectionKeyComparator.
     */
    private fun <T : AdapterItem> addItems(
        list: List<T>, area: SectionArea<T>,
        transaction: DiffListAdapter.Transaction<ListItemBase>? = null
    ) {
        if (list.isEmpty()) {
            return
        }
        val normalSections = LinkedHashMap<String, Pair<String, ArrayList<T>>>()
        val orderedSections = TreeMap<String, Pair<String, ArrayList<T>>>(sectionKeyComparator)
        for (item in list) {
            val sectionName = getSectionDisplayName(item.getSectionName(), area.getSectionType())
            val sectionKey = getSectionKey(item.getSectionName(), area.getSectionType())
            // The section sort mode is read per item, so one batch can feed both lists; items with
            // any other mode are left out.
            val entry = when (getSectionSortMode(item)) {
                SortMode.SORT_NONE -> normalSections.getOrPut(sectionKey) { Pair(sectionName, ArrayList()) }
                SortMode.SORT_DEFAULT -> orderedSections.getOrPut(sectionKey) { Pair(sectionName, ArrayList()) }
                else -> continue
            }
            entry.second.add(item)
        }
        // The group's first item decides whether the group is sorted and which section list it
        // joins. Sorting happens before insertSection, so a newly created Section copies the list
        // already in order.
        val addItemsAction: (String, Pair<String, ArrayList<T>>) -> Int = { sectKey, entry ->
            val sectName = entry.first
            val sectList = entry.second
            val first = sectList[0]
            if (getSortModeFor(first) == SortMode.SORT_DEFAULT) {
                sectList.sortWith(getComparator(area.getSectionType()))
            }
            insertSection(
                sectKey, getSectionSortMode(first), area,
                { Section(sectName, sectKey, area.getSectionType(), sectList) }
            ) { exist, position, isNewSection ->
                insertItemsToSection(
                    sectList, exist, sectName, sectKey, area.getSectionType(),
                    position, isNewSection, transaction
                )
            }
        }
        // Each group's returned row count is added to the area's count right away, because the
        // offsets of later areas read it.
        for ((key, value) in normalSections) {
            val count = area.getCount()
            area.setCount(addItemsAction(key, value) + count)
        }
        for ((key, value) in orderedSections) {
            val count = area.getCount()
            area.setCount(addItemsAction(key, value) + count)
        }
    }

    /**
     * @return the number of rows inserted
     */
    private fun <T : AdapterItem> insertItemsToSection(
        list: List<T>, section: Section<T>, sectionName: String, sectionKey: String,
        type: SectionType, position: Int, isNewSection: Boolean,
        transaction: DiffListAdapter.Transaction<ListItemBase>?
    ): Int {
        // There are three cases. A new section already holds the list (its constructor copied it),
        // so only rows are inserted: an optional header, then the items if expanded. An existing
        // unsorted section gets the items appended after its last row. An existing sorted section
        // takes each item at its comparator insertion point, and the item's row is inserted at
        // once.
        val newItems = ArrayList<ListItemBase>()
        if (isNewSection) {
            if (section.hasHeader()) {
                newItems.add(SectionHeaderItem(sectionName, type, sectionKey))
            }
            if (section.isExpanded()) {
                for (item in list) {
                    newItems.add(DataListItem(type, sectionName, item))
                }
            }
            insertItems(position, newItems, transaction)
            return newItems.size
        }
        if (getSortModeFor(list[0]) == SortMode.SORT_NONE) {
            // Computed before addAll, because the section's row count grows once the items are
            // added.
            val insertPosition = position + section.getCount()
            section.getItems().addAll(list)
            if (section.isExpanded()) {
                for (item in list) {
                    newItems.add(DataListItem(type, sectionName, item))
                }
                insertItems(insertPosition, newItems, transaction)
            }
            return newItems.size
        }
        val itemsStart = position + section.getHeaderCount()
        var inserted = 0
        for (item in list) {
            // A miss gives -(insertion point) - 1. For example, with sort keys [b, d] and a new c,
            // binarySearch returns -2, giving index 1.
            var index = section.getItems().binarySearch(item, getComparator(type))
            if (index < 0) {
                index = -index - 1
            }
            section.getItems().add(index, item)
            if (section.isExpanded()) {
                // The row position uses the item's index within the section. That index matches
                // the rows only because earlier items of this batch were already inserted as rows.
                insertItem(index + itemsStart, DataListItem(type, sectionName, item), transaction)
                inserted++
            }
        }
        return inserted
    }

    /**
     * Single-item counterpart of addItems. The area's row count grows by the rows that
     * insertItemToSection reports.
     */
    private fun <T : AdapterItem> addItem(
        item: T, area: SectionArea<T>,
        transaction: DiffListAdapter.Transaction<ListItemBase>? = null
    ) {
        val sectionName = getSectionDisplayName(item.getSectionName(), area.getSectionType())
        val sectionKey = getSectionKey(item.getSectionName(), area.getSectionType())
        area.setCount(
            area.getCount() + insertSection(
                sectionKey, getSectionSortMode(item), area,
                { Section(sectionName, sectionKey, area.getSectionType(), item) }
            ) { section, position, isNewSection ->
                insertItemToSection(
                    item, section, sectionName, sectionKey, area.getSectionType(),
                    position, isNewSection, transaction
                )
            }
        )
    }

    /**
     * @return the number of rows inserted
     */
    private fun <T : AdapterItem> insertItemToSection(
        item: T, section: Section<T>, sectionName: String, sectionKey: String,
        type: SectionType, position: Int, isNewSection: Boolean,
        transaction: DiffListAdapter.Transaction<ListItemBase>?
    ): Int {
        // A new section was already built around this item, so only rows are inserted. The return
        // value is the row span, 0 to 2: a shown header and expanded state give 2, and a collapsed
        // section without a header gives 0.
        val listItem = DataListItem(type, sectionName, item)
        if (isNewSection) {
            var next: Int
            if (section.hasHeader()) {
                next = position + 1
                insertItem(position, SectionHeaderItem(sectionName, type, sectionKey), transaction)
            } else {
                next = position
            }
            if (section.isExpanded()) {
                insertItem(next, listItem, transaction)
                next++
            }
            return next - position
        }
        val index: Int
        // Unsorted sections append the item; sorted ones use the comparator's insertion point, as
        // in insertItemsToSection.
        if (getSortModeFor(item) == SortMode.SORT_NONE) {
            index = section.getItems().size
        } else {
            var found = section.getItems().binarySearch(item, getComparator(type))
            if (found < 0) {
                found = -found - 1
            }
            index = found
        }
        section.getItems().add(index, item)
        if (section.isExpanded()) {
            // Row = section's first row + its header row + the item's index within the section.
            insertItem(section.getHeaderCount() + position + index, listItem, transaction)
            return 1
        }
        return 0
    }

    private fun <T : AdapterItem> removeItem(
        item: T, area: SectionArea<T>,
        transaction: DiffListAdapter.Transaction<ListItemBase>? = null
    ) {
        // The section is located again from the item's current section name and sort mode, so
        // these must still yield the key and list the item was added under.
        val sectionKey = getSectionKey(item.getSectionName(), area.getSectionType())
        val mode = getSectionSortMode(item)
        val result = searchSectionInArea(area, sectionKey, true, mode)
        val section = result.first ?: return
        val offset = getAreaOffset(area)
        val removed = removeItemFromSection(item, section, result.second + offset, transaction)
        // An emptied section is dropped from its list, so a later add creates it afresh together
        // with a new header row.
        if (section.getItems().isEmpty()) {
            // the section lost its last item
            when (mode) {
                SortMode.SORT_NONE -> area.getNormalSections().remove(section)
                SortMode.SORT_DEFAULT -> area.getOrderedSections().remove(sectionKey)
                else -> {}
            }
        }
        area.setCount(area.getCount() - removed)
    }

    /**
     * @return the number of rows the section lost
     */
    private fun <T : AdapterItem> removeItemFromSection(
        item: T, section: Section<T>?, position: Int,
        transaction: DiffListAdapter.Transaction<ListItemBase>?
    ): Int {
        // Returns the rows removed. Example: a section at row 10 with a header holds [p, q] and is
        // expanded. Removing q removes row 12 and returns 1. Removing the last item of that
        // section removes rows 10 to 11 and returns 2, and if the section is collapsed, only its
        // header row goes and 1 is returned.
        if (section == null) {
            return 0
        }
        val index = section.getItems().indexOf(item)
        if (index < 0) {
            return 0
        }
        section.getItems().remove(item)
        val showSectionHeader = item.showSectionHeader()
        val empty = section.getItems().isEmpty()
        var count = 1
        var start = position
        if (empty) {
            if (showSectionHeader) {
                count = 2
            }
            if (!section.isExpanded()) {
                // a collapsed section shows its header row only
                removeItems(start, count - 1, transaction)
                return count - 1
            }
        } else {
            if (!section.isExpanded()) {
                return 0
            }
            start = position + section.getHeaderCount() + index
        }
        removeItems(start, count, transaction)
        return count
    }

    private fun <T : AdapterItem> clearSectionArea(
        area: SectionArea<T>,
        transaction: DiffListAdapter.Transaction<ListItemBase>?
    ) {
        // Removes the area's whole row span starting at its offset, then resets the model; an area
        // with no rows is left untouched.
        if (area.isAreaEmpty()) {
            return
        }
        removeItems(getAreaOffset(area), area.getCount(), transaction)
        area.clear()
    }

    /**
     * Without a transaction, rows change immediately on the inner adapter; with one, the change is
     * recorded and applied at commit. Counts of zero or less do nothing.
     */
    private fun removeItems(position: Int, count: Int, transaction: DiffListAdapter.Transaction<ListItemBase>?) {
        if (count <= 0) {
            return
        }
        if (transaction == null) {
            innerAdapter.removeRange(position, count)
            return
        }
        transaction.remove(position, count)
    }

    private fun moveItem(from: Int, to: Int, transaction: DiffListAdapter.Transaction<ListItemBase>?) {
        if (from == to) {
            return
        }
        if (transaction == null) {
            innerAdapter.move(from, to)
            return
        }
        transaction.move(from, to)
    }

    private fun insertItems(
        position: Int, items: List<ListItemBase>,
        transaction: DiffListAdapter.Transaction<ListItemBase>?
    ) {
        // Empty batches are skipped before they reach the adapter or the transaction.
        if (items.isEmpty()) {
            return
        }
        if (transaction == null) {
            innerAdapter.insertAll(position, items)
            return
        }
        transaction.insertAll(position, items)
    }

    private fun insertItem(
        position: Int, item: ListItemBase,
        transaction: DiffListAdapter.Transaction<ListItemBase>?
    ) {
        if (transaction == null) {
            innerAdapter.insert(position, item)
            return
        }
        transaction.insert(position, item)
    }

    /**
     * Listener for clicks on Header/Footer/Data/section header rows
     */
    interface ItemClickListener<T> {
        /**
         * The return value of onLongClick is handed back to the View's long-click listener, so
         * returning true consumes the long press.
         */
        fun onClick(holder: ViewHolder, view: View, position: Int, item: T)

        fun onLongClick(holder: ViewHolder, view: View, position: Int, item: T): Boolean
    }

    /**
     * Only onDataClick must be implemented; every long-click hook defaults to false, meaning the
     * press is not consumed.
     */
    abstract class SimpleItemClickListener<Header : AdapterItem, Data : AdapterItem, Footer : AdapterItem> {
        open fun onFooterClick(holder: ViewHolder, view: View, position: Int, item: Footer?) {
        }

        open fun onFooterLongClick(holder: ViewHolder, view: View, position: Int, item: Footer?): Boolean {
            return false
        }

        open fun onSectionHeaderClick(holder: ViewHolder, view: View, position: Int, info: SectionInfo?) {
        }

        open fun onSectionHeaderLongClick(holder: ViewHolder, view: View, position: Int, info: SectionInfo?): Boolean {
            return false
        }

        open fun onHeaderClick(holder: ViewHolder, view: View, position: Int, item: Header?) {
        }

        open fun onHeaderLongClick(holder: ViewHolder, view: View, position: Int, item: Header?): Boolean {
            return false
        }

        abstract fun onDataClick(holder: ViewHolder, view: View, position: Int, item: Data?)

        open fun onDataLongClick(holder: ViewHolder, view: View, position: Int, item: Data?): Boolean {
            return false
        }
    }

    /**
     * Pairs a row position with the data item found there.
     */
    data class FindResult<T : AdapterItem>(val position: Int, val data: T)

    /**
     * Equality looks only at the key, so section header rows with the same key compare equal in
     * DiffCallback even if their type or name differ.
     */
    class SectionInfo(val type: SectionType, val key: String, val name: String?) {
        override fun equals(other: Any?): Boolean {
            val info = other as? SectionInfo ?: return false
            return TextUtils.equals(key, info.key)
        }
    }

    /**
     * One row of the flat list. viewType holds the area type (or the section header or reserved
     * type), not the packed value from encodeViewType.
     */
    abstract class ListItemBase(val viewType: Int, var sectionName: String?) {
        fun isSectionHeader(): Boolean {
            return viewType == SECTION_HEADER_TYPE
        }

        abstract fun getStableId(): Long

        abstract fun <T> getData(): T?
    }

    /**
     * Rows of different view types are never the same item. Item rows delegate identity, contents
     * and payload to their AdapterItem, section headers compare their SectionInfo by key only, and
     * the reserved row always matches itself.
     */
    private class DiffCallback : DiffUtil.ItemCallback<ListItemBase>() {
        override fun areContentsTheSame(old: ListItemBase, new: ListItemBase): Boolean {
            return when (new.viewType) {
                SECTION_HEADER_TYPE -> old.getData<Any>() == new.getData<Any>()
                DATA_TYPE, HEADER_TYPE, FOOTER_TYPE ->
                    old.getData<AdapterItem>()!!.areContentsTheSame(new.getData<AdapterItem>())
                else -> true
            }
        }

        override fun areItemsTheSame(old: ListItemBase, new: ListItemBase): Boolean {
            if (old.viewType != new.viewType) {
                return false
            }
            return when (new.viewType) {
                SECTION_HEADER_TYPE -> old.getData<Any>() == new.getData<Any>()
                DATA_TYPE, HEADER_TYPE, FOOTER_TYPE ->
                    old.getData<AdapterItem>()!!.areItemsTheSame(new.getData<AdapterItem>())
                else -> true
            }
        }

        /**
         * A non-null payload here becomes the payload list passed to onBindData, onBindHeader or
         * onBindFooter.
         */
        override fun getChangePayload(old: ListItemBase, new: ListItemBase): Any? {
            return when (new.viewType) {
                DATA_TYPE, HEADER_TYPE, FOOTER_TYPE ->
                    old.getData<AdapterItem>()!!.getChangePayload(new.getData<AdapterItem>())
                else -> null
            }
        }
    }

    /**
     * The reserved row 0. Its null data makes the bind, click and scan paths skip it, and its
     * stable id is Int.MAX_VALUE.
     */
    private class EmptyItem : ListItemBase(EMPTY_TYPE, null) {
        override fun getStableId(): Long {
            return Int.MAX_VALUE.toLong()
        }

        override fun <T> getData(): T? {
            return null
        }
    }

    /**
     * Wraps one header, data or footer item; its stable id comes from the item's itemId.
     */
    private class DataListItem<T : AdapterItem>(
        type: SectionType, sectionName: String?, private val data: T
    ) : ListItemBase(type.viewType, sectionName) {
        override fun getStableId(): Long {
            return data.itemId()
        }

        @Suppress("UNCHECKED_CAST")
        override fun <R> getData(): R? {
            return data as R?
        }

        fun getItem(): T {
            return data
        }
    }

    /**
     * A section's header row; its stable id is the hash of the section key, and its data is a
     * SectionInfo.
     */
    private class SectionHeaderItem(
        sectionName: String?, type: SectionType, private val key: String
    ) : ListItemBase(SECTION_HEADER_TYPE, sectionName) {
        private val info = SectionInfo(type, key, sectionName)

        override fun getStableId(): Long {
            return key.hashCode().toLong()
        }

        @Suppress("UNCHECKED_CAST")
        override fun <R> getData(): R? {
            return info as R?
        }

        fun getKey(): String {
            return key
        }
    }

    /**
     * Holds a section's items in display order plus two flags taken from the first item at
     * creation. Whether a header row is shown is fixed for the section's life; whether it is
     * expanded changes through toggleSection. Built from an empty list, it shows no header and is
     * expanded.
     */
    private class Section<T : AdapterItem> {
        private val items = ArrayList<T>()
        private var expanded = true
        private val sectionName: String
        private val sectionKey: String
        private val sectionType: SectionType
        private val showHeader: Boolean

        constructor(name: String, key: String, type: SectionType, items: List<T>) {
            sectionName = name
            sectionKey = key
            sectionType = type
            this.items.addAll(items)
            if (items.isEmpty()) {
                showHeader = false
                expanded = true
            } else {
                showHeader = items[0].showSectionHeader()
                expanded = items[0].isExpanded()
            }
        }

        constructor(name: String, key: String, type: SectionType, item: T) {
            sectionName = name
            sectionKey = key
            sectionType = type
            this.items.add(item)
            showHeader = item.showSectionHeader()
            expanded = item.isExpanded()
        }

        /**
         * @return the number of rows this section occupies
         */
        fun getCount(): Int {
            // Example: a shown header with 3 items gives 4 rows when expanded and 1 when
            // collapsed.
            return if (expanded) getHeaderCount() + items.size else getHeaderCount()
        }

        fun setExpanded(expanded: Boolean) {
            this.expanded = expanded
        }

        fun getItems(): ArrayList<T> {
            return items
        }

        fun getHeaderCount(): Int {
            return if (showHeader) 1 else 0
        }

        fun getSectionType(): SectionType {
            return sectionType
        }

        fun getSectionKey(): String {
            return sectionKey
        }

        fun getSectionName(): String {
            return sectionName
        }

        fun hasHeader(): Boolean {
            return showHeader
        }

        fun isExpanded(): Boolean {
            return expanded
        }
    }

    /**
     * count is the area's current row total. Callers keep it in step with setCount after each
     * insert or remove; it is not recomputed from the sections.
     */
    private class SectionArea<T : AdapterItem>(
        private val normalList: ArrayList<Section<T>>,
        private val orderedList: TreeMap<String, Section<T>>,
        private val type: SectionType,
        private var count: Int = 0
    ) {
        fun clear() {
            normalList.clear()
            orderedList.clear()
            count = 0
        }

        fun setCount(count: Int) {
            this.count = count
        }

        /**
         * Returns the sections' live item lists, arrival sections first, then sorted sections in
         * key order.
         */
        fun getAllItemLists(): List<List<T>> {
            val lists = ArrayList<List<T>>()
            for (section in normalList) {
                lists.add(section.getItems())
            }
            for (entry in orderedList.entries) {
                lists.add(entry.value.getItems())
            }
            return lists
        }

        /**
         * @return the number of rows this area occupies
         */
        fun getCount(): Int {
            return count
        }

        fun getNormalSections(): ArrayList<Section<T>> {
            return normalList
        }

        fun getOrderedSections(): TreeMap<String, Section<T>> {
            return orderedList
        }

        fun getSectionType(): SectionType {
            return type
        }

        fun isAreaEmpty(): Boolean {
            return count <= 0
        }

        /**
         * Counts items rather than rows. For example, a collapsed section with a header and 3
         * items adds 3 here but only 1 to getCount.
         */
        fun getItemCount(): Int {
            var total = 0
            for (section in normalList) {
                total += section.getItems().size
            }
            for (entry in orderedList.entries) {
                total += entry.value.getItems().size
            }
            return total
        }
    }

    private abstract class ItemComparator<T : AdapterItem?> : Comparator<T>

    /**
     * Equal items compare as 0 and null sorts first. Otherwise the items' sort keys are compared
     * with SortKeyUtils, and a missing sort key counts as an empty string.
     */
    private class DefaultComparator<T : AdapterItem?> : ItemComparator<T>() {
        override fun compare(o1: T, o2: T): Int {
            if (o1 == o2) {
                return 0
            }
            if (o1 == null) {
                return -1
            }
            if (o2 == null) {
                return 1
            }
            val sortKey = o1.getSortKey()
            return SortKeyUtils.compare(sortKey ?: "", o2.getSortKey() ?: "")
        }
    }

    /**
     * "#" sorts after every other key, so the keys A, #, B end up ordered A, B, #. Equal keys,
     * including two "#", compare as 0 before that rule applies.
     */
    private class SectionKeyComparator : Comparator<String?> {
        override fun compare(o1: String?, o2: String?): Int {
            if (o1 == o2) {
                return 0
            }
            if (o1 == null) {
                return -1
            }
            if (o2 == null) {
                return 1
            }
            if (o1 == SECTION_STRING) {
                return 1
            }
            if (o2 == SECTION_STRING) {
                return -1
            }
            return SortKeyUtils.compare(o1, o2)
        }
    }

    /**
     * Ties each area to the area type used in the high 16 bits of its rows' view types.
     */
    enum class SectionType(val viewType: Int) {
        HEADER(HEADER_TYPE),
        FOOTER(FOOTER_TYPE),
        DATA(DATA_TYPE)
    }

    /**
     * An inner class, so the RecyclerView callbacks go straight into the outer adapter's create,
     * bind and view type logic.
     */
    private inner class InnerAdapter(val context: Context) :
        DiffListAdapter<ListItemBase, ViewHolder>(DiffCallback()) {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return createItemViewHolder(parent, viewType)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            bindItem(holder, position, null)
        }

        /**
         * The overload with payloads passes its list through, which routes binds to the onBind
         * hooks instead of the plain bind methods.
         */
        override fun onBindViewHolder(holder: ViewHolder, position: Int, payloads: MutableList<Any>) {
            bindItem(holder, position, payloads)
        }

        /**
         * Stable ids take effect only after setHasStableIds(true). Rows that do not resolve to an
         * item fall back to the base id.
         */
        override fun getItemId(position: Int): Long {
            val item: ListItemBase? = getItemAt(position)
            return item?.getStableId() ?: super.getItemId(position)
        }

        override fun getItemViewType(position: Int): Int {
            return encodeViewType(position)
        }
    }

    /**
     * Area types fill the high 16 bits of every packed view type; section header rows use
     * SECTION_HEADER_TYPE as their area type.
     */
    companion object {
        /**
         * View type representing data item which comes under a section
         */
        const val DATA_TYPE: Int = 1

        /**
         * View type representing a section header
         */
        const val SECTION_HEADER_TYPE: Int = 2

        /**
         * View type representing Normal Header
         */
        const val HEADER_TYPE: Int = 3

        /**
         * View type representing footer item for the list
         */
        const val FOOTER_TYPE: Int = 4

        /**
         * View type which is reserved for future use cases
         */
        const val RESERVED_TYPE: Int = 5

        /**
         * Marks the reserved row 0; encodeViewType returns it unpacked.
         */
        const val EMPTY_TYPE: Int = 6

        /**
         * The fallback section key for items with no usable name, and for first characters that
         * are not index characters; SectionKeyComparator orders it last.
         */
        const val SECTION_CHAR: Char = '#'
        const val SECTION_STRING: String = "#"

        const val INVALID_TYPE: Int = -1
        private const val TAG = "ZMQuickSearchAdapter"
        private const val DEFAULT_VIEW_TYPE: Int = 1
    }
}
