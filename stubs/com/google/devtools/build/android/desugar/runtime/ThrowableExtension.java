// Stands in for the desugar runtime's ThrowableExtension (com.google.devtools.build.android.desugar.runtime),
// which the D8/desugar tool put in the app: both members print the throwable's stack trace.
package com.google.devtools.build.android.desugar.runtime;

public final class ThrowableExtension {

    public static void printStackTrace(Throwable throwable) {
        throwable.printStackTrace();
    }

    /** The shrunk name of {@link #printStackTrace(Throwable)}. */
    public static void a(Throwable throwable) {
        throwable.printStackTrace();
    }
}
