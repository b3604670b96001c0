/*
 * Projects the objective answers of the current exercise set over the socket connection and lets
 * the user zoom and scroll the projection. initData keeps the question types of type 1 or 2,
 * writes them as JSON to a temporary file and, if the socket is connected, uploads the file. Once
 * the upload returns a url, a command with that url and the saved scale is sent and the zoom and
 * scroll panel is shown. The seek bars and buttons send scale commands (cmd 2) and scroll commands
 * (cmd 3), onMessage syncs the scroll bar from the remote side, and leaving sends cmd 4. The same
 * answers fill a seven-column grid on the device.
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

import cn.fentalia.teachanalysismodule.R;
import cn.fentalia.teachanalysismodule.utils.AnalysisIntentDataUtil;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import fentalia.commonmodule.BaseActivity;
import fentalia.commonmodule.Utils.CommUtils;
import fentalia.commonmodule.Utils.DisplayUtil;
import fentalia.commonmodule.Utils.FileHelper;
import fentalia.commonmodule.Utils.SharePrefUtil;
import fentalia.commonmodule.Utils.SocketJsonUtils;
import fentalia.commonmodule.Utils.UserInfoUtils;
import fentalia.commonmodule.Utils.uploadfile.UploadFileTask;
import fentalia.commonmodule.adapter.BaseAdapter;
import fentalia.commonmodule.adapter.BaseViewHolder;
import fentalia.commonmodule.oksocket_helper.OkSocketHelper;
import fentalia.commonmodule.response.PadBasicModel;
import fentalia.commonmodule.response.QuestionTypeModel;
import fentalia.commonmodule.response.TouPingModel;
import fentalia.commonmodule.widget.IconTextView;
import fentalia.commonmodule.widget.TouPingSeekBar;
import fentalia.commonmodule.widget.recycleview.GridSpacingItemDecoration;

import org.json.JSONObject;

public class TeachingWebCommiteAnswerActivity extends BaseActivity implements View.OnClickListener {
    private IconTextView backButton;
    private TextView titleView;
    private RecyclerView recyclerView;
    private BaseAdapter adapter;
    /**
     * Filtered question types, shared by the JSON upload and the grid adapter.
     */
    private ArrayList<QuestionTypeModel> questionList = new ArrayList<>();
    private LinearLayout leftTouPingLayout;
    private TouPingSeekBar scaleSeekBar;
    private TouPingSeekBar scrollSeekBar;
    /**
     * Current zoom level, shared by the seek bar, the buttons and the upload handler. The buttons
     * keep it between 0 and 10, and every change they make is saved under scaleKey.
     */
    private int scale = 1;
    private RelativeLayout smallButton, bigButton;
    private Drawable thumbDrawable;
    /**
     * Last vertical position sent by the scroll bar or received in onMessage.
     */
    private int scrollY = 0;
    /**
     * Per-account preference key, built from the account kid followed by "touping_scale".
     */
    private String scaleKey = "";

    @Override
    public void initView() {
        backButton = findView(R.id.normal_topbar_back);
        titleView = findView(R.id.normal_topbar_title);
        recyclerView = findView(R.id.recyclerview);
        leftTouPingLayout = findView(R.id.left_touping_layout);
        scaleSeekBar = findView(R.id.scale_seekbar);
        scrollSeekBar = findView(R.id.scroll_seekbar);
        bigButton = findView(R.id.rl_big);
        smallButton = findView(R.id.rl_small);
        smallButton.setOnClickListener(this);
        bigButton.setOnClickListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.teach_web_commit;
    }

    @Override
    public void initData() {
        // Registers for socket messages so that onMessage is called; onDestroy removes the
        // registration.
        OkSocketHelper.getInstance().addReceiver(this);
        scaleKey = UserInfoUtils.getInstance().getLoginedAccount(TeachingWebCommiteAnswerActivity.this).getKid() + "touping_scale";
        // Saved scale for this account, or 4 if none is stored yet.
        scale = SharePrefUtil.getInt(this, scaleKey, 4);
        // Thumb image for the scroll bar, scaled to 68 by 80 dp converted to pixels.
        thumbDrawable = createThumbDrawable(TeachingWebCommiteAnswerActivity.this, R.mipmap.common_huakuai, DisplayUtil.dpToPx(this, 68.0F), DisplayUtil.dpToPx(this, 80.0F));
        scrollSeekBar.setThumb(thumbDrawable);
        titleView.setText("客观题答案");
        backButton.setOnClickListener(this);
        try {
            // Keeps only types 1 and 2, the only types convert renders an answer for.
            for (QuestionTypeModel model : AnalysisIntentDataUtil.getInstance().getQuestionTypes()) {
                if (model.getType() == 1 || model.getType() == 2) {
                    questionList.add(model);
                }
            }

            // The timestamped name gives each visit a new file; the file is deleted after a
            // successful upload.
            String fileName = "TPJSon" + System.currentTimeMillis();

            String dirPath = FileHelper.getInstance().getToupingDir(FileHelper.DirType.PACKAGE).toString() + "/";
            writeTempFile(CommUtils.getGson().toJson(questionList),
                    dirPath,
                    fileName
            );
            // Without a connection the file is written but not uploaded, and leftTouPingLayout is
            // not made visible.
            if (OkSocketHelper.getInstance().isConnected()) {
                uploadImage(fileName, dirPath + fileName);
            } else {
                showToast(getString(R.string.not_connect_pc_tips));
            }


        } catch (Exception e) {
            // A failure while filtering, writing or starting the upload is only logged; the grid
            // and seek bars are still set up below.
            ThrowableExtension.printStackTrace(e);
        }
        setupRecyclerView();
        setupSeekBars();

    }

    private void setupSeekBars() {
        scaleSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser is not checked. Every progress change stores the scale, saves it and
                // sends cmd 2 with the new value.
                scale = progress;
                SharePrefUtil.putInt2(TeachingWebCommiteAnswerActivity.this, scaleKey, scale);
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
        scrollSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Every progress change of the scroll bar sends cmd 3 with the new position as Y.
                scrollY = progress;
                TouPingModel touPingModel = new TouPingModel();
                touPingModel.setY(progress);
                PadBasicModel basicModel = new PadBasicModel();
                basicModel.setCmd(3);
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
    }

    /**
     * Decodes the resource, scales it to the given pixel size and wraps it. The target density
     * comes from the display metrics only when the bitmap carries no density of its own.
     */
    public BitmapDrawable createThumbDrawable(Activity context, int drawableId, int width, int height) {
        Bitmap orginBitmap = BitmapFactory.decodeResource(context.getResources(), drawableId);
        Bitmap newBitmap = Bitmap.createScaledBitmap(orginBitmap, width, height, true);

        BitmapDrawable thumbDrawable = new BitmapDrawable(newBitmap);
        if (thumbDrawable.getBitmap().getDensity() == Bitmap.DENSITY_NONE) {
            thumbDrawable.setTargetDensity(context.getResources().getDisplayMetrics());
        }
        return thumbDrawable;
    }


    /**
     * The first call builds the adapter and the grid; later calls only refresh the adapter with
     * the current questionList.
     */
    private void setupRecyclerView() {
        if (adapter == null) {
            adapter = new BaseAdapter() {
                @Override
                public int getItemCount() {
                    return questionList.size();
                }

                @Override
                public void convert(BaseViewHolder holder, int position) {
                    TextView tvNum = (TextView) holder.getView(R.id.tv_content);
                    TextView tvAnswer = (TextView) holder.getView(R.id.tv_content_answer);
                    String answer = "";
                    // Type 1 shows the stored answer as is. Type 2 maps "0" to wrong and "1" to
                    // correct, and any other value shows blank.
                    if (questionList.get(position).getType() == 1) {
                        answer = questionList.get(position).getAnswer();
                    } else if (questionList.get(position).getType() == 2) {
                        if (questionList.get(position).getAnswer().equals("0"))
                            answer = "错误";
                        else if (questionList.get(position).getAnswer().equals("1")) {
                            answer = "正确";
                        }
                    }
                    // Each cell shows the question's sNumber, for example "3. ", next to its
                    // answer.
                    tvNum.setText(questionList.get(position).getsNumber() + ". ");
                    tvAnswer.setText(answer);
                }

                @Override
                public int getItemType(int i) {
                    return R.layout.teach_rec_commit;
                }

                @Override
                public boolean isItemClickEnabled() {
                    return false;
                }
            };

            // Seven columns with spacing 15, matching the seven-span decoration.
            GridLayoutManager layoutManager = new GridLayoutManager(this, 7);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);
            recyclerView.addItemDecoration(new GridSpacingItemDecoration(7, 15, false));
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.normal_topbar_back) {
            // The back button sends the reset command before closing.
            sendResetCommand();
            finish();
        } else if (viewId == R.id.rl_big) {
            // The scale grows by one up to 10. At 10 only a toast is shown; at 9 a press makes it
            // 10, sends cmd 2 and moves the bar.
            if (scale >= 10) {
                showToast("已经是最大了");
            } else {
                scale++;
                try {
                    TouPingModel touPingModel = new TouPingModel();
                    touPingModel.setScale(scale);
                    PadBasicModel basicModel = new PadBasicModel();
                    basicModel.setCmd(2);
                    basicModel.setData(touPingModel);
                    SocketJsonUtils.sendPadModelPlain(basicModel);
                    scaleSeekBar.setProgress(scale);
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                    // If sending fails, the change is undone and the bar moved back. The value is
                    // saved in either case.
                    scale--;
                    scaleSeekBar.setProgress(scale);
                }
                SharePrefUtil.putInt2(this, scaleKey, scale);

            }
        } else if (viewId == R.id.rl_small) {
            // The scale shrinks by one down to 0. At 0 only a toast is shown.
            if (scale <= 0) {
                showToast("已经是最小了");
            } else {
                scale--;
                try {
                    TouPingModel touPingModel = new TouPingModel();
                    touPingModel.setScale(scale);
                    PadBasicModel basicModel = new PadBasicModel();
                    basicModel.setCmd(2);
                    basicModel.setData(touPingModel);
                    SocketJsonUtils.sendPadModelPlain(basicModel);
                    scaleSeekBar.setProgress(scale);
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                    // If sending fails, the decrement is undone and the bar moved back.
                    scale++;
                    scaleSeekBar.setProgress(scale);
                }

                SharePrefUtil.putInt2(this, scaleKey, scale);

            }
        }
    }

    @Override
    protected void onDestroy() {
        // Sends the reset command and drops the socket receiver before the base class is
        // destroyed.
        sendResetCommand();
        OkSocketHelper.getInstance().removeReceiver(this);
        super.onDestroy();
    }

    /**
     * Uploads the JSON file with its name and type "1". On success the emitted value is cast to
     * String and used as the file's network url.
     */
    private void uploadImage(String fileName, String filePath) {
        Map<String, String> params = new HashMap<>();
        params.put("name", fileName);
        params.put("type", "1");
        UploadFileTask.uploadFile(new File(filePath), params)
                .subscribe(new SingleObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onSuccess(Object o) {
                        handleUploaded((String) o);

                    }

                    public void handleUploaded(String netUrl) {
                        // Syncs the bar to the stored scale before the projection commands are
                        // sent.
                        scaleSeekBar.setProgress(scale);
                        TouPingModel dataModel = new TouPingModel();
                        dataModel.setFileName(netUrl);
                        dataModel.setScale(scale);
                        PadBasicModel basicModel = new PadBasicModel();
                        // cmd 7 carries the url and the scale; cmd 2 with the same scale follows
                        // it. The zoom panel is then shown.
                        basicModel.setCmd(7);
                        basicModel.setData(dataModel);
                        SocketJsonUtils.sendPadModelPlain(basicModel);

                        TouPingModel touPingModel = new TouPingModel();
                        touPingModel.setScale(scale);
                        PadBasicModel basicModel1 = new PadBasicModel();
                        basicModel1.setCmd(2);
                        basicModel1.setData(touPingModel);
                        SocketJsonUtils.sendPadModelPlain(basicModel1);
                        leftTouPingLayout.setVisibility(View.VISIBLE);
                        // The local file is removed only after a successful upload; on error it
                        // stays in the directory.
                        FileHelper.getInstance().deleteFile(filePath);
                    }

                    // A failed upload logs the error, hides the loading view and shows a toast.
                    @Override
                    public void onError(Throwable e) {
                        ThrowableExtension.printStackTrace(e);
                        hideLoading();
                        showToast("图片上传失败");
                    }
                });
    }


    /**
     * 保存题型的临时文件
     */
    private void writeTempFile(String content, String fileDirPath, String fileName) throws IOException {
        // mkdir creates only the last directory level. An existing file is overwritten, because
        // the stream is not opened in append mode, and the content is encoded with the platform
        // default charset.
        File file = new File(fileDirPath);
        if (!file.exists()) {
            file.mkdir();
        }
        File textFile = new File(fileDirPath, fileName);
        if (!textFile.exists()) {
            textFile.createNewFile();
        }
        FileOutputStream out = new FileOutputStream(textFile);
        out.write(content.getBytes());
        out.flush();
        out.close();
    }

    private void sendResetCommand() {
        // cmd 4 is sent with no data attached.
        PadBasicModel basicModel1 = new PadBasicModel();
        basicModel1.setCmd(4);
        SocketJsonUtils.sendPadModelPlain(basicModel1);
    }

    /**
     * Only event type "62" whose JSON Cmd is 2 is handled. It reads ZoomModel's MaxValue and
     * CurrentY, truncating each to an int (1234.7 becomes 1234), updates the scroll bar and echoes
     * the position back as cmd 3.
     */
    @Override
    public void onMessage(String eventType, String msg) {
        switch (eventType) {
            case "62":
                try {
                    if (new JSONObject(msg).optInt("Cmd") == 2) {
                        int max = (int) (new JSONObject(msg).getJSONObject("ZoomModel").getDouble("MaxValue"));
                        scrollY = (int) (new JSONObject(msg).getJSONObject("ZoomModel").getDouble("CurrentY"));
                        scrollSeekBar.setMax(max);
                        scrollSeekBar.setProgress(scrollY);
                        TouPingModel model = new TouPingModel();
                        model.setY(scrollY);
                        PadBasicModel basicModel = new PadBasicModel();
                        basicModel.setCmd(3);
                        basicModel.setData(model);
                        SocketJsonUtils.sendPadModelPlain(basicModel);
                    }

                } catch (Exception e) {
                    // A message that fails to parse or lacks these fields is only logged.
                    ThrowableExtension.printStackTrace(e);

                }
                break;
            default:
                break;
        }
    }
}
