/*
 * Dialog that asks LectureTimerHelper for the lecture ranking and fills three text views with
 * total time, count and rank; the close view dismisses it.
 */
package cn.fentalia.mainmodule.fragment;

import android.view.View;
import android.widget.TextView;

import cn.fentalia.mainmodule.R;

import fentalia.commonmodule.BaseDialogFragment;
import fentalia.commonmodule.Utils.LectureTimerHelper;
import fentalia.commonmodule.response.DownloadRankingModel;

/**
 * 授课统计：上传本机的授课记录后显示累计授课时长、次数和排名
 */
public class LectureDetailFragment extends BaseDialogFragment {
    private TextView timeText, countText, rankText;

    public static LectureDetailFragment newInstance() {
        return new LectureDetailFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.main_fragment_lecture_detail;
    }

    @Override
    public void initViews() {
        timeText = findView(getContentView(), R.id.lecture_time_tv);
        countText = findView(getContentView(), R.id.lecture_count_tv);
        rankText = findView(getContentView(), R.id.lecture_rank_tv);
        findView(getContentView(), R.id.lecture_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        final LectureTimerHelper timerHelper = LectureTimerHelper.getInstance(getActivity());
        // The texts are set only when the listener is called. Until then, or when it receives a
        // null model, the layout's own texts stay.
        timerHelper.loadRanking(new LectureTimerHelper.LectureListener() {
            @Override
            public void onLoaded(DownloadRankingModel model) {
                if (model != null) {
                    // The first two elements of the returned array are shown as minutes and
                    // seconds, e.g. 12 and 5 give 12分5秒. Count and rank render as, for example, 3次
                    // and 第7名.
                    String[] time = timerHelper.toMinutesAndSeconds(model.getTotal_time());
                    timeText.setText(time[0] + "分" + time[1] + "秒");
                    countText.setText(model.getTotal_num() + "次");
                    rankText.setText("第" + model.getRank() + "名");
                }
            }
        });
    }
}
