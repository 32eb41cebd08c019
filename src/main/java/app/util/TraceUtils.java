/*
 * Wraps androidx tracing and shortens long section names before a section begins.
 */
package app.util;

import androidx.annotation.NonNull;

public final class TraceUtils {
    public static void beginSection(@NonNull String sectionName) {
        final int TRACK_MAX_LENGTH = 124;

        // Names of 124 characters or more are cut to 124 plus three dots. A 200-character name
        // becomes 127 characters, the longest section name Android tracing accepts.
        if (sectionName.length() >= TRACK_MAX_LENGTH) {
            sectionName = sectionName.substring(0, TRACK_MAX_LENGTH) + "...";
        }

        androidx.tracing.Trace.beginSection(sectionName);
    }

    /**
     * Closes the most recent section begun on the same thread, so each call must pair with one
     * beginSection.
     */
    public static void endSection() throws RuntimeException {
        androidx.tracing.Trace.endSection();
    }
}
