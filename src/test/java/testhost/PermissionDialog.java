package testhost;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.Arrays;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part: the system's permission dialog, which the host does not draw. accept() answers an activity's
 * request (the platform's REQUEST_PERMISSIONS screen) as a teacher tapping 允许 and the system would: the
 * permissions the manifest declares are granted, any other is denied, and the result goes back to the activity
 * (or its fragment) that asked. Returns the permissions asked for, or null when the activity asked for none.
 */
public final class PermissionDialog {

    private static final String REQUEST = "android.content.pm.action.REQUEST_PERMISSIONS";
    private static final String NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
    private static final String RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS";

    private PermissionDialog() {
    }

    /**
     * Returns null when the next started activity is not a permission request, and also when no
     * activity was started.
     */
    public static List<String> accept(Activity activity) throws Exception {
        Intent request = shadowOf(activity).peekNextStartedActivity();
        // Only peeked at first, so an activity started for another reason stays queued for the
        // test to check.
        if (request == null || !REQUEST.equals(request.getAction())) {
            return null;
        }
        // Taken off the queue so that a second accept() does not answer the same request again.
        shadowOf(activity).getNextStartedActivity();
        String[] names = request.getStringArrayExtra(NAMES);
        List<String> declared = Arrays.asList(activity.getPackageManager()
                .getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        // Entries start at 0, which is PERMISSION_GRANTED, so only the denials need writing.
        int[] results = new int[names.length];
        for (int i = 0; i < names.length; i++) {
            if (declared.contains(names[i])) {
                // Granted on the application too, so that later checkSelfPermission calls agree
                // with the result sent back.
                shadowOf(activity.getApplication()).grantPermissions(names[i]);
            } else {
                results[i] = PackageManager.PERMISSION_DENIED;
            }
        }
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra(NAMES, names).putExtra(RESULTS, results));
        // The result reaches the activity or its fragment through the main looper, and idling runs
        // that callback before returning.
        shadowOf(getMainLooper()).idle();
        return Arrays.asList(names);
    }
}
