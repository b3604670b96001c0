/*
 * Opens an audio or video task and closes at once. It looks up the intent's task by uuid in the
 * shared more-tasks list, reuses the stored one or adds the new one, and marks it current. It then
 * starts a TimeCounter from the task's saved position up to the media's duration. A task whose
 * from is 1 is sent over the socket for the PC to open; any other task plays in the IJK player
 * from the saved position.
 */
package cn.fentalia.teachanalysismodule.activity;

import android.media.MediaMetadataRetriever;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.norrito.k12ijkplayer.K12IJKPlayer;

import org.json.JSONException;
import org.json.JSONObject;

import cn.fentalia.teachanalysismodule.R;
import fentalia.commonmodule.BaseActivity;
import fentalia.commonmodule.Utils.MoreTaskUtils;
import fentalia.commonmodule.Utils.TimeCounter;
import fentalia.commonmodule.oksocket_helper.OkSocketHelper;
import fentalia.commonmodule.response.MoreTaskModel;

/**
 * 播放音视频任务(task_model)：电脑上的文件(from 1)由电脑打开("53" Operat O)，平板上的文件在播放页从任务的进度播放；
 * 任务留在“更多任务”里，计时器从进度计到媒体时长，再次打开时从计到的进度继续
 */
@Route(path = "/teach/VideoPlayActivity")
public class VideoPlayActivity extends BaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.teach_activity_video_play;
    }

    @Override
    public void initData() {
        // The intent must carry task_model, because the uuid loop below reads it without a null
        // check.
        MoreTaskModel task = (MoreTaskModel) getIntent().getSerializableExtra("task_model");
        boolean fromExistingTask = false;
        // Matching by uuid swaps in the stored instance. The time, counter and current-task mark
        // set below then land on the object the list holds, and reopening a task never adds a
        // duplicate.
        for (int i = 0; i < MoreTaskUtils.getInstance().getTasks().size(); i++) {
            if (task.getUuid().equals(MoreTaskUtils.getInstance().getTasks().get(i).getUuid())) {
                task = MoreTaskUtils.getInstance().getTasks().get(i);
                fromExistingTask = true;
                break;
            }
        }
        task.setTime(System.currentTimeMillis());
        if (!fromExistingTask) {
            MoreTaskUtils.getInstance().addTask(task);
        }
        MoreTaskUtils.getInstance().setCurrentTask(task);
        // A fresh counter is made on each open. MoreTaskFragment stops and clears the old one and
        // saves its elapsed time as the position before routing here. For example, position 30000
        // and a 120000 ms file count from 30 s to 120 s.
        TimeCounter timeCounter = new TimeCounter();
        timeCounter.setElapsedMillis(task.getPosition());
        timeCounter.setTotalMillis(getDuration(task.getFilePath()));
        timeCounter.start();
        task.setTimeCounter(timeCounter);

        // The PC opens its own file: the message type is "53", with Operat "O" and the file path.
        if (task.getFrom() == 1) {
            try {
                JSONObject obj = new JSONObject();
                obj.put("Operat", "O");
                obj.put("OperatFilePath", task.getFilePath());
                OkSocketHelper.getInstance().sendMessage("53", obj.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            K12IJKPlayer.with(this).setTitle(task.getTitle()).setUrl(task.getFilePath()).setPosition(task.getPosition()).start();
        }
        // The activity finishes itself in initData, so only the player or the PC shows the media.
        finish();
    }

    /**
     * 媒体时长(毫秒)，读不到时为 0(计时即结束)
     */
    private long getDuration(String filePath) {
        // Stays 0 when setDataSource fails or the duration is missing or not numeric, because each
        // of these lands in the catch.
        long duration = 0;
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(filePath);
            // extractMetadata gives the duration in milliseconds as text, which is parsed to a
            // long.
            duration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            retriever.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return duration;
    }
}
