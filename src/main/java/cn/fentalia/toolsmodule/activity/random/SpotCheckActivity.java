/*
 * Hosts a two-tab spot-check screen that swaps a random-pick fragment and a specified-pick
 * fragment in one container, and refuses to switch while the other tab's round is running. The
 * fragments report progress through the two listener callbacks, which keep the latest page, round,
 * count and whether a question is active. That active flag decides whether leaving the screen
 * sends a close flag over the socket. The activity joins the socket receivers in initData and
 * leaves them in onDestroy, which also empties the shared static checked-students list.
 */
package cn.fentalia.toolsmodule.activity.random;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.fentalia.toolsmodule.R;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.ArrayList;
import java.util.List;

import fentalia.commonmodule.BaseActivity;
import fentalia.commonmodule.BaseFragment;
import fentalia.commonmodule.Utils.StudentOnLineUtils;
import fentalia.commonmodule.db.student.StudentDbModel;
import fentalia.commonmodule.oksocket_helper.OkSocketHelper;
import fentalia.commonmodule.widget.IconTextView;

import org.json.JSONArray;
import org.json.JSONObject;

@Route(path = "/tools/SpotCheckActivity")
public class SpotCheckActivity extends BaseActivity implements View.OnClickListener, RandomFragment.onChangedUIListener, SpeciFragment.onSpecifiedUIListener {

    private IconTextView topbarLeftIcon;
    private TextView randomButton, specifiedButton;
    private View randomLine, specifiedLine;

    RandomFragment randomFragment;
    SpeciFragment specifiedFragment;
    /**
     * Default pick limit. initData replaces it with the MAX_COUNT intent extra, and only the
     * specified-pick fragment receives it.
     */
    private int maxCount = 10;

    public static boolean isActive = false;
    private Bundle bundleExtra;
    private int classId;
    private int currentPage = 0;
    private int roundNum;
    private int currentRound = 0;
    private int sequence;
    private int showState;
    private boolean isQuestionActive;
    private JSONArray studentArray;
    /**
     * Static, so it outlives this activity; onDestroy empties it so a later visit starts with no
     * checked students.
     */
    public static List<StudentDbModel> checkedStudents = new ArrayList<>();
    private int count;

    @Override
    public int getLayoutId() {
        return R.layout.tools_activity_random;
    }

    @Override
    public void initViews() {
        topbarLeftIcon = (IconTextView) findView(R.id.topbar_left_icon);
        randomButton = (TextView) findView(R.id.Btn_random);
        specifiedButton = (TextView) findView(R.id.Btn_zhiding);
        randomLine = findView(R.id.line_random);
        specifiedLine = findView(R.id.line_zhiding);
    }

    @Override
    public void initData() {
        OkSocketHelper.getInstance().addReceiver(this);
        this.maxCount = getIntent().getIntExtra("MAX_COUNT", 10);
        this.bundleExtra = getIntent().getBundleExtra("bundle_extra");
        // The intent must carry a bundle under bundle_extra for this read to work; a missing
        // class_id reads as 0.
        this.classId = bundleExtra.getInt("class_id");
        randomButton.setOnClickListener(this);
        specifiedButton.setOnClickListener(this);
        // Both fragments are built once and kept in fields, so tab switches hide and show them
        // instead of recreating them; the class id is passed as text, e.g. 7 becomes "7".
        randomFragment= RandomFragment.newInstance(classId + "");
        specifiedFragment = SpeciFragment.newInstance(maxCount,classId + "");
       // With no previous fragment this is a plain replace, so the random tab is shown first.
       switchFragment(null,randomFragment);
    }
    /**
     * With from null it replaces the container content; otherwise it hides from and adds to on
     * first use, or just shows it again, so each fragment keeps its state across switches. When
     * from is non-null, to must not be null.
     */
    public void switchFragment(BaseFragment from, BaseFragment to) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (from == null) {
            if (to != null) {
                transaction.replace(R.id.id_content,to);
                transaction.commitAllowingStateLoss();
            }
        } else {
            if (!to.isAdded()) {
                transaction.hide(from).add(R.id.id_content,to).commitAllowingStateLoss();
            } else {
                transaction.hide(from).show(to).commitAllowingStateLoss();
            }
        }
    }


    public void OnBack(View view) {
        onBackPressed();
        finish();
    }

    @Override
    public void onBackPressed() {
        StudentOnLineUtils.getInstance().resetCheckedAndCorrected();
        StudentOnLineUtils.getInstance().removeOfflineStudents();
        // The close flag is sent only when a fragment last reported state 1, and it goes out
        // before super finishes the activity.
        if (isQuestionActive) {
            sendStateToServer(true);
        }
        super.onBackPressed();
    }

    /**
     * Sends a one-key JSON message as command "51": {"Flag":"C"} on back press, otherwise
     * {"IsShow":"<showState>"}, e.g. showState 2 gives {"IsShow":"2"}. Any exception is printed
     * and nothing is sent.
     */
    private void sendStateToServer(boolean isBackPress) {
        try {
            String json = null;
            if (isBackPress) {
                json = buildJson("Flag", "C");
            } else {
                json = buildJson("IsShow", "" + showState);
            }
            if (!TextUtils.isEmpty(json)) {
                OkSocketHelper.getInstance().sendMessage("51", json.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRandomStateChanged(int s, int currentPage, int round, int count) {
        this.count = count;
        this.currentPage = currentPage;
        this.roundNum = round;
        if (s == 1) {
            isQuestionActive = true;
        } else {
            isQuestionActive = false;
        }

    }

    @Override
    public void onAssignChanged(int s, JSONArray students, int currentPage, int round, int count) {
        this.count = count;
        this.currentRound = round;
        this.studentArray = students;
        this.sequence = currentPage;
        if (s == 1) {
            isQuestionActive = true;
        } else {
            isQuestionActive = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isActive = false;
        OkSocketHelper.getInstance().removeReceiver(this);
        if (!checkedStudents.isEmpty())
            checkedStudents.clear();
    }



    /**
     * If put fails, the exception is printed and "{}" is returned.
     */
    private String buildJson(String key, String content) {
        JSONObject map = new JSONObject();
        try {
            map.put(key, content);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return map.toString();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.Btn_random) {
                // The random tab stays blocked behind a toast while the specified fragment reports
                // a started round; otherwise it is highlighted, its underline shown and the
                // fragments swapped.
                if (specifiedFragment.isStarted()){
                    showToast("问答正在进行中，请先结束后在切换");
                }else {
                    randomButton.setTextColor(getResources().getColor(R.color._62B4FB));
                    specifiedButton.setTextColor(getResources().getColor(R.color._333333));
                    randomLine.setVisibility(View.VISIBLE);
                    specifiedLine.setVisibility(View.GONE);
                    switchFragment(specifiedFragment,randomFragment);
                }
        } else if (id == R.id.Btn_zhiding) {
                // Mirror check: the specified tab opens only when the random fragment is not
                // running.
                if (randomFragment.isRunning()){
                    showToast("问答正在进行中，请先结束后在切换");
                }else {
                    randomButton.setTextColor(getResources().getColor(R.color._333333));
                    specifiedButton.setTextColor(getResources().getColor(R.color._62B4FB));
                    randomLine.setVisibility(View.GONE);
                    specifiedLine.setVisibility(View.VISIBLE);
                    switchFragment(randomFragment,specifiedFragment);
                }
        }

    }
}
