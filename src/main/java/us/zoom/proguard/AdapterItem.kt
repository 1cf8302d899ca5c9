package us.zoom.proguard

import us.zoom.uicommon.widget.recyclerview.SortMode

/**
 * An item of a ZMQuickSearchAdapter: a header, data or footer.
 */
interface AdapterItem {
    /**
     * @return the name the item's section is derived from; null or empty goes to the placeholder
     * section
     */
    fun getSectionName(): String?

    /** How the item is placed within its section. */
    fun getSortMode(): SortMode = SortMode.SORT_DEFAULT

    /** How the item's section is placed among the sections. */
    fun getSectionSortMode(): SortMode = SortMode.SORT_DEFAULT

    /** Read from a section's first item when the section is built. */
    fun showSectionHeader(): Boolean = true

    /** Read from a section's first item when the section is built. */
    fun isExpanded(): Boolean = true

    /**
     * @return the key the default comparator orders items by; null compares as ""
     */
    fun getSortKey(): String? = getSectionName()

    /** Stable id of the item's row. */
    fun itemId(): Long = hashCode().toLong()

    fun areItemsTheSame(o: AdapterItem?): Boolean = this == o

    fun areContentsTheSame(o: AdapterItem?): Boolean = this == o

    /** @return the payload for a changed row, or null for a full rebind */
    fun getChangePayload(o: AdapterItem?): Any? = null
}
