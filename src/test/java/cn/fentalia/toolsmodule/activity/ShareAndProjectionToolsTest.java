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
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;

import cn.fentalia.mainmodule.activity.Screens;
import cn.fentalia.teachanalysismodule.activity.TeachingMainContentActivity;
import cn.fentalia.toolsmodule.R;
import cn.fentalia.toolsmodule.activity.capture.CaptureResultActivity;
import cn.fentalia.toolsmodule.activity.classroom.CloudRoomDetailActivity;
import fentalia.commonmodule.Utils.ClassHelperUtils;
import fentalia.commonmodule.Utils.FileHelper;
import fentalia.commonmodule.Utils.RegionInfo;
import fentalia.commonmodule.db.DbUtil;
import fentalia.commonmodule.db.analysis.AnalysisDbModel;
import fentalia.commonmodule.widget.canvasview.PinchZoomCanvasView;
import standin.cloud.CloudStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Tools of the panel in the class of ToolsTestBase: annotation, photo projection, student share, PC recording, the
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

    /** Student share: once sharing starts ("46"), an image a student shares ("44") is listed; projected, it is downloaded and shown. */
    @Test
    public void sharedStudentImageIsDownloadedAndShown() throws Exception {
        image(new File(pcFolder, "flower.png"));
        Activity history = openTool("学生分享");
        nextFrame("47");
        click(history, "开始分享");
        assertEquals("{\"flag\":0}", nextFrame("46").body);
        Activity share = Screens.open(nextStarted());
        pc.send("44", "{\"kid\":\"20001\",\"sName\":\"张小明\",\"fName\":\"flower.png\",\"url\":\"" + pcUrl("flower.png") + "\"}");
        Screens.waitFor("the shared image", () -> Screens.texts(share).contains("张小明"));
        click(share, "张小明");
        click(share, "投屏(1/9)");

        Activity tuya = Screens.open(nextStarted());
        JSONObject shown = new JSONObject(nextFrame("15").body);
        assertEquals("flower.png", shown.getString("name"));
        assertEquals("张小明", shown.getString("studentName"));
        PinchZoomCanvasView canvas = tuya.findViewById(R.id.canvas_view);
        Screens.waitFor("the downloaded image", () -> canvas.getDrawable() != null);
        assertEquals(100, canvas.getDrawable().getIntrinsicWidth());
    }

    /** PC recording: the recording the PC reports ("25" cmd 2) is downloaded into the recordings and listed for analysis. */
    @Test
    public void reportedRecordingIsDownloaded() throws Exception {
        Files.write(new File(pcFolder, "lesson.mp4").toPath(), new byte[4096]);
        openTool("大屏录制");
        assertEquals("{\"cmd\":3}", nextFrame("25").body);
        pc.send("25", "{\"cmd\":2,\"data\":{\"Url\":\"" + pcUrl("lesson.mp4") + "\"}}");
        Screens.waitFor("the recording", () -> DbUtil.getAnalysisDbService().queryBuilder().list().size() == 1);
        AnalysisDbModel recording = DbUtil.getAnalysisDbService().queryBuilder().list().get(0);
        assertEquals("19", recording.getModule_id());
        Screens.waitFor("the whole file", () -> new File(recording.getResource_uuid()).length() == 4096);
    }

    /**
     * Screenshot question: the tool asks the system for the teacher's screen; the screenshot it hands on becomes a
     * choice question: the image goes up to the PC, the question package to the students ("40"), and the quiz screen opens.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void screenshotBecomesAQuestionForTheStudents() throws Exception {
        Activity capture = openTool("截屏出题");
        MediaProjectionManager projections = (MediaProjectionManager) capture.getSystemService(Activity.MEDIA_PROJECTION_SERVICE);
        assertTrue(nextStarted().filterEquals(projections.createScreenCaptureIntent()));

        File screenshot = image(new File(FileHelper.getInstance().getImageDir(), "capture_1.jpg"));
        Activity question = Screens.open(new Intent(capture, CaptureResultActivity.class).putExtra("temp_file", screenshot.getPath()));
        click(question, "B");
        click(question, "开始答题");
        JSONObject sent = new JSONObject(nextFrame("40").body);
        assertEquals("capture_1.jpg", sent.getString("fileName"));
        assertEquals(1, sent.getInt("classType"));
        JSONObject choice = new JSONArray(sent.getString("qJson")).getJSONObject(0);
        assertEquals("B", choice.getString("answer"));
        assertEquals(1, choice.getInt("type"));
        assertEquals(screenshot.length(), new File(pcFolder, "capture_1.jpg").length());
        Intent quiz = nextStarted();
        assertEquals(TeachingMainContentActivity.class.getName(), quiz.getComponent().getClassName());
        assertEquals(17, quiz.getIntExtra("module_id", 0));
    }

    /**
     * Cloud classroom: the PC's answer about the teacher's rooms ("80" cmd 16) is shown; a room found by its number at
     * the school service (v1/ccr/classroom) is entered ("80" cmd 1) and leaving it is reported ("80" cmd 2).
     */
    @Test
    public void cloudRoomIsShownAndLeavingItReported() throws Exception {
        CloudStandIn cloud = new CloudStandIn();
        Screens.startCloud(cloud);
        try {
            pc.send("80", "{\"cmd\":15,\"data\":{\"isVaild\":true}}");
            Screens.waitFor("the cloud classroom tool", () -> toolTitles().contains("云教室"));
            Activity rooms = openTool("云教室");
            assertEquals("{\"cmd\":16}", nextFrame("80").body);
            rooms.findViewById(R.id.tvStartCloud).performClick(); // before the PC's answer, 开始 has no room to start
            pc.send("80", "{\"cmd\":16,\"data\":{\"RoomID\":\"880101\",\"RoomName\":\"三年级(1)班教室\","
                    + "\"SchoolName\":\"阳光实验小学\",\"AttendDateTime\":\"2026-12-10 08:00\",\"AttendClassroom\":[]}}");
            Screens.waitFor("the teacher's room", () -> Screens.texts(rooms).containsAll(Arrays.asList(
                    "阳光实验小学 三年级(1)班教室", "教室编号：880101", "最近开课：2026-12-10 08:00")));

            ((EditText) rooms.findViewById(R.id.etSearchNumber)).setText("880205");
            click(rooms, "加入");
            ActivityController<CloudRoomDetailActivity> controller = Robolectric.buildActivity(CloudRoomDetailActivity.class, nextStarted()).setup();
            Activity room = controller.get();
            assertEquals("{\"cmd\":1,\"data\":{\"roomId\":\"880205\",\"isMain\":false}}", nextFrame("80").body);
            assertTrue(Screens.texts(room).contains("东湖小学 录播教室"));
            room.onBackPressed();
            assertTrue(room.isFinishing());
            controller.pause().stop().destroy();
            assertEquals("{\"cmd\":2,\"data\":{\"roomId\":\"880205\",\"isMain\":false}}", nextFrame("80").body);
        } finally {
            Screens.stopCloud(cloud);
        }
    }

    /** The roster in a cloud room: after the PC reports this class's room gone ("80" cmd 3), a student coming online ("03") is still counted. */
    @Test
    public void cloudRosterCountsAStudentAfterTheClassListEmptied() throws Exception {
        ClassHelperUtils.getInstance().setCloudRoomJoined(true); // as entering a room of 云教室 leaves it
        Activity panel = openPanel();
        panel.findViewById(R.id.class_helper_student_list_lt).performClick();
        Activity roster = Screens.open(nextStarted());
        click(roster, "三年级(1)班");
        String classKey = RegionInfo.getInstance().getCurrentRegion(roster).getRegion_id() + "ygsx301";
        pc.send("80", "{\"cmd\":3,\"data\":{\"roomKey\":\"" + classKey + "\",\"className\":\"三年级(1)班\",\"isConnect\":false}}");
        pc.send("03", "{\"cmd\":2,\"data\":{\"Kid\":\"20003\",\"IsLogin\":true}}");
        Screens.waitFor("three online on the roster", () -> "3".equals(((TextView) roster.findViewById(R.id.tv_shidaorenshu)).getText().toString()));
    }

    private String pcUrl(String name) {
        return "http://127.0.0.1:" + pcHttpPort + "/" + name;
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
