package cn.fentalia.toolsmodule.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.alibaba.android.arouter.launcher.ARouter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import cn.fentalia.mainmodule.activity.Screens;
import cn.fentalia.toolsmodule.R;
import cn.fentalia.toolsmodule.activity.capture.CaptureResultActivity;
import fentalia.commonmodule.Utils.FileHelper;
import fentalia.commonmodule.db.DbUtil;
import fentalia.commonmodule.db.analysis.AnalysisDbModel;
import fentalia.commonmodule.widget.canvasview.PinchZoomCanvasView;
import standin.cloud.CloudStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The tools of part 2 in the class of ToolsTestBase: annotation, photo projection, student share, PC recording, the
 * screenshot question and the cloud classroom.
 */
public class ShareAndProjectionToolsTest extends ToolsTestBase {

    /** A photo chosen in the system's picker is shown on the PC: asked for ("09"), uploaded as the PC lacks it, announced ("15"). */
    @Test
    public void chosenPhotoIsUploadedAndAnnounced() throws Exception {
        File photo = image(new File(RuntimeEnvironment.getApplication().getCacheDir(), "blackboard.png"));
        Activity panel = openPanel();
        click(panel, "拍照投屏");
        Intent picker = nextStarted();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        shadowOf(panel).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        Screens.waitFor("the choice to show or share", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Activity tuya = Screens.open(nextStarted());
        String name = new JSONObject(nextFrame("09").body).getString("FileName");
        pc.send("09", "{\"Result\":false,\"FileName\":\"" + name + "\"}");
        JSONObject shown = new JSONObject(nextFrame("15").body);
        assertEquals(name, shown.getString("name"));
        assertEquals(0, shown.getInt("cmd"));
        assertEquals(photo.length(), new File(pcFolder, name).length());
        assertNotNull(((PinchZoomCanvasView) tuya.findViewById(R.id.canvas_view)).getDrawable());
    }

    /**
     * Annotation: a stroke drawn on a projected image goes to the PC point by point ("17", image coordinates) and is
     * undone there too; the correction screen saves the marked image for the screen that asked for it.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void strokesAreSentToThePcAndSaved() throws Exception {
        String photo = "file://" + image(new File(RuntimeEnvironment.getApplication().getCacheDir(), "answer.png"));
        ARouter.getInstance().build("/tools/TuyaActivity").withInt("from", 0).withBoolean("can_draw", true)
                .withString("files", photo).withBoolean("post_file_name", true).navigation();
        Activity tuya = Screens.open(nextStarted());
        assertEquals("answer.png", new JSONObject(nextFrame("15").body).getString("name"));
        stroke(tuya.findViewById(R.id.canvas_view));
        JSONObject point = new JSONObject(nextFrame("17").body);
        assertEquals(0, point.getInt("cmd"));
        assertEquals(1, point.getInt("id"));
        assertEquals(50, point.getJSONArray("points").getJSONObject(0).getDouble("x"), 1);
        assertEquals(50, point.getJSONArray("points").getJSONObject(0).getDouble("y"), 1);
        assertEquals(62.5, new JSONObject(nextFrame("17").body).getJSONArray("points").getJSONObject(0).getDouble("x"), 1);
        click(tuya, "撤销");
        assertEquals("{\"cmd\":2,\"id\":1,\"flag\":0}", nextFrame("17").body);

        ARouter.getInstance().build("/tools/TeachingTuyaActivity").withBoolean("can_draw", true).withString("files", photo).navigation();
        Activity correction = Screens.open(nextStarted());
        stroke(correction.findViewById(R.id.canvas_view));
        click(correction, "保存");
        Screens.waitFor("the marked image", () -> correction.isFinishing());
        Bitmap saved = BitmapFactory.decodeFile(shadowOf(correction).getResultIntent().getStringExtra("path_can_tuya"));
        assertEquals(0xffff3b30, saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2));
    }

    /** A pen stroke from the middle of the canvas, where the image's point (50, 50) is shown, to the right. */
    private static void stroke(View canvas) {
        float x = canvas.getWidth() / 2f, y = canvas.getHeight() / 2f;
        canvas.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x + 100, y, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x + 100, y, 0));
        idle();
    }

    private static File image(File file) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff2e7d32);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
