/*
 * Plays back a recorded handwriting file as an animation and can cast it to another screen. The
 * file's JSON is read off the main thread. Its coordinates are scaled to the screen height and
 * flattened into one point list, and a background task then hands those points one at a time to
 * the drawing view, sleeping between them. The play, refresh and speed controls steer that task
 * only through shared fields: isPausing holds the loop, drawIntervalMillis sets the delay, and
 * cancelling followed by startDrawing replays from the first point. Drawing starts only after
 * loading completes, because the canvas size and scale are set while the file is read.
 */
package cn.fentalia.toolsmodule.activity.handwriting;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.trello.rxlifecycle2.android.ActivityEvent;

import cn.fentalia.toolsmodule.R;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import fentalia.commonmodule.BaseActivity;
import fentalia.commonmodule.Utils.CommUtils;
import fentalia.commonmodule.Utils.DisplayUtil;
import fentalia.commonmodule.Utils.SocketJsonUtils;
import fentalia.commonmodule.Utils.uploadfile.UploadFileTask;
import fentalia.commonmodule.adapter.BaseAdapter;
import fentalia.commonmodule.adapter.BaseViewHolder;
import fentalia.commonmodule.oksocket_helper.OkSocketHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：手写播放页面
 */
@Route(path = "/tools/handwriting/HandWritingPlayActivity")
public class HandWritingPlayActivity extends BaseActivity implements View.OnClickListener {

    ImageView ivBack;

    ImageView ivPlay;

    ImageView ivRefresh;

    RecyclerView rlvMultiple;

    /**
     * Receives every point through handlePoint from the background task, is emptied by clear
     * before a replay, and is released by recycle in onDestroy.
     */
    private AutoDrawView autoView;

    ImageView ivTouPing;

    private String filePath;

    /**
     * Canvas size in pixels and the factor that maps file coordinates onto it; all three are set
     * in loadPoints before any point is converted.
     */
    private int canvasWidth;

    private int canvasHeight;

    private float scale;

    private String sampleJson = "{\"width\":21200,\"height\":30100,\"points\":[{\"p\":[{\"x\":5950,\"y\":21756},{\"x\":5905,\"y\":21893},{\"x\":5868,\"y\":22002},{\"x\":5849,\"y\":22062},{\"x\":5838,\"y\":22095},{\"x\":5831,\"y\":22120},{\"x\":5828,\"y\":22136},{\"x\":5828,\"y\":22136},{\"x\":5828,\"y\":22136},{\"x\":5878,\"y\":21990},{\"x\":5921,\"y\":21861},{\"x\":5970,\"y\":21694},{\"x\":6029,\"y\":21486},{\"x\":6096,\"y\":21248},{\"x\":6172,\"y\":20979},{\"x\":6280,\"y\":20683},{\"x\":6404,\"y\":20376},{\"x\":6529,\"y\":20063},{\"x\":6666,\"y\":19756},{\"x\":6805,\"y\":19477},{\"x\":6941,\"y\":19224},{\"x\":7070,\"y\":19011},{\"x\":7175,\"y\":18831},{\"x\":7271,\"y\":18688},{\"x\":7357,\"y\":18572},{\"x\":7428,\"y\":18486},{\"x\":7482,\"y\":18416},{\"x\":7516,\"y\":18377},{\"x\":7540,\"y\":18356},{\"x\":7563,\"y\":18338},{\"x\":7587,\"y\":18327},{\"x\":7608,\"y\":18319},{\"x\":7630,\"y\":18323},{\"x\":7652,\"y\":18337},{\"x\":7675,\"y\":18358},{\"x\":7697,\"y\":18392},{\"x\":7727,\"y\":18481},{\"x\":7753,\"y\":18582},{\"x\":7771,\"y\":18700},{\"x\":7779,\"y\":18822},{\"x\":7783,\"y\":18982},{\"x\":7781,\"y\":19151},{\"x\":7785,\"y\":19325},{\"x\":7783,\"y\":19499},{\"x\":7782,\"y\":19678},{\"x\":7766,\"y\":19853},{\"x\":7756,\"y\":20024},{\"x\":7746,\"y\":20199},{\"x\":7732,\"y\":20375},{\"x\":7715,\"y\":20538},{\"x\":7696,\"y\":20699},{\"x\":7673,\"y\":20854},{\"x\":7650,\"y\":21007},{\"x\":7626,\"y\":21143},{\"x\":7593,\"y\":21268},{\"x\":7559,\"y\":21374},{\"x\":7516,\"y\":21463},{\"x\":7475,\"y\":21542},{\"x\":7441,\"y\":21590},{\"x\":7404,\"y\":21633},{\"x\":7369,\"y\":21657},{\"x\":7335,\"y\":21668},{\"x\":7296,\"y\":21665},{\"x\":7239,\"y\":21643},{\"x\":7155,\"y\":21580},{\"x\":7074,\"y\":21503},{\"x\":6993,\"y\":21414},{\"x\":6925,\"y\":21330},{\"x\":6863,\"y\":21245},{\"x\":6815,\"y\":21168},{\"x\":6792,\"y\":21115},{\"x\":6774,\"y\":21076},{\"x\":6763,\"y\":21036},{\"x\":6755,\"y\":20992},{\"x\":6753,\"y\":20940},{\"x\":6761,\"y\":20870},{\"x\":6788,\"y\":20776},{\"x\":6830,\"y\":20684},{\"x\":6892,\"y\":20578},{\"x\":6969,\"y\":20462},{\"x\":7060,\"y\":20333},{\"x\":7160,\"y\":20194},{\"x\":7290,\"y\":20049},{\"x\":7423,\"y\":19899},{\"x\":7563,\"y\":19755},{\"x\":7718,\"y\":19621},{\"x\":7886,\"y\":19499},{\"x\":8042,\"y\":19390},{\"x\":8194,\"y\":19295},{\"x\":8336,\"y\":19212},{\"x\":8476,\"y\":19144},{\"x\":8609,\"y\":19076},{\"x\":8738,\"y\":19018},{\"x\":8852,\"y\":18963},{\"x\":8852,\"y\":18963}]},{\"p\":[{\"x\":9541,\"y\":17266},{\"x\":9541,\"y\":17266},{\"x\":9541,\"y\":17266},{\"x\":9506,\"y\":17321},{\"x\":9505,\"y\":17367},{\"x\":9506,\"y\":17442},{\"x\":9505,\"y\":17520},{\"x\":9508,\"y\":17639},{\"x\":9508,\"y\":17765},{\"x\":9509,\"y\":17912},{\"x\":9516,\"y\":18075},{\"x\":9517,\"y\":18247},{\"x\":9522,\"y\":18435},{\"x\":9528,\"y\":18632},{\"x\":9533,\"y\":18844},{\"x\":9545,\"y\":19058},{\"x\":9556,\"y\":19278},{\"x\":9565,\"y\":19498},{\"x\":9578,\"y\":19716},{\"x\":9601,\"y\":19927},{\"x\":9611,\"y\":20120},{\"x\":9621,\"y\":20301},{\"x\":9629,\"y\":20473},{\"x\":9635,\"y\":20622},{\"x\":9643,\"y\":20763},{\"x\":9646,\"y\":20847},{\"x\":9652,\"y\":20960},{\"x\":9655,\"y\":21028},{\"x\":9657,\"y\":21072},{\"x\":9654,\"y\":21107},{\"x\":9652,\"y\":21133},{\"x\":9650,\"y\":21153},{\"x\":9650,\"y\":21153},{\"x\":9630,\"y\":21153},{\"x\":9630,\"y\":21153},{\"x\":9578,\"y\":21028},{\"x\":9545,\"y\":20892},{\"x\":9515,\"y\":20720},{\"x\":9487,\"y\":20514},{\"x\":9470,\"y\":20234},{\"x\":9470,\"y\":20234}]},{\"p\":[{\"x\":9799,\"y\":17752},{\"x\":9837,\"y\":17638},{\"x\":9870,\"y\":17529},{\"x\":9905,\"y\":17431},{\"x\":9954,\"y\":17342},{\"x\":10013,\"y\":17262},{\"x\":10073,\"y\":17190},{\"x\":10136,\"y\":17131},{\"x\":10182,\"y\":17096},{\"x\":10255,\"y\":17045},{\"x\":10308,\"y\":17015},{\"x\":10364,\"y\":16988},{\"x\":10434,\"y\":16971},{\"x\":10503,\"y\":16957},{\"x\":10557,\"y\":16954},{\"x\":10615,\"y\":16953},{\"x\":10689,\"y\":16966},{\"x\":10755,\"y\":16986},{\"x\":10816,\"y\":17009},{\"x\":10872,\"y\":17035},{\"x\":10922,\"y\":17068},{\"x\":10961,\"y\":17106},{\"x\":10993,\"y\":17152},{\"x\":11017,\"y\":17210},{\"x\":11022,\"y\":17260},{\"x\":11016,\"y\":17339},{\"x\":10995,\"y\":17460},{\"x\":10956,\"y\":17576},{\"x\":10900,\"y\":17692},{\"x\":10824,\"y\":17813},{\"x\":10733,\"y\":17947},{\"x\":10629,\"y\":18086},{\"x\":10524,\"y\":18226},{\"x\":10412,\"y\":18372},{\"x\":10296,\"y\":18502},{\"x\":10188,\"y\":18626},{\"x\":10092,\"y\":18735},{\"x\":10003,\"y\":18834},{\"x\":9931,\"y\":18918},{\"x\":9877,\"y\":19001},{\"x\":9849,\"y\":19044},{\"x\":9835,\"y\":19072},{\"x\":9828,\"y\":19095},{\"x\":9830,\"y\":19107},{\"x\":9830,\"y\":19107},{\"x\":9855,\"y\":19119},{\"x\":9889,\"y\":19111},{\"x\":9934,\"y\":19100},{\"x\":10031,\"y\":19075},{\"x\":10132,\"y\":19044},{\"x\":10239,\"y\":19013},{\"x\":10344,\"y\":18986},{\"x\":10447,\"y\":18966},{\"x\":10557,\"y\":18952},{\"x\":10633,\"y\":18948},{\"x\":10705,\"y\":18955},{\"x\":10773,\"y\":18972},{\"x\":10862,\"y\":19003},{\"x\":10925,\"y\":19062},{\"x\":10974,\"y\":19135},{\"x\":11012,\"y\":19233},{\"x\":11018,\"y\":19303},{\"x\":11009,\"y\":19432},{\"x\":10988,\"y\":19565},{\"x\":10937,\"y\":19707},{\"x\":10870,\"y\":19860},{\"x\":10766,\"y\":20032},{\"x\":10652,\"y\":20210},{\"x\":10513,\"y\":20390},{\"x\":10361,\"y\":20590},{\"x\":10202,\"y\":20784},{\"x\":10034,\"y\":20973},{\"x\":9873,\"y\":21146},{\"x\":9732,\"y\":21295},{\"x\":9612,\"y\":21412},{\"x\":9517,\"y\":21498},{\"x\":9448,\"y\":21556},{\"x\":9416,\"y\":21581},{\"x\":9405,\"y\":21589},{\"x\":9408,\"y\":21583},{\"x\":9408,\"y\":21583},{\"x\":9484,\"y\":21485},{\"x\":9570,\"y\":21391},{\"x\":9570,\"y\":21391}]},{\"p\":[{\"x\":12666,\"y\":17560},{\"x\":12552,\"y\":17684},{\"x\":12438,\"y\":17827},{\"x\":12325,\"y\":17984},{\"x\":12217,\"y\":18139},{\"x\":12124,\"y\":18294},{\"x\":12038,\"y\":18455},{\"x\":11957,\"y\":18608},{\"x\":11895,\"y\":18755},{\"x\":11842,\"y\":18908},{\"x\":11798,\"y\":19062},{\"x\":11760,\"y\":19208},{\"x\":11734,\"y\":19356},{\"x\":11719,\"y\":19512},{\"x\":11712,\"y\":19660},{\"x\":11717,\"y\":19800},{\"x\":11732,\"y\":19931},{\"x\":11756,\"y\":20051},{\"x\":11792,\"y\":20173},{\"x\":11850,\"y\":20268},{\"x\":11909,\"y\":20349},{\"x\":11988,\"y\":20419},{\"x\":12086,\"y\":20476},{\"x\":12213,\"y\":20515},{\"x\":12360,\"y\":20540},{\"x\":12513,\"y\":20547},{\"x\":12682,\"y\":20535},{\"x\":12863,\"y\":20514},{\"x\":13040,\"y\":20475},{\"x\":13212,\"y\":20428},{\"x\":13382,\"y\":20364},{\"x\":13555,\"y\":20293},{\"x\":13731,\"y\":20213},{\"x\":13888,\"y\":20119},{\"x\":14039,\"y\":20017},{\"x\":14179,\"y\":19910},{\"x\":14312,\"y\":19799},{\"x\":14425,\"y\":19677},{\"x\":14536,\"y\":19541},{\"x\":14627,\"y\":19400},{\"x\":14627,\"y\":19400}]},{\"p\":[{\"x\":14441,\"y\":16130},{\"x\":14460,\"y\":16122},{\"x\":14460,\"y\":16122},{\"x\":14505,\"y\":16139},{\"x\":14526,\"y\":16161},{\"x\":14550,\"y\":16193},{\"x\":14580,\"y\":16247},{\"x\":14618,\"y\":16338},{\"x\":14659,\"y\":16449},{\"x\":14692,\"y\":16578},{\"x\":14716,\"y\":16720},{\"x\":14734,\"y\":16889},{\"x\":14747,\"y\":17060},{\"x\":14754,\"y\":17244},{\"x\":14761,\"y\":17444},{\"x\":14771,\"y\":17652},{\"x\":14777,\"y\":17878},{\"x\":14786,\"y\":18104},{\"x\":14805,\"y\":18339},{\"x\":14820,\"y\":18572},{\"x\":14835,\"y\":18815},{\"x\":14856,\"y\":19048},{\"x\":14868,\"y\":19280},{\"x\":14881,\"y\":19515},{\"x\":14894,\"y\":19745},{\"x\":14897,\"y\":19971},{\"x\":14899,\"y\":20194},{\"x\":14890,\"y\":20410},{\"x\":14885,\"y\":20625},{\"x\":14868,\"y\":20813},{\"x\":14850,\"y\":20991},{\"x\":14828,\"y\":21144},{\"x\":14801,\"y\":21266},{\"x\":14787,\"y\":21334},{\"x\":14782,\"y\":21381},{\"x\":14775,\"y\":21412},{\"x\":14770,\"y\":21438},{\"x\":14765,\"y\":21448},{\"x\":14765,\"y\":21448},{\"x\":14765,\"y\":21448},{\"x\":14776,\"y\":21265},{\"x\":14802,\"y\":21096},{\"x\":14827,\"y\":20898},{\"x\":14852,\"y\":20657},{\"x\":14869,\"y\":20392},{\"x\":14898,\"y\":20120},{\"x\":14925,\"y\":19852},{\"x\":14925,\"y\":19852}]},{\"p\":[{\"x\":15184,\"y\":17086},{\"x\":15204,\"y\":16915},{\"x\":15234,\"y\":16753},{\"x\":15275,\"y\":16591},{\"x\":15323,\"y\":16438},{\"x\":15362,\"y\":16302},{\"x\":15417,\"y\":16172},{\"x\":15477,\"y\":16064},{\"x\":15544,\"y\":15960},{\"x\":15608,\"y\":15879},{\"x\":15674,\"y\":15802},{\"x\":15742,\"y\":15745},{\"x\":15824,\"y\":15694},{\"x\":15918,\"y\":15663},{\"x\":16018,\"y\":15645},{\"x\":16088,\"y\":15639},{\"x\":16164,\"y\":15643},{\"x\":16269,\"y\":15665},{\"x\":16362,\"y\":15691},{\"x\":16451,\"y\":15738},{\"x\":16532,\"y\":15783},{\"x\":16599,\"y\":15841},{\"x\":16658,\"y\":15914},{\"x\":16715,\"y\":15996},{\"x\":16773,\"y\":16087},{\"x\":16833,\"y\":16194},{\"x\":16881,\"y\":16316},{\"x\":16929,\"y\":16462},{\"x\":16964,\"y\":16618},{\"x\":16986,\"y\":16801},{\"x\":16995,\"y\":17002},{\"x\":16986,\"y\":17221},{\"x\":16959,\"y\":17461},{\"x\":16906,\"y\":17716},{\"x\":16833,\"y\":17990},{\"x\":16746,\"y\":18276},{\"x\":16637,\"y\":18561},{\"x\":16497,\"y\":18859},{\"x\":16304,\"y\":19166},{\"x\":16110,\"y\":19469},{\"x\":15903,\"y\":19790},{\"x\":15698,\"y\":20105},{\"x\":15468,\"y\":20419},{\"x\":15232,\"y\":20744},{\"x\":14974,\"y\":21070},{\"x\":14724,\"y\":21391},{\"x\":14460,\"y\":21719},{\"x\":14197,\"y\":22044},{\"x\":13936,\"y\":22366},{\"x\":13686,\"y\":22674},{\"x\":13431,\"y\":23000},{\"x\":13142,\"y\":23310},{\"x\":13142,\"y\":23310}]}]}";
    /**
     * Despite its name, true while the drawing is running and the pause icon is shown; it becomes
     * false when the user pauses or playback ends. Only the UI thread reads it.
     */
    private boolean isPaused = true;
    /**
     * Milliseconds slept after each point; the speed list rewrites it, and the draw loop reads it
     * again at every sleep, so a change applies from the next point.
     */
    private int drawIntervalMillis = 15;

    /**
     * Speed choices shown in the list; exactly one is marked as checked at a time.
     */
    private List<MultipleModel> speedItems = new ArrayList<>();
    /**
     * Every point of every stroke in drawing order, already scaled. It is filled once by
     * convertPoints and then only read by TaskDraw on its worker thread.
     */
    private List<PointBean> pointList = new ArrayList<>();
    /**
     * The running draw task, or null between a cancel and the delayed restart.
     */
    private TaskDraw drawTask;

    /**
     * When true, the draw loop waits in place. It is volatile because the UI thread writes it
     * while the worker thread polls it.
     */
    private volatile boolean isPausing = false;

    /**
     * Time of the last accepted refresh click, used to ignore repeated taps within 500 ms.
     */
    private long lastRefreshTime;

    @Override
    public int getLayoutId() {
        // Android requires window features to be requested before the content view is set, so
        // these take effect only because the layout id is asked for before the layout is inflated.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        return R.layout.activity_handwriting_play_layout;
    }

    @Override
    public void initView() {
        ivBack = findView(R.id.ivBack);
        ivPlay = findView(R.id.ivPlay);
        ivRefresh = findView(R.id.ivRefresh);
        rlvMultiple = findView(R.id.rlvMultiple);
        autoView = findView(R.id.autoView);
        ivTouPing = findView(R.id.ivTouPing);

        ivBack.setOnClickListener(this);
        ivPlay.setOnClickListener(this);
        ivRefresh.setOnClickListener(this);
        ivTouPing.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // Registers for socket messages so onReceiveMessage can react; the matching removeReceiver
        // call is in onDestroy.
        OkSocketHelper.getInstance().addReceiver(this);
        filePath = getIntent().getStringExtra("filePath");
        // The cast button is offered only when isConnected reports a connection at start-up; it is
        // not re-checked later.
        if (isConnected()) {
            ivTouPing.setVisibility(View.VISIBLE);
        } else {
            ivTouPing.setVisibility(View.GONE);
        }
        // The items must exist before the adapter is built, since getItemCount reads speedItems.
        initSpeedItems();
        initSpeedList();
        // A missing or unreadable file ends in onError, which shows the exception message and
        // never starts drawing.
        loadPoints().subscribe(new Observer<List<PointBean>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(List<PointBean> pointsBeans) {
                onPointsLoaded(pointsBeans);
            }

            private void onPointsLoaded(List<PointBean> pointsBeans) {

            }

            @Override
            public void onError(Throwable e) {
                showToast(e.getMessage());
            }

            @Override
            public void onComplete() {
                // Runs on the main thread after the points are stored, so the view can take the
                // computed canvas size before the first point arrives.
                autoView.setLayoutParams(createCanvasParams());
                startDrawing();
            }
        });
    }

    /**
     * Resets the flags to the running state: the loop will not wait, and isFinished true marks
     * that playback has not ended. A new task is created each time because an AsyncTask can only
     * be executed once.
     */
    private void startDrawing() {
        isPaused = true;
        isPausing = false;
        isFinished = true;
        drawTask = new TaskDraw();
        drawTask.execute();
    }

    @Override
    public void initListeners() {

    }

    private void initSpeedItems() {
        // The second number is the delay per point, so a smaller value draws faster: 30 ms is half
        // the normal 15 ms rate, and 2 ms is the fastest.
        speedItems.add(new MultipleModel("0.5X", 30, false));
        speedItems.add(new MultipleModel("正常", 15, true));
        speedItems.add(new MultipleModel("1.5X", 5, false));
        speedItems.add(new MultipleModel("2.0X", 2, false));
    }

    private Observable<List<PointBean>> loadPoints() {
        // The file read, the scaling and convertPoints all run on an io thread, and only the final
        // list is delivered on the main thread. Binding to DESTROY drops the result if the screen
        // closes first.
        return Observable
                .<List<Brush.PointsBean>>create(emitter -> {
                    try {
                        // Lines are joined without separators, which is enough for JSON because
                        // line breaks are not significant between its tokens.
                        StringBuffer buffer = new StringBuffer();
                        File file = new File(filePath);
                        InputStream is = new FileInputStream(file);
                        if (is != null) {
                            InputStreamReader isr = new InputStreamReader(is);
                            BufferedReader bufferedReader = new BufferedReader(isr);
                            String line;
                            while ((line = bufferedReader.readLine()) != null) {
                                buffer.append(line);
                            }
                            is.close();
                            Brush brush = CommUtils.getGson().fromJson(buffer.toString(), Brush.class);
                            // scale the recorded coordinates so the drawing fills the screen height
                            canvasHeight = DisplayUtil.getScreenSize(this)[1];
                            // The cast makes this a float division. For example, a file 24000
                            // units tall on a 1200-pixel-high screen gives a scale of 0.05.
                            scale = (float) canvasHeight / brush.getHeight();
                            // Width keeps the file's aspect ratio: with the scale of 0.05 above, a
                            // file 16000 units wide becomes an 800-pixel-wide canvas.
                            canvasWidth = (int) (brush.getWidth() * scale);
                            // canvasWidth, canvasHeight and scale are all set before this
                            // emission, which matters because the following map step multiplies
                            // every coordinate by scale.
                            emitter.onNext(brush.getPoints());
                            emitter.onComplete();
                        }
                    } catch (Exception e) {
                        // Any failure, such as a missing file or malformed JSON, is passed
                        // downstream instead of being thrown.
                        emitter.onError(e);
                    }
                })
                .map(list -> convertPoints(list))
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Flattens the strokes into pointList and tags each point with its stroke's colour and width.
     * The first point of a stroke is flagged as a start and the last as an end, so a one-point
     * stroke is both, and an empty stroke adds nothing. For example, strokes of 3 and 2 points
     * give five entries flagged start, -, end, start, end.
     */
    private List<PointBean> convertPoints(List<Brush.PointsBean> list) {
        for (int i = 0; i < list.size(); i++) {
            boolean isStart = false;
            boolean isEnd = false;
            for (int j = 0; j < list.get(i).getP().size(); j++) {
                isStart = j == 0;
                isEnd = j == list.get(i).getP().size() - 1;
                pointList.add(
                        new PointBean(list.get(i).getColor(), list.get(i).getWidth(), isEnd, isStart,
                                list.get(i).getP().get(j).getX() * scale,
                                list.get(i).getP().get(j).getY() * scale));
            }
        }
        // Returns the field itself rather than a copy, which is the same list TaskDraw iterates.
        return pointList;
    }

    private void initSpeedList() {
        // The adapter is built only once; later calls only refresh the rows.
        if (rlvMultiple.getAdapter() == null) {
            rlvMultiple.setAdapter(new BaseAdapter() {

                @Override
                public void convert(BaseViewHolder holder, int position) {
                    // The checked item is drawn in _62B4FB and the others in _ffffff.
                    holder.setText2(R.id.tv, speedItems.get(position).getValue())
                            .setTextColor2(R.id.tv,
                                    speedItems.get(position).isCheck()
                                            ? ContextCompat.getColor(HandWritingPlayActivity.this, R.color._62B4FB)
                                            : ContextCompat.getColor(HandWritingPlayActivity.this, R.color._ffffff));
                }

                @Override
                public int getItemType(int position) {
                    return R.layout.item_handwriting_multiple_layout;
                }

                @Override
                public boolean isItemClickEnabled() {
                    return true;
                }

                @Override
                public void onItemClick(View view, int position) {
                    // Unchecks every item before checking the tapped one, so only one speed is
                    // ever highlighted.
                    for (int i = 0; i < speedItems.size(); i++) {
                        speedItems.get(i).setCheck(false);
                    }
                    speedItems.get(position).setCheck(true);
                    notifyDataSetChanged();
                    // Only the interval changes. The running task keeps its place in the point
                    // list and uses the new delay from its next sleep.
                    drawIntervalMillis = speedItems.get(position).getMillis();
                }

                @Override
                public int getItemCount() {
                    return speedItems.size();
                }
            });
            rlvMultiple.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        } else {
            rlvMultiple.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Sizes the drawing view to the computed canvas and centres it horizontally, so a canvas
     * narrower than the screen sits in the middle.
     */
    private RelativeLayout.LayoutParams createCanvasParams() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(canvasWidth, canvasHeight);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        return params;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ivBack) {
            onBackPressed();
        } else if (v.getId() == R.id.ivPlay) {
            // Running state: switch to the bofang2 icon and make the draw loop wait at its current
            // point.
            if (isPaused) {
                ivPlay.setBackgroundResource(R.mipmap.bofang2);
                isPaused = false;
                isPausing = true;
            } else {
                // Paused or ended state: show zanting and release the loop. If playback had
                // already ended, no loop is waiting, so the drawing is restarted from the
                // beginning instead.
                ivPlay.setBackgroundResource(R.mipmap.zanting);
                isPaused = true;
                isPausing = false;
                if (!isFinished) {
                    restartDrawing();
                }
            }
        } else if (v.getId() == R.id.ivRefresh) {
            long currentTime = System.currentTimeMillis();
            // Taps less than 500 ms after the last accepted one are ignored, so quick repeated
            // taps do not queue overlapping restarts.
            if (currentTime - lastRefreshTime < 500) {
                return;
            }
            lastRefreshTime = currentTime;
            // Returns the controls to the running state before the replay, since startDrawing will
            // run the loop without waiting.
            if (!isPaused) {
                ivPlay.setBackgroundResource(R.mipmap.zanting);
                isPaused = true;
            }
            restartDrawing();
        } else if (v.getId() == R.id.ivTouPing) {
            uploadFile(filePath);
        }
    }

    /**
     * Set false by onPostExecute when every point has been drawn, and set true again by
     * startDrawing; the play button uses it to decide whether resuming needs a restart.
     */
    private boolean isFinished;

    /**
     * Cancels the current task, clears the view and starts a fresh task 300 ms later on the view's
     * message queue.
     */
    private void restartDrawing() {
        if (drawTask != null) {
            // Passing true interrupts the worker, so a sleep in progress ends at once; the loop's
            // isCancelled checks end a paused wait.
            drawTask.cancel(true);
            drawTask = null;
        }
        autoView.clear();
        autoView.postDelayed(() -> startDrawing(), 300);
    }

    /**
     * Draws pointList in order on an AsyncTask worker thread, with pause, speed and stop
     * controlled entirely by the activity's fields.
     */
    public class TaskDraw extends AsyncTask<Void, Void, Void> {

        @SuppressLint("WrongThread")
        @Override
        protected Void doInBackground(Void... voids) {
            Log.i("TaskDraw1 ", "isCancelled " + isCancelled());
            // Cancellation is checked before each point and inside the pause wait, so a cancelled
            // task stops within one point.
            if (!isCancelled()) {
                for (int i = 0; i < pointList.size(); i++) {
                    if (isCancelled()) {
                        return null;
                    }
                    // Each call passes the scaled coordinates together with the start and end
                    // flags set in convertPoints.
                    autoView.handlePoint(pointList.get(i));
                    // wait here while playback is paused
                    while (isPausing) {
                        // The wait loop does not sleep; it repeats until isPausing is cleared on
                        // the UI thread or the task is cancelled, so a restart or onDestroy can
                        // still end a paused task.
                        if (isCancelled()) {
                            return null;
                        }
                    }
                    try {
                        // The interval is read again at every point, which is how a speed change
                        // takes effect mid-drawing.
                        Thread.sleep(drawIntervalMillis);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        // Interruption comes from cancel(true), so the loop stops instead of going
                        // on to draw.
                        return null;
                    }
                }
                Log.i("TaskDraw2 ", "isCancelled " + isCancelled());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // AsyncTask calls this only when the task was not cancelled, so it marks a natural
            // end: the bofang2 icon, the waiting flag and isFinished false, which makes the next
            // play tap restart from the first point.
            ivPlay.setBackgroundResource(R.mipmap.bofang2);
            isPaused = false;
            isPausing = true;
            isFinished = false;
        }
    }

    /**
     * Kept so that later socket messages can reach the cast screen after the upload has opened it.
     */
    private HandWriteTouPingFragment touPingFragment;

    private void uploadFile(String fileName) {
        showLoading();
        Map<String, String> params = new HashMap<>();
        // Sends only the text after the last '/', so "/sdcard/notes/a.json" becomes "a.json"; with
        // no slash, lastIndexOf returns -1 and the whole string is used.
        params.put("name", fileName.substring(fileName.lastIndexOf("/") + 1));
        params.put("type", "1");
        File file = new File(fileName);
        UploadFileTask.uploadFile(file, params)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new SingleObserver<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onSuccess(String url) {
                        hideLoading();
                        // The returned URL is first announced over the socket and then given to
                        // the cast fragment, which is kept in touPingFragment.
                        SocketJsonUtils.sendStartFile(2, true, url);
                        touPingFragment = HandWriteTouPingFragment.newInstance(url);
                        showFragment(touPingFragment);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The loading indicator is hidden on both outcomes, so a failed upload
                        // does not leave it showing.
                        hideLoading();
                        showToast("上传失败");
                    }
                });
    }

    @Override
    public void onReceiveMessage(String msgTAG, String msg) {
        super.onReceiveMessage(msgTAG, msg);
        // Only messages tagged "65" are handled here; all other tags are left to the base class
        // call above.
        switch (msgTAG) {
            case "65":
                try {
                    JSONObject jsonObject = new JSONObject(msg);
                    // optInt gives 0 when "cmd" is missing, so such a message is ignored, while
                    // unparsable text is caught below and only logged.
                    int commind = jsonObject.optInt("cmd");
                    // cmd 4 resets the cast fragment's play button, and only after an upload has
                    // created the fragment.
                    if (commind == 4 && touPingFragment != null) {
                        touPingFragment.resetPlayButton();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters before the view is released so no later socket message reaches this screen.
        OkSocketHelper.getInstance().removeReceiver(this);
        if (drawTask != null) {
            drawTask.cancel(true);
            drawTask = null;
        }
        // The task is cancelled first so the worker stops drawing before the view releases its
        // resources.
        autoView.recycle();
        super.onDestroy();
    }
}
