/*
 * Declares error, warning and debug logging, each keyed by a tag.
 */
package app.trace.log;

public interface TraceLogger {
    public void error(String tag, String message, Exception exception);

    public void warn(String tag, String message);

    public void debug(String tag, String message);
}
