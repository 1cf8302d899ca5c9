/*
 * Static helpers pass shortened section and counter names to a tracing backend; a span begins its
 * section when it is built and ends it on close, which suits try-with-resources.
 */
package app.trace;

import tracing.TraceBackend;

public final class TraceSpan implements AutoCloseable {
    private TraceSpan(String name) {
        TraceSpan.enter(name);
    }

    public static void enter(String name) {
        TraceBackend.beginSection(TraceSpan.truncate(name));
    }

    public static void recordValue(String counterName, int value) {
        TraceBackend.recordValue(TraceSpan.truncate(counterName), value);
    }

    // Names of 124 characters or more are cut to 124 and marked with "..."
    private static String truncate(String string) {
        // A 130-character name yields its first 124 characters plus "...", 127 in all.
        return string.length() >= 124 ? string.substring(0, 124) + "..." : string;
    }

    public static void exit() {
        TraceBackend.endSection();
    }

    public static void recordDuration(String sectionName, int duration) {
        TraceBackend.recordDuration(TraceSpan.truncate(sectionName), duration);
    }

    /**
     * Close the returned span once to end the section it began.
     */
    public static TraceSpan open(String sectionName) {
        return new TraceSpan(sectionName);
    }

    @Override
    public void close() {
        TraceSpan.exit();
    }
}
