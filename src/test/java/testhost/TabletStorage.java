package testhost;

import android.os.Environment;
import android.provider.MediaStore;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;

import java.nio.file.Path;

/**
 * Test host: a tablet has its external storage mounted, with the public folders (Download, ...) inside it.
 * Robolectric starts each test with it unmounted and keeps the public folders apart, so this mounts one storage
 * folder before the app is created (registered in META-INF/services), and FileHelper's folders exist from the start;
 * the platform's media index of it (MediaIndex) answers under MediaStore's authority.
 */
public class TabletStorage implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        Path storage = RuntimeEnvironment.getTempDirectory().createIfNotExists("sdcard");
        ShadowEnvironment.setExternalStorageDirectory(storage);
        // Uses the same folder as external storage, so Download and the other public folders sit
        // inside it, as on a tablet.
        ShadowEnvironment.setExternalStoragePublicDirectory(storage);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Turns off Robolectric's own media provider so that MediaIndex answers under
        // MediaStore.AUTHORITY.
        System.setProperty("robolectric.installFakeMediaProvider", "false");
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new MediaIndex());
    }
}
