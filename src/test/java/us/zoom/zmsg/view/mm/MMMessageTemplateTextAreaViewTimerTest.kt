/*
 * Tests MMMessageTemplateTextAreaViewTimer as a view model held in a ViewModelStore, so clearing
 * the store ends it. Time moves only when the paused main looper is idled for a set span, and a
 * test observer on textChangedSubject counts emissions. The first change starts a 5 s wait that
 * later changes do not extend. A change after an emission starts a fresh wait.
 */
package us.zoom.zmsg.view.mm

import android.os.Looper
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MMMessageTemplateTextAreaViewTimerTest {

    private val store = ViewModelStore()
    private val timer = ViewModelProvider(store, ViewModelProvider.NewInstanceFactory())
        .get(MMMessageTemplateTextAreaViewTimer::class.java)
    /**
     * Subscribing at construction, before any change, ensures no emission is missed.
     */
    private val emissions = timer.textChangedSubject.test()

    private fun advance(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    @Test
    fun `emits once 5 s after the first change, ignoring changes while waiting`() {
        timer.notifyTextChanged()
        advance(3000)
        timer.notifyTextChanged()
        // This reaches 4999 ms after the first change. Had the second change restarted the wait,
        // the emission would have been due at 8000 ms instead of 5000.
        advance(1999)
        emissions.assertValueCount(0)

        advance(1)
        emissions.assertValueCount(1)

        // No further emission comes without a new change.
        advance(10_000)
        emissions.assertValueCount(1)
    }

    @Test
    fun `a change after the emission starts a new wait`() {
        timer.notifyTextChanged()
        advance(5000)

        timer.notifyTextChanged()
        advance(4999)
        emissions.assertValueCount(1)

        advance(1)
        emissions.assertValueCount(2)
    }

    @Test
    fun `clearing cancels the pending wait and completes the subject`() {
        timer.notifyTextChanged()
        // Clearing the store before 5 s pass cancels the wait, so nothing is emitted, and the
        // subject completes.
        store.clear()
        advance(5000)

        emissions.assertNoValues()
        emissions.assertComplete()
    }
}
