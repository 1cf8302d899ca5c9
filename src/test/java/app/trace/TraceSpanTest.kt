/*
 * Checks, under Robolectric's shadow of android.os.Trace, what TraceSpan writes. An opened span
 * begins a section that closing it ends, over-long names are shortened and marked, and recorded
 * values and durations appear as counters.
 */
package app.trace

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowTrace

@RunWith(RobolectricTestRunner::class)
class TraceSpanTest {

    /**
     * Gives the counters as name-value pairs in recording order; the exact-list asserts rely on
     * each test starting with no counters.
     */
    private fun counters() = ShadowTrace.getCounters().map { it.name to it.value }

    @Test
    fun `a span begins its section and ends it on close`() {
        TraceSpan.open("load").use {
            assertEquals(listOf("load"), ShadowTrace.getCurrentSections().toList())
        }
        assertEquals(emptyList<String>(), ShadowTrace.getCurrentSections().toList())
        assertEquals(listOf("load"), ShadowTrace.getPreviousSections().toList())
    }

    @Test
    fun `names of 124 characters or more are cut to 124 and marked`() {
        // A name of exactly 124 characters still gets "..." appended. A 200-character counter name
        // keeps its first 124 characters plus "...".
        val exact = "s".repeat(124)
        TraceSpan.open(exact).use {}
        TraceSpan.recordValue("c".repeat(200), 1)

        assertEquals(listOf("$exact..."), ShadowTrace.getPreviousSections().toList())
        assertEquals(listOf("c".repeat(124) + "..." to 1L), counters())
    }

    @Test
    fun `values and durations reach counters`() {
        TraceSpan.recordValue("queue", 7)
        TraceSpan.recordDuration("decode", 42)

        assertEquals(listOf("queue" to 7L, "decode" to 42L), counters())
    }
}
