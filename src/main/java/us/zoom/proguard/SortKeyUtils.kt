package us.zoom.proguard

object SortKeyUtils {
    /**
     * Orders sort keys and section keys ignoring case; keys equal but for case are then ordered
     * case-sensitively, so only equal keys compare as 0.
     */
    @JvmStatic
    fun compare(a: String, b: String): Int {
        val result = a.compareTo(b, ignoreCase = true)
        return if (result != 0) result else a.compareTo(b)
    }
}
