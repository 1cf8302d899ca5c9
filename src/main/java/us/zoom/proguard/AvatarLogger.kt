/*
 * Maps the short logging functions and the TraceLogger overrides onto android.util.Log levels. The
 * e and error functions log errors, d and debug log debug messages, log and info log info
 * messages, and warn logs warnings.
 */
package us.zoom.proguard

import android.util.Log
import app.trace.log.TraceLogger

/**
 * The video effects log, onto android.util.Log.
 */
object AvatarLogger : TraceLogger {
    fun e(tag: String, message: String) {
        Log.e(tag, message)
    }

    fun d(tag: String, message: String) {
        Log.d(tag, message)
    }

    fun log(tag: String, message: String) {
        Log.i(tag, message)
    }

    fun info(tag: String, message: String) {
        Log.i(tag, message)
    }

    fun error(tag: String, throwable: Throwable, message: String) {
        Log.e(tag, message, throwable)
    }

    /**
     * Reorders the arguments and forwards them to the Throwable overload, so the stack trace is
     * logged with the message.
     */
    override fun error(tag: String, message: String, exception: Exception) {
        error(tag, exception, message)
    }

    override fun warn(tag: String, message: String) {
        Log.w(tag, message)
    }

    override fun debug(tag: String, message: String) {
        d(tag, message)
    }
}
