package cn.fentalia.teachanalysismodule.activity;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.norrito.k12ijkplayer.K12IJKPlayer;

import org.json.JSONException;
import org.json.JSONObject;

import cn.fentalia.teachanalysismodule.R;
import fentalia.commonmodule.BaseActivity;
import fentalia.commonmodule.oksocket_helper.OkSocketHelper;
import fentalia.commonmodule.response.MoreTaskModel;

/**
 * 播放音视频任务(task_model)：电脑上的文件(from 1)由电脑打开("53" Operat O)，平板上的文件在播放页播放
 */
@Route(path = "/teach/VideoPlayActivity")
public class VideoPlayActivity extends BaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.teach_activity_video_play;
    }

    @Override
    public void initData() {
        MoreTaskModel task = (MoreTaskModel) getIntent().getSerializableExtra("task_model");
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
            K12IJKPlayer.with(this).setTitle(task.getTitle()).setUrl(task.getFilePath()).start();
        }
        finish();
    }
}
