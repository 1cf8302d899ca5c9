package us.zoom.uicommon.widget.recyclerview

/**
 * Section index style. Besides A-Z the index shows '#' and the keys of [extraIndexNames], each
 * mapped to the name its section shows.
 */
class ViewStyle(private val extraIndexNames: Map<Char, String> = emptyMap()) {
    /**
     * @return whether the index shows this character beside A-Z
     */
    fun isIndexChar(c: Char): Boolean {
        return c == ZMQuickSearchAdapter.SECTION_CHAR || extraIndexNames.containsKey(c)
    }

    /**
     * @return the section name for an index character: the letter itself for A-Z, the mapped
     * name for an extra character, else null
     */
    fun getIndexName(c: Char): String? {
        if (c in 'A'..'Z') return c.toString()
        return extraIndexNames[c]
    }

    companion object {
        /**
         * @return the style whose index shows A-Z and '#'
         */
        @JvmStatic
        fun createDefault(): ViewStyle {
            return ViewStyle()
        }
    }
}
