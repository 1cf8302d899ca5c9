package us.zoom.proguard

import android.util.Log

object LogFormatter {
    /**
     * The message followed by the exception's stack trace.
     */
    fun format(message: String, e: Throwable): String = message + Log.getStackTraceString(e)
}
