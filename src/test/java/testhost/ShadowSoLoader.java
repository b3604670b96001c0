package testhost;

import android.content.Context;

import com.facebook.soloader.SoLoader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Test host: the JVM has no native library folder for SoLoader to set up (Fresco.initialize calls init).
 */
@Implements(SoLoader.class)
public class ShadowSoLoader {

    /**
     * Does nothing, so init cannot fail for want of native library folders.
     */
    @Implementation
    protected static void init(Context context, int flags) {
    }
}
