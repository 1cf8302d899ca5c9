package tracing;

import android.os.Build;
import android.os.Trace;

/**
 * Hands sections to android.os.Trace; values and durations become counters.
 */
public final class TraceBackend {
    private TraceBackend() {
    }

    public static void beginSection(String name) {
        Trace.beginSection(name);
    }

    public static void endSection() {
        Trace.endSection();
    }

    public static void recordValue(String counterName, int value) {
        TraceBackend.setCounter(counterName, value);
    }

    public static void recordDuration(String sectionName, int duration) {
        TraceBackend.setCounter(sectionName, duration);
    }

    // Trace.setCounter exists from API 29; on older devices the counter is dropped.
    private static void setCounter(String name, long value) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Trace.setCounter(name, value);
        }
    }
}
