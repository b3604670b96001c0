/*
 * Displays the correct answers of the current objective questions in a seven-column grid and
 * pushes them over the socket connection for projection. initData builds question rows, either
 * made up from the question types for preview or queried by the current prikey, and matches them
 * to the shared question-type list. It keeps types 1 and 2, writes them as JSON to a temporary
 * file and uploads it; a successful upload sends command 7 with the returned path, then the
 * current scale. The scale and scroll controls send commands 2 and 3, incoming "62" messages
 * resize the scroll bar, and leaving sends command 4.
 */
package cn.fentalia.teachanalysismodule.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.fentalia.mainmodule.activity.SelectModuleActivity;
import cn.fentalia.teachanalysismodule.R;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import fentalia.commonmodule.BaseActivity;
import fentalia.commonmodule.Utils.CommUtils;
import fentalia.commonmodule.Utils.DisplayUtil;
import fentalia.commonmodule.Utils.FileHelper;
import fentalia.commonmodule.Utils.SaveOrUpdateQuestionAndAnalysisUtil;
import fentalia.commonmodule.Utils.SharePrefUtil;
import fentalia.commonmodule.Utils.SocketJsonUtils;
import fentalia.commonmodule.Utils.UserInfoUtils;
import fentalia.commonmodule.Utils.uploadfile.UploadFileTask;
import fentalia.commonmodule.adapter.BaseAdapter;
import fentalia.commonmodule.adapter.BaseViewHolder;
import fentalia.commonmodule.db.DbUtil;
import fentalia.commonmodule.db.question.QuestionDbModel;
import fentalia.commonmodule.db.question.QuestionDbModelDao;
import fentalia.commonmodule.oksocket_helper.OkSocketHelper;
import fentalia.commonmodule.response.PadBasicModel;
import fentalia.commonmodule.response.QuestionTypeModel;
import fentalia.commonmodule.response.TouPingModel;
import fentalia.commonmodule.widget.IconTextView;
import fentalia.commonmodule.widget.TouPingSeekBar;
import fentalia.commonmodule.widget.recycleview.GridSpacingItemDecoration;

import org.json.JSONObject;

public class TeachingCommitAnswerActivity extends BaseActivity implements View.OnClickListener {

    private IconTextView backView;
    private TextView titleView;
    private RecyclerView recyclerView;
    private LinearLayout leftToupingLayout;
    private RelativeLayout smallLayout;
    private RelativeLayout bigLayout;

    private BaseAdapter answerAdapter;

    /**
     * Holds only questions of type 1 or 2, in question-type order; both the grid and the uploaded
     * JSON are built from this list.
     */
    private ArrayList<QuestionTypeModel> answerItems = new ArrayList<>();

    /**
     * Taken from the module_id extra, with -1 when the extra is absent; it is only consulted in
     * preview mode, where 8 selects buildPreviewQuestionList.
     */
    private int moduleId;
    private boolean isPreview;
    private TouPingSeekBar scaleSeekBar;
    /**
     * Zoom level sent with command 2; the buttons keep it within 0..10, and initData replaces this
     * initial 1 with the stored value, or 4 when nothing is stored.
     */
    private int scale = 1;
    private TouPingSeekBar scrollSeekBar;
    /**
     * Vertical position last sent with command 3, set either by the scroll bar or by a "62"
     * message.
     */
    private int scrollY = 0;
    private Drawable thumbDrawable;  //自定义的Thumb图片
    /**
     * Built in initData from the logged-in account's kid plus a suffix, so each account keeps its
     * own stored scale.
     */
    private String scalePrefKey = "";

    @Override
    public void initViews() {
        backView = (IconTextView) findView(R.id.normal_topbar_back);
        titleView = (TextView) findView(R.id.normal_topbar_title);
        recyclerView = (RecyclerView) findView(R.id.recyclerview);
        leftToupingLayout = (LinearLayout) findView(R.id.left_touping_layout);
        scaleSeekBar = (TouPingSeekBar) findView(R.id.scale_seekbar);//放大调节
        scrollSeekBar = (TouPingSeekBar) findView(R.id.scroll_seekbar);
        bigLayout = (RelativeLayout)findView(R.id.rl_big);
        smallLayout = (RelativeLayout)findView(R.id.rl_small);
        smallLayout.setOnClickListener(this);
        bigLayout.setOnClickListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.teach_commit_answer;
    }

    @Override
    public void initData() {
        scalePrefKey = UserInfoUtils.getInstance().getLoginedAccount(this).getKid()+"touping_scale";
        scale = SharePrefUtil.getInt(this,scalePrefKey, 4);
        // Registers this activity to receive socket messages through onMessage; onDestroy removes
        // it again.
        OkSocketHelper.getInstance().addReceiver(this);
        moduleId = getIntent().getIntExtra("module_id", -1);
        isPreview = getIntent().getBooleanExtra("isPreview", false);
        // Replaces the scroll bar's thumb with the slider image scaled to 68 x 80 dp.
        thumbDrawable = createScaledDrawable(this, R.mipmap.common_huakuai,DisplayUtil.dpToPx(this,68.0F), DisplayUtil.dpToPx(this,80.0F));
        scrollSeekBar.setThumb(thumbDrawable);
        titleView.setText("客观题答案");
        backView.setOnClickListener(this);
        List<QuestionDbModel> questionDbModels;

        try {
            List<QuestionTypeModel> questionTypeModels = new ArrayList<>();
            List<QuestionTypeModel> lists = new ArrayList<>();
            // Preview mode builds rows from the question types instead of reading the database;
            // any other mode loads the rows saved under the current prikey.
            if (isPreview) {
                if (moduleId == 8) {
                    questionDbModels = buildPreviewQuestionList();
                } else {
                    questionDbModels = buildQuestionList();
                }
            }  else {
                questionDbModels = DbUtil.getQuestionDbService()
                        .queryBuilder()
                        .where(QuestionDbModelDao.Properties.Prikey.eq(SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getPrikey()))
                        .build().list();
            }

            // For each row, takes the first question type with the same number and uuid and drops
            // rows that match none; lists therefore follows the row order and can repeat a type if
            // rows repeat.
            for (int i = 0; i < questionDbModels.size(); i++) {
                for (int j = 0; j < SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getQuestionTypes().size(); j++) {
                    if (questionDbModels.get(i).getNumber().equals(SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getQuestionTypes().get(j).getsNumber()) && questionDbModels.get(i).getUuid().equals(SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getQuestionTypes().get(j).getUuid())) {
                        QuestionTypeModel model = SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getQuestionTypes().get(j);
                        lists.add(model);
                        break;
                    }
                }
            }

            // Re-sorts into the order of the question-type list, and the break takes each type at
            // most once; e.g. types [1,2,3] and rows [3,1] give lists [3,1] and then [1,3].
            for (int i = 0; i < SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getQuestionTypes().size(); i++) {
                for (int j = 0; j < lists.size(); j++) {
                    if (SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getQuestionTypes().get(i).getsNumber().equals(lists.get(j).getsNumber())
                            && SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getQuestionTypes().get(i).getUuid().equals(lists.get(j).getUuid())) {
                        questionTypeModels.add(lists.get(j));
                        break;
                    }
                }
            }
            // Keeps only types 1 and 2, the two kinds that the grid's convert knows how to render.
            for (QuestionTypeModel questionTypeModel : questionTypeModels) {
                if (questionTypeModel.getType() == 1 || questionTypeModel.getType() == 2) {
                    answerItems.add(questionTypeModel);
                }
            }

            // The current time in milliseconds gives each upload a time-based file name inside the
            // projection directory.
            String name = "TPJSon" + System.currentTimeMillis();
            String path = FileHelper.getInstance().getToupingDir(FileHelper.DirType.PACKAGE).toString() + "/";
            String objStr = CommUtils.getGson().toJson(answerItems);
            writeTempFile(objStr, path, name);

            String fullPath = path + name;
            uploadAnswerFile(name, fullPath);
        } catch (Exception e) {
            e.printStackTrace();
        }

        refreshAnswerList();


        // This listener also fires for setProgress calls, so the button handlers and onUploaded
        // pass through here whenever they change the value; each change is stored and sent as
        // command 2.
        scaleSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                scale = progress;
                SharePrefUtil.putInt2(TeachingCommitAnswerActivity.this,scalePrefKey,scale);
                TouPingModel touPingModel = new TouPingModel();
                touPingModel.setScale(progress);
                PadBasicModel basicModel = new PadBasicModel();
                basicModel.setCmd(2);
                basicModel.setData(touPingModel);
                SocketJsonUtils.sendPadModelPlain(basicModel);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Each change, including the setProgress in onMessage, sends the new Y as command 3.
        scrollSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                scrollY = progress;
                TouPingModel model = new TouPingModel();
                model.setY(progress);
                PadBasicModel basicModel = new PadBasicModel();
                basicModel.setCmd(3);
                basicModel.setData(model);
                SocketJsonUtils.sendPadModelPlain(basicModel);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * 自定义Thumb的图片
     */
    public BitmapDrawable createScaledDrawable(Activity context, int drawableId, int newWidth, int newHeight) {
        // Decodes the resource at full size, then resamples it with filtering to the requested
        // pixel size.
        Bitmap bitmapOrg = BitmapFactory.decodeResource(context.getResources(), drawableId);
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmapOrg, newWidth, newHeight, true);
        BitmapDrawable bitmapDrawable = new BitmapDrawable(scaledBitmap);
        if (bitmapDrawable.getBitmap().getDensity() == Bitmap.DENSITY_NONE) {
            bitmapDrawable.setTargetDensity(context.getResources().getDisplayMetrics());
        }
        return bitmapDrawable;
    }

    private void refreshAnswerList() {
        // The first call builds the adapter, layout manager and spacing decoration; later calls
        // only notify, so the decoration is added once and spacing does not stack up.
        if (answerAdapter == null) {
            answerAdapter = new BaseAdapter() {
                @Override
                public void convert(BaseViewHolder holder, int position) {
                    TextView numberTextView = (TextView) holder.getView(R.id.tv_content);
                    TextView childAnswerText = (TextView) holder.getView(R.id.tv_content_answer);
                    String answerStr = "";
                    // Type 1 shows the stored answer text as it is; type 2 maps "0" and "1" to two
                    // fixed labels, and any other value leaves the cell empty.
                    if (answerItems.get(position).getType() == 1) {
                        answerStr = answerItems.get(position).getAnswer();
                    } else if (answerItems.get(position).getType() == 2) {
                        if (answerItems.get(position).getAnswer().equals("0")) {
                            answerStr = "错误";
                        } else if (answerItems.get(position).getAnswer().equals("1")) {
                            answerStr = "正确";
                        }
                    }
                    numberTextView.setText(answerItems.get(position).getsNumber() + ". ");
                    childAnswerText.setText(answerStr);
                }

                @Override
                public int getItemType(int position) {
                    return R.layout.teach_rec_commit;
                }

                @Override
                public boolean isItemClickEnabled() {
                    return false;
                }

                @Override
                public int getItemCount() {
                    return answerItems.size();
                }
            };
            // The decoration's span count has to match the manager's 7 columns so the spacing
            // lines up with the cells.
            GridLayoutManager manager = new GridLayoutManager(this, 7);
            recyclerView.setLayoutManager(manager);
            recyclerView.setAdapter(answerAdapter);
            recyclerView.addItemDecoration(new GridSpacingItemDecoration(7, 15, false));
        } else {
            answerAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.normal_topbar_back) {
            // The reset command goes out before finishing, and onDestroy sends it again.
            sendResetCommand();
            finish();
        } else if (id == R.id.rl_big) {
            // Upper bound 10: at 10 a toast is shown and nothing is sent, while at 9 the scale
            // becomes 10 and is sent.
            if (scale>=10){
                showToast("已经是最大了");
                return;
            }
            scale++;
            try {
                TouPingModel touPingModel = new TouPingModel();
                touPingModel.setScale(scale);
                PadBasicModel basicModel = new PadBasicModel();
                basicModel.setCmd(2);
                basicModel.setData(touPingModel);
                SocketJsonUtils.sendPadModelPlain(basicModel);
                scaleSeekBar.setProgress(scale);
            }catch (Exception e){
                // If building or sending fails, the increment is undone and the bar is moved back
                // to match.
                e.printStackTrace();
                scale = scale-1;
                scaleSeekBar.setProgress(scale);
            }
            // Stored after both the success and the rollback path, so the preference holds the
            // value the bar now shows.
            SharePrefUtil.putInt2(TeachingCommitAnswerActivity.this,scalePrefKey,scale);
        } else if (id == R.id.rl_small) {
            // Lower bound 0, mirroring the increase branch with the rollback reversed.
            if (scale<=0){
                showToast("已经是最小了");
                return;
            }
            scale--;
            try {
                TouPingModel touPingModel1 = new TouPingModel();
                touPingModel1.setScale(scale);
                PadBasicModel basicModel1 = new PadBasicModel();
                basicModel1.setCmd(2);
                basicModel1.setData(touPingModel1);
                SocketJsonUtils.sendPadModelPlain(basicModel1);
                scaleSeekBar.setProgress(scale);
            }catch (Exception e){
                e.printStackTrace();
                scale = scale+1;
                scaleSeekBar.setProgress(scale);
            }
            SharePrefUtil.putInt2(TeachingCommitAnswerActivity.this,scalePrefKey,scale);
        }
    }

    @Override
    protected void onDestroy() {
        // Command 4 goes out while this activity is still a socket receiver; it unregisters before
        // the base teardown.
        sendResetCommand();
        OkSocketHelper.getInstance().removeReceiver(this);
        super.onDestroy();
    }

    private void uploadAnswerFile(String fileName, final String fullPath) {
        // The upload form carries the generated file name and a fixed type of "1".
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("name", fileName);
        paramsMap.put("type", "1");

        UploadFileTask.uploadFile(new File(fullPath), paramsMap)
                .subscribe(new SingleObserver<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(String path) {
                        // Success continues with the path returned by the upload and the local
                        // path that is to be deleted.
                        onUploaded(path, fullPath);
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        dismissProgressDialog();
                        // The error toast tells a lost socket connection apart from a plain upload
                        // failure.
                        if (!isSocketConnected()) {
                            showToast(getString(R.string.not_connect_pc_tips));
                        } else {
                            showToast("上传失败");
                        }
                    }
                });
    }

    private void onUploaded(String path, String fullPath) {
        // Moves the bar to the stored scale first; if that changes its progress, the listener also
        // stores the scale and sends command 2.
        scaleSeekBar.setProgress(scale);
        TouPingModel model = new TouPingModel();
        model.setFileName(path);
        model.setScale(scale);
        PadBasicModel basicModel = new PadBasicModel();
        // Command 7 carries the uploaded path together with the scale, and command 2 follows with
        // the scale alone.
        basicModel.setCmd(7);
        basicModel.setData(model);
        SocketJsonUtils.sendPadModelPlain(basicModel);
        TouPingModel touPingModel = new TouPingModel();
        touPingModel.setScale(scale);
        PadBasicModel basicModel1 = new PadBasicModel();
        basicModel1.setCmd(2);
        basicModel1.setData(touPingModel);
        SocketJsonUtils.sendPadModelPlain(basicModel1);
        // The projection controls become visible only after a successful upload.
        leftToupingLayout.setVisibility(View.VISIBLE);

        // The temporary JSON is removed once the upload has succeeded; after a failed upload it
        // stays on disk.
        FileHelper.getInstance().deleteFile(fullPath);
    }

    private void writeTempFile(String str, String filePath, String fileName) throws IOException {
        /*先创建文件存放文件数据*/
        File files = new File(filePath);
        // mkdir creates only the last directory level, so the parent of the projection directory
        // must already exist.
        if (!files.exists()) {
            files.mkdir();
        }
        File file = new File(filePath, fileName);
        if (!file.exists()) {
            file.createNewFile();
        }

        /*创建输出流*/
        FileOutputStream fileOutputStream = new FileOutputStream(file);
        /*写入数据到文件*/
        byte[] writeBytes = str.getBytes();
        // getBytes uses the platform default charset, UTF-8 on Android; opening the stream
        // truncates any existing file, so the file holds exactly this JSON.
        fileOutputStream.write(writeBytes);
        /*确保写入成功*/
        fileOutputStream.flush();
        fileOutputStream.close();

    }

    private void sendResetCommand() {
        // Command 4 is sent with no data payload.
        PadBasicModel basicModel = new PadBasicModel();
        basicModel.setCmd(4);
        SocketJsonUtils.sendPadModelPlain(basicModel);
    }

    @Override
    public void onMessage(String cmdKey, String data) {
        // Only the "62" key is handled; messages with any other key are ignored.
        switch (cmdKey) {
            case "62":
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // Only an inner Cmd of 2 is acted on; its ZoomModel's MaxValue and CurrentY
                    // are read as doubles and truncated, e.g. 1200.7 becomes 1200.
                    if (jsonObject.optInt("Cmd") == 2) {
                        int max = (int) new JSONObject(data).getJSONObject("ZoomModel").getDouble("MaxValue");
                        scrollY = (int) new JSONObject(data).getJSONObject("ZoomModel").getDouble("CurrentY");

                        // The maximum is set before the progress so CurrentY is not clamped
                        // against the previous range.
                        scrollSeekBar.setMax(max);
                        scrollSeekBar.setProgress(scrollY);

                        // Echoes the received Y back as command 3; the setProgress above may
                        // already have sent it through the scroll listener.
                        TouPingModel model = new TouPingModel();
                        model.setY(scrollY);
                        PadBasicModel basicModel = new PadBasicModel();
                        basicModel.setCmd(3);
                        basicModel.setData(model);
                        SocketJsonUtils.sendPadModelPlain(basicModel);
                    }
                } catch (Exception e) {
                    // Malformed JSON or a missing ZoomModel is printed and the message is ignored.
                    e.printStackTrace();
                }
                break;
        }

    }

    private List<QuestionDbModel> buildQuestionList() {
        // Turns each question type into a row with its uuid, its number as a string, module "7"
        // and the current period as class; initData's matching reads only uuid and number.
        List<QuestionDbModel> questionDbModels = new ArrayList<>();
        for (QuestionTypeModel dicModel : SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getQuestionTypes()) {
            QuestionDbModel model = new QuestionDbModel();
            model.setUuid(dicModel.getUuid());
            model.setModule_id("7");
            model.setBook_id("");
            model.setNode_id("");
            model.setClass_id(SelectModuleActivity.getCurrentPeriod() + "");
            model.setCourse_id("");
            model.setNumber(dicModel.getsNumber() + "");
            model.setRight_rate(dicModel.getRate());
            model.setCreate_time("1");
            model.setType(dicModel.getType());
            questionDbModels.add(model);
        }
        return questionDbModels;
    }

    private List<QuestionDbModel> buildPreviewQuestionList() {
        // Same conversion for module 8 previews, with the other ids left blank and the score
        // copied.
        List<QuestionDbModel> questionDbModels = new ArrayList<>();
        for (QuestionTypeModel dicModel : SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getQuestionTypes()) {
            QuestionDbModel model = new QuestionDbModel();
            model.setUuid(dicModel.getUuid());
            model.setModule_id("");
            model.setBook_id("");
            model.setNode_id("");
            model.setClass_id("");
            model.setCourse_id("");
            model.setNumber(dicModel.getsNumber());
            model.setRight_rate(dicModel.getRate());
            model.setCreate_time("1");
            model.setScore(dicModel.getScore());
            model.setType(dicModel.getType());
            questionDbModels.add(model);
        }
        return questionDbModels;
    }
}
