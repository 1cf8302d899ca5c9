package us.zoom.proguard

import android.util.Log

/**
 * Reports exceptions that are caught and not rethrown.
 */
object ExceptionReporter {
    private const val TAG = "ExceptionReporter"

    fun report(e: Throwable) {
        Log.e(TAG, "caught exception", e)
    }
}
