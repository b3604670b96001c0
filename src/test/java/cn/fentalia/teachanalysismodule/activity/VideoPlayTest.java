package cn.fentalia.teachanalysismodule.activity;

import android.app.Activity;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.VideoView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.norrito.k12ijkplayer.K12IJKPlayerActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.nio.file.Files;

import cn.fentalia.mainmodule.activity.Screens;
import cn.fentalia.teachanalysismodule.Classroom;
import cn.fentalia.teachanalysismodule.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Audio and video opened through /teach/VideoPlayActivity: a tablet's file in the player, a PC's file on the PC. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class VideoPlayTest {

    private Classroom classroom;

    @Before
    public void setUp() throws Exception {
        classroom = new Classroom(1);
    }

    @After
    public void tearDown() {
        classroom.close();
    }

    /**
     * A video downloaded to the tablet, tapped in the hub's recent tab, plays in the tablet's player and stays an open
     * task: the tool panel lists it, and opened again from there it plays on from where its counter reached.
     */
    @Test
    public void aTabletVideoPlaysInThePlayerAndGoesOnFromTheOpenTaskList() throws Exception {
        File file = new File(Screens.app().getExternalFilesDir(null), "swallow.mp4");
        Files.write(file.toPath(), new byte[]{0, 0, 0, 24});
        // a ten-minute video, as the platform reads its length
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "600000");
        Classroom.downloaded("v1", "燕子飞回来了", "6", file, System.currentTimeMillis() + 1);

        Activity route = Screens.open(classroom.openFromRecentTab());
        Activity player = Screens.open(Screens.startedOf(route, K12IJKPlayerActivity.class));
        assertTrue(Screens.texts(player).contains("燕子飞回来了"));
        VideoView view = Classroom.find(player.getWindow().getDecorView(), VideoView.class);
        assertEquals(Uri.fromFile(file).toString(), shadowOf(view).getVideoURIString());
        assertEquals(0, view.getCurrentPosition());

        Thread.sleep(1500);
        ARouter.getInstance().build("/tools/ClassHelperActivity").navigation(Screens.app());
        Activity panel = Screens.open(Classroom.nextStarted());
        View task = Classroom.find(panel.findViewById(cn.fentalia.toolsmodule.R.id.rv_more_task), "燕子飞回来了");
        ((View) task.getParent()).performClick();
        Activity again = Screens.open(Screens.startedOf(Screens.open(Classroom.nextStarted()), K12IJKPlayerActivity.class));
        int position = Classroom.<VideoView>find(again.getWindow().getDecorView(), VideoView.class).getCurrentPosition();
        assertTrue("played on from " + position, position >= 2000 && position < 600000);
    }

    /** A file of the listening material's 电脑桌面 list is opened on the PC ("53" O with its path), not on the tablet. */
    @Test
    public void aPcFileIsOpenedOnThePc() throws Exception {
        ARouter.getInstance().build("/teach/TeachingAudioActivity").navigation();
        FragmentActivity audio = (FragmentActivity) Screens.open(Classroom.nextStarted());
        assertEquals("{\"Operat\":\"DM\"}", classroom.nextFrame("53").body);
        classroom.send("53", "{\"Status\":\"0\",\"FilePath\":\"\",\"Files\":[{\"Name\":\"春天.mp3\",\"FullPath\":\"D:\\\\听力\\\\春天.mp3\","
                + "\"Type\":7,\"FileSize\":\"4096\",\"LastWriteTime\":\"1765440000000\",\"Uuid\":\"a1\"}]}");
        RecyclerView list = audio.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.resource_list_rv);
        Screens.waitFor("the PC's files", () -> list.getChildCount() == 1);
        list.getChildAt(0).performClick();

        Activity route = Screens.open(Classroom.nextStarted());
        JSONObject opened = new JSONObject(classroom.nextFrame("53").body);
        assertEquals("O", opened.getString("Operat"));
        assertEquals("D:\\听力\\春天.mp3", opened.getString("OperatFilePath"));
        assertNull(Screens.started(route));
    }
}
