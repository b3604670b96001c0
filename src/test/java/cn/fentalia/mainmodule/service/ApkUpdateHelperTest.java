/*
 * Exercises the update check under Robolectric against a local CloudStandIn server, which the
 * JVM's HTTP proxy properties route the app's requests to. setUp starts the server on a free port,
 * points http.proxyHost and http.proxyPort at it and builds a resumed activity. tearDown clears
 * the properties and stops the server. The download test follows the check into the dialog, the
 * AppUpdateService start, the DownloadManager request and the completion broadcast, and expects an
 * install intent. The other test expects a toast and no dialog. Both tests poll the main looper
 * with a time limit because the check's result does not arrive synchronously.
 */
package cn.fentalia.mainmodule.service;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import standin.cloud.CloudStandIn;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * 版本检查（ApiUrl.lastVersionUrl，经 JVM 代理到云端替身）：只有服务器上的版本号大于当前版本号才提示更新
 */
@RunWith(RobolectricTestRunner.class)
public class ApkUpdateHelperTest {

    /**
     * JUnit 4 builds a new test instance for every test method, so each test gets its own server
     * object.
     */
    private final CloudStandIn cloud = new CloudStandIn();
    private AppCompatActivity activity;

    /**
     * Declaring Exception here lets the field initializers throw checked exceptions, which Java
     * allows only when every constructor declares them.
     */
    public ApkUpdateHelperTest() throws Exception {
    }

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server pick any free port; the port it returns is the one the proxy is
        // pointed at.
        int port = cloud.start(0);
        // These standard proxy properties send plain HTTP requests through the local server, so
        // the app's update URL reaches it without being changed.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        // setup() takes the activity through create, start and resume so it can show the update
        // dialog.
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Cleared so that later tests in the same JVM are not routed through a server that has
        // been stopped.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        cloud.stop();
    }

    /** 更新: AppUpdateService queues the package with DownloadManager; once it is downloaded the install intent opens it through the declared provider. */
    @Test
    public void newerVersionOnTheServerIsDownloadedAndInstalled() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // This is the same call as in sameVersionIsReportedAsLatest except for the third argument,
        // and that difference alone decides between the update dialog and the latest-version
        // toast.
        ApkUpdateHelper.create(activity, "14", 0, true).checkUpdate();

        // waitForDialog fails the test after 20 s; the cast requires the support-library
        // AlertDialog, because getButton is used below.
        AlertDialog dialog = (AlertDialog) waitForDialog();
        List<String> texts = new ArrayList<>();
        // Texts are gathered from the whole decor view, so the title and the changelog are found
        // whichever TextViews hold them.
        collect(dialog.getWindow().getDecorView(), texts);
        assertTrue(texts.toString(), texts.contains("智慧课堂教师端V1.0.0"));
        assertTrue(texts.toString(), texts.contains("更新日志:\n首个版本"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // getNextStartedService removes the intent from Robolectric's queue, so it can be read
        // only once.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(AppUpdateService.class.getName(), start.getComponent().getClassName());
        // Robolectric does not run started services on its own, so the service is built from the
        // captured intent and given onStartCommand with flags 0 and startId 1.
        Robolectric.buildService(AppUpdateService.class, start).create().startCommand(0, 1);
        // Runs work the service posted to the main thread, which is where the download gets
        // queued.
        shadowOf(getMainLooper()).idle();
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager downloads = shadowOf(manager);
        assertEquals(1, downloads.getRequestCount());
        Cursor queued = manager.query(new DownloadManager.Query());
        assertTrue(queued.moveToFirst());
        // The query has no filter and exactly one request exists, so the first row is that
        // request.
        long id = queued.getLong(queued.getColumnIndex(DownloadManager.COLUMN_ID));
        DownloadManager.Request request = downloads.getRequest(id);
        assertTrue(shadowOf(request).getUri().toString().endsWith("/apk/teacher-1.0.0.apk"));

        // the platform downloads the file and reports it (the downloads provider knows where it put it)
        File apk = new File(shadowOf(request).getDestination().getPath());
        // The destination directory may not exist yet in the test file system, so it is created
        // before writing.
        apk.getParentFile().mkdirs();
        // Two bytes are enough because only the install intent is checked, not the package
        // contents.
        Files.write(apk.toPath(), new byte[]{'P', 'K'});
        // Marking the request successful means the app's own status query sees a completed
        // download.
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // Queries the app makes against the "downloads" authority now reach DownloadsProvider,
        // which reports the written file's path.
        ShadowContentResolver.registerProviderInternal("downloads", new DownloadsProvider(apk));
        // The broadcast carries the id just as DownloadManager sends it on completion; idling the
        // looper then delivers it to the app's receiver.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(getMainLooper()).idle();

        Intent install = shadowOf(app).getNextStartedActivity();
        assertNotNull("no install intent", install);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The APK must be exposed through the app's own content authority rather than through a
        // raw file path.
        assertEquals("cn.fentalia.provider", install.getData().getAuthority());
        assertTrue(install.getData().getPath().endsWith(apk.getName()));
    }

    /** The platform's downloads provider: the file of the finished download. */
    private static class DownloadsProvider extends ContentProvider {
        private final File file;

        DownloadsProvider(File file) {
            this.file = file;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.ImageColumns.DATA});
            cursor.addRow(new Object[]{file.getPath()});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Test
    public void sameVersionIsReportedAsLatest() throws Exception {
        // No storage permission is granted here, since no download should follow.
        ApkUpdateHelper.create(activity, "14", 1, true).checkUpdate();

        // The loop polls for up to 20 s and idles the main looper each round so the toast posted
        // after the check can show.
        long end = System.currentTimeMillis() + 20000;
        while (ShadowToast.getTextOfLatestToast() == null && System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals("当前已经是最新版本", ShadowToast.getTextOfLatestToast());
        // No dialog may appear when the versions are equal.
        assertNull(ShadowDialog.getLatestDialog());
    }

    /**
     * Returns the first dialog seen within 20 s. The return after fail only satisfies the
     * compiler, because fail throws.
     */
    private static Dialog waitForDialog() throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idle();
            if (ShadowDialog.getLatestDialog() != null) {
                return ShadowDialog.getLatestDialog();
            }
            Thread.sleep(50);
        }
        fail("no update dialog");
        return null;
    }

    /**
     * Walks the view tree depth first and adds the text of every TextView, including views that
     * are not visible.
     */
    private static void collect(View view, List<String> texts) {
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
