// Stands in for the desugar runtime's ThrowableExtension (com.google.devtools.build.android.desugar.runtime),
// which the D8/desugar tool put in the app: it prints the throwable's stack trace.
package com.google.devtools.build.android.desugar.runtime;

public final class ThrowableExtension {

    public static void printStackTrace(Throwable throwable) {
        throwable.printStackTrace();
    }
}
