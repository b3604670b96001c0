package testhost;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * The host's part: ARouter is initialised once per JVM, but Robolectric creates a new Application for each test.
 * A route opened without an activity starts from the Application ARouter keeps, so each test points it at its own,
 * as the single Application of a tablet would be.
 */
public final class RouterHost {

    private RouterHost() {
    }

    public static void useTestApplication() throws Exception {
        // _ARouter keeps the context in a private static field with no setter, hence the
        // reflection and the null receiver below.
        Field context = Class.forName("com.alibaba.android.arouter.launcher._ARouter").getDeclaredField("mContext");
        context.setAccessible(true);
        context.set(null, RuntimeEnvironment.getApplication());
    }
}
