package us.zoom.uicommon.widget.recyclerview

/**
 * How items, or sections, are placed in a [ZMQuickSearchAdapter].
 */
enum class SortMode {
    /** Kept in insertion order. */
    SORT_NONE,

    /** Ordered by sort key, or by section key for sections. */
    SORT_DEFAULT
}
