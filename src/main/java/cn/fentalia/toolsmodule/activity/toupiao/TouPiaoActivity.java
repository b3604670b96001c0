/*
 * Screen for setting up a vote. The user chooses 2 to 9 option labels, a selection mode, whether
 * names are recorded, and an optional picture, then starts the vote. The start button may first
 * upload the picture. It then either sends a socket package straight to the class (device type 1
 * or 4) or goes through submitVote, which builds a server model on a background thread. Both paths
 * write one blank answer row per student and save the question JSON as a file registered as a
 * resource with an analysis row. They store the question type under "multi_question_key_2", open
 * TouPiaoEnterActivity with the vote key, and finish. Fields changed by the click and switch
 * handlers are read only at send time. saveVoteFile must run before voteTitle is read.
 */
package cn.fentalia.toolsmodule.activity.toupiao;

import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import cn.fentalia.mainmodule.activity.SelectModuleActivity;
import cn.fentalia.toolsmodule.R;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.noober.background.drawable.DrawableCreator;
import com.norrito.photovideopicker.PhotoPicker;
import com.norrito.photovideopicker.listener.OnResultListener;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import fentalia.commonmodule.BaseActivity;
import fentalia.commonmodule.Utils.ClassHelperUtils;
import fentalia.commonmodule.Utils.CommUtils;
import fentalia.commonmodule.Utils.DisplayUtil;
import fentalia.commonmodule.Utils.FileHelper;
import fentalia.commonmodule.Utils.IntentDataUtils;
import fentalia.commonmodule.Utils.SocketJsonUtils;
import fentalia.commonmodule.Utils.StudentOnLineUtils;
import fentalia.commonmodule.Utils.uploadfile.UploadFileTask;
import fentalia.commonmodule.adapter.BaseAdapter;
import fentalia.commonmodule.adapter.BaseViewHolder;
import fentalia.commonmodule.common.CommonString;
import fentalia.commonmodule.common.SocketCommd;
import fentalia.commonmodule.db.DbUtil;
import fentalia.commonmodule.db.analysis.AnalysisDbModel;
import fentalia.commonmodule.db.analysis.AnalysisDbModelDao;
import fentalia.commonmodule.db.answer.AnswerDbModel;
import fentalia.commonmodule.db.resource.ResourceModel;
import fentalia.commonmodule.db.student.StudentDbModel;
import fentalia.commonmodule.oksocket_helper.OkSocketHelper;
import fentalia.commonmodule.response.FromClassRoomModel;
import fentalia.commonmodule.response.FromStudentListModel;
import fentalia.commonmodule.response.NewPadToServerModel;
import fentalia.commonmodule.response.PadBasicModel;
import fentalia.commonmodule.response.QuestionTypeModel;
import fentalia.commonmodule.response.SocketPackageModel;
import fentalia.commonmodule.response.TouPiaoModel;
import fentalia.commonmodule.widget.IconTextView;

/**
 * 投票设置页面
 */
public class TouPiaoActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * View references are filled once in initViews, and every clickable one routes to this
     * activity's onClick or onCheckedChanged.
     */
    private IconTextView backIcon;
    private TextView titleView;
    private LinearLayout takePhotoLayout;
    private ImageView photoSelectIv, selectedPicIv;
    private TextView iconDelete;
    private Switch photoSwitch, rembNameSwitch;
    private TextView singleSelect, doubleSelect, noLimitSelect;
    private RelativeLayout picLayout;
    private RecyclerView optionRv;
    private ImageView btnAdd, btnDel;
    private TextView startVoteTv;
    private LinearLayout contentLayout;
    /**
     * Created on the first updateOptions call. Later calls only notify it, because it reads the
     * shared options list directly.
     */
    private BaseAdapter optionAdapter;
    /**
     * Both lists are rebuilt by every saveAnswers call: local students plus, when a cloud room is
     * joined, each online room's students, with one blank answer row apiece.
     */
    private List<StudentDbModel> students;
    private List<AnswerDbModel> answerList;
    /**
     * Local path of the chosen picture. Empty means no picture, which is what onClick checks to
     * decide whether to upload before sending.
     */
    private String picPath = "";
    /**
     * Number of options, starting at 4. The add and delete buttons keep it between 2 and 9 on
     * device type 1 or 4, and between 2 and 8 otherwise.
     */
    private int optionCount = 4;
    /**
     * Selection mode as a string code: "0" from the single button, "1" from the no-limit button,
     * "2" from the double button. It is parsed to int when the question type is built.
     */
    private String optionType = "0";
    /**
     * "1" or "0", mirrored from the remember-name switch. It stays "1" until the switch is
     * toggled.
     */
    private String rememberName = "1";
    /**
     * Labels shown by the option list. updateOptions refills this same list in place, so the
     * adapter, which reads it in getItemCount and convert, sees the change.
     */
    private List<String> options = new ArrayList<>();
    /**
     * Created once in initData and overwritten field by field on each send, so its values reflect
     * the settings at the moment of sending.
     */
    private TouPiaoModel voteModel;
    /**
     * Last path segment of picPath, set in pickPhoto and passed as mFileName to the next screen.
     */
    private String picName = "";
    /**
     * Set from the upload response in handleUploadResult. submitVote adds it to the server model
     * only when it is non-empty.
     */
    private String uploadedFileUrl = "";//上传至云端文件的url值
    /**
     * Empty until saveAnalysis stamps it with a time-of-day title. Both send paths read it only
     * after saveVoteFile has run.
     */
    private String voteTitle = "";
    /**
     * Holds the single question bean for the server model and is replaced on every submitVote.
     */
    private List<NewPadToServerModel.QuestionsBean> questions;

    /**
     * Supplies the layout resource for the base activity.
     */
    @Override
    public int getLayoutId() {
        return R.layout.tools_activity_tou_piao;
    }

    /**
     * Registers this activity as a socket receiver, which onDestroy undoes. It then adapts the
     * mode buttons to the device type and shows the default four options. It uses views bound in
     * initViews, so initViews must have run first.
     */
    @Override
    public void initData() {
        OkSocketHelper.getInstance().addReceiver(this);
        titleView.setText("投票调查");
        // Device type 1 shows all three modes. Any other type hides the double button and relabels
        // the third one, so only modes "0" and "1" can be chosen there.
        if (ClassHelperUtils.getInstance().getDeviceType() == 1) {
            doubleSelect.setVisibility(View.VISIBLE);
            noLimitSelect.setText("不限制");
        } else {
            doubleSelect.setVisibility(View.GONE);
            noLimitSelect.setText("多选");
        }
        voteModel = new TouPiaoModel();
        updateOptions(optionCount);
    }

    /**
     * Binds every view by id and makes this activity the listener for all buttons and both
     * switches.
     */
    @Override
    public void initViews() {
        backIcon = (IconTextView) findView(R.id.normal_topbar_back);
        titleView = (TextView) findView(R.id.normal_topbar_title);
        takePhotoLayout = (LinearLayout) findView(R.id.take_photo_layout);
        photoSelectIv = (ImageView) findView(R.id.iv_photo_select);
        photoSwitch = (Switch) findView(R.id.photo_switch);
        rembNameSwitch = (Switch) findView(R.id.rembName_switch);
        singleSelect = (TextView) findView(R.id.single_select);
        doubleSelect = (TextView) findView(R.id.double_select);
        noLimitSelect = (TextView) findView(R.id.no_limit_select);
        selectedPicIv = (ImageView) findView(R.id.selected_pic_iv);
        picLayout = (RelativeLayout) findView(R.id.pic_layout);
        iconDelete = (TextView) findView(R.id.icon_delete);
        btnAdd = (ImageView) findView(R.id.btn_add);
        btnDel = (ImageView) findView(R.id.btn_del);
        optionRv = (RecyclerView) findView(R.id.option_rv);
        startVoteTv = (TextView) findView(R.id.start_toupiao_tv);
        contentLayout = (LinearLayout) findView(R.id.toupiao_content_layout);

        iconDelete.setOnClickListener(this);
        selectedPicIv.setOnClickListener(this);
        backIcon.setOnClickListener(this);
        photoSelectIv.setOnClickListener(this);
        photoSwitch.setOnCheckedChangeListener(this);
        rembNameSwitch.setOnCheckedChangeListener(this);
        btnAdd.setOnClickListener(this);
        btnDel.setOnClickListener(this);
        singleSelect.setOnClickListener(this);
        doubleSelect.setOnClickListener(this);
        noLimitSelect.setOnClickListener(this);
        startVoteTv.setOnClickListener(this);

    }

    /**
     * Dispatches on the id of the clicked view. The mode, add and delete branches only change
     * fields and the UI; sending happens only from the start button.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.normal_topbar_back) {
            onBackPressed();
        } else if (id == R.id.iv_photo_select) {
            pickPhoto();
        } else if (id == R.id.start_toupiao_tv) {
            // With a picture, the upload runs first and the send path is chosen later in
            // handleUploadResult. Without one, device type 1 or 4 sends straight to the class with
            // empty name and URL, and other types use submitVote.
            if (TextUtils.isEmpty(picPath)) {
                if (ClassHelperUtils.getInstance().getDeviceType() == 1
                        || ClassHelperUtils.getInstance().getDeviceType() == 4) {
                    sendVoteToClass("", "");
                } else {
                    submitVote();
                }
            } else {
                uploadPicAndSubmit();
            }
        } else if (id == R.id.icon_delete) {
            clearPic();
        } else if (id == R.id.btn_add) {
            // Both buttons are made visible first, so a button hidden at the previous limit
            // reappears; the new count may then hide one again.
            btnAdd.setVisibility(View.VISIBLE);
            btnDel.setVisibility(View.VISIBLE);
            // Example on device type 1: from 8 the count becomes 9 and the add button hides. On
            // other types the add button hides at 8, so a click at 8 is only possible on type 1 or
            // 4.
            if (optionCount <= 8) {
                optionCount++;
                if (ClassHelperUtils.getInstance().getDeviceType() == 1
                        || ClassHelperUtils.getInstance().getDeviceType() == 4) {
                    if (optionCount == 9) {
                        btnAdd.setVisibility(View.GONE);
                    }
                } else {
                    if (optionCount == 8) {
                        btnAdd.setVisibility(View.GONE);
                    }
                }
                updateOptions(optionCount);
            }
        } else if (id == R.id.btn_del) {
            btnAdd.setVisibility(View.VISIBLE);
            btnDel.setVisibility(View.VISIBLE);
            // Deleting stops at 2: from 3 the count drops to 2 and the delete button hides.
            if (optionCount > 2) {
                optionCount--;
                if (optionCount == 2) {
                    btnDel.setVisibility(View.GONE);
                }
                updateOptions(optionCount);
            }
        } else if (id == R.id.single_select) {
            // Each mode button stores its code, resets all three styles, then highlights itself in
            // blue. Resetting first keeps exactly one button highlighted.
            optionType = "0";
            resetSelectStyles();
            singleSelect.setTextColor(getResources().getColor(R.color._62B4FB));
            singleSelect.setBackground(new DrawableCreator.Builder()
                    .setSolidColor(getResources().getColor(R.color._ffffff))
                    .setCornersRadius(4.0F)
                    .setStrokeColor(getResources().getColor(R.color._62B4FB))
                    .setStrokeWidth((float) DisplayUtil.dpToPx(this, 2.0F))
                    .build());
        } else if (id == R.id.double_select) {
            // Mode "2" can be chosen only while the double button is visible, which initData
            // allows on device type 1.
            optionType = "2";
            resetSelectStyles();
            doubleSelect.setTextColor(getResources().getColor(R.color._62B4FB));
            doubleSelect.setBackground(new DrawableCreator.Builder()
                    .setSolidColor(getResources().getColor(R.color._ffffff))
                    .setCornersRadius(4.0F)
                    .setStrokeColor(getResources().getColor(R.color._62B4FB))
                    .setStrokeWidth((float) DisplayUtil.dpToPx(this, 2.0F))
                    .build());
        } else if (id == R.id.no_limit_select) {
            // Mode "1". submitVote maps both "1" and "2" to question type 1.
            optionType = "1";
            resetSelectStyles();
            noLimitSelect.setTextColor(getResources().getColor(R.color._62B4FB));
            noLimitSelect.setBackground(new DrawableCreator.Builder()
                    .setSolidColor(getResources().getColor(R.color._ffffff))
                    .setCornersRadius(4.0F)
                    .setStrokeColor(getResources().getColor(R.color._62B4FB))
                    .setStrokeWidth((float) DisplayUtil.dpToPx(this, 2.0F))
                    .build());
        } else if (id == R.id.selected_pic_iv) {

            ARouter.getInstance()
                    .build("/tools/TuyaActivity")
                    .withInt("from", 0)
                    .withBoolean("can_draw", true)
                    .withString("files", "file://" + picPath)
                    .withBoolean("post_file_name", false)
                    .withBoolean("post_file", true)
                    .navigation();

        }
    }

    /**
     * Drops the picture so the next start goes down the no-upload path, and shows the picker icon
     * again.
     */
    private void clearPic() {
        picPath = "";
        picLayout.setVisibility(View.GONE);
        photoSelectIv.setVisibility(View.VISIBLE);
    }

    /**
     * Paints all three mode buttons in the neutral style: dark grey text, white fill and a light
     * border. Corner radius and stroke width match the highlighted style, so selecting a mode
     * changes only the colours.
     */
    private void resetSelectStyles() {
        singleSelect.setTextColor(getResources().getColor(R.color._333333));
        singleSelect.setBackground(new DrawableCreator.Builder()
                .setSolidColor(getResources().getColor(R.color._ffffff))
                .setCornersRadius(4.0F)
                .setStrokeColor(getResources().getColor(R.color._e5e5e5))
                .setStrokeWidth((float) DisplayUtil.dpToPx(this, 2.0F))
                .build());
        doubleSelect.setTextColor(getResources().getColor(R.color._333333));
        doubleSelect.setBackground(new DrawableCreator.Builder()
                .setSolidColor(getResources().getColor(R.color._ffffff))
                .setCornersRadius(4.0F)
                .setStrokeColor(getResources().getColor(R.color._e5e5e5))
                .setStrokeWidth((float) DisplayUtil.dpToPx(this, 2.0F))
                .build());
        noLimitSelect.setTextColor(getResources().getColor(R.color._333333));
        noLimitSelect.setBackground(new DrawableCreator.Builder()
                .setSolidColor(getResources().getColor(R.color._ffffff))
                .setCornersRadius(4.0F)
                .setStrokeColor(getResources().getColor(R.color._e5e5e5))
                .setStrokeWidth((float) DisplayUtil.dpToPx(this, 2.0F))
                .build());
    }

    /**
     * Refills options with the first num entries of CommonString.optionLabels, so that array must
     * hold at least num labels (up to 9 here). It then refreshes the adapter, or creates it on the
     * first call.
     */
    private void updateOptions(int num) {
        options.clear();
        for (int i = 0; i < num; i++) {
            options.add(CommonString.optionLabels[i]);
        }
        updateOptionAdapter();
    }

    /**
     * The first call builds a horizontal list of non-clickable items, each showing the label at
     * its position in options. Later calls just notify the existing adapter.
     */
    private void updateOptionAdapter() {
        if (optionAdapter == null) {
            optionAdapter = new BaseAdapter() {
                @Override
                public void convert(BaseViewHolder holder, int position) {
                    TextView textView = (TextView) holder.getView(R.id.item_option);
                    textView.setText(options.get(position));
                }

                @Override
                public int getItemType(int position) {
                    return R.layout.tools_item_toupiao_option;
                }

                @Override
                public boolean isItemClickEnabled() {
                    return false;
                }

                @Override
                public int getItemCount() {
                    return options.size();
                }
            };
            LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
            optionRv.setLayoutManager(manager);
            optionRv.setAdapter(optionAdapter);
        } else {
            optionAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Starts the picker for a single photo with sharing and video turned off. The listener keeps
     * only the first returned path.
     */
    private void pickPhoto() {
        PhotoPicker.with(this)
                .type("photo")
                .b(1)
                .maxCount(1)
                .d(true)
                .shareEnabled(false)
                .videoEnabled(false)
                .c(false)
                .start(new OnResultListener() {
                    @Override
                    public void onPhotos(ArrayList<String> selectPaths) {
                        // A null or empty result changes nothing, so any earlier picture is kept.
                        if (selectPaths != null && selectPaths.size() > 0) {
                            picPath = selectPaths.get(0);
                            // A non-empty path swaps the picker icon for the preview; an empty one
                            // hides the preview. For example, "/sdcard/DCIM/a.jpg" gives picName
                            // "a.jpg", and a path with no slash is used whole because lastIndexOf
                            // returns -1.
                            if (!TextUtils.isEmpty(picPath)) {
                                selectedPicIv.setVisibility(View.VISIBLE);
                                selectedPicIv.setImageURI(Uri.parse(picPath));
                                picLayout.setVisibility(View.VISIBLE);
                                photoSelectIv.setVisibility(View.GONE);
                                picName = picPath.substring(picPath.lastIndexOf("/") + 1);
                            } else {
                                selectedPicIv.setVisibility(View.GONE);
                                picLayout.setVisibility(View.GONE);
                                photoSelectIv.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });
    }

    /**
     * Shows loading and uploads picPath with name and type parameters. On success,
     * handleUploadResult continues with the response string. On failure, loading is hidden and a
     * toast shown, and nothing is sent.
     */
    private void uploadPicAndSubmit() {
        showLoading();
        final String fileName = picPath.substring(picPath.lastIndexOf("/") + 1);
        Map<String, String> params = new HashMap<>();
        params.put("name", fileName);
        params.put("type", "1");
        UploadFileTask.uploadFile(new File(picPath), params)
                .subscribe(new SingleObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(Object o) {
                        handleUploadResult(fileName, (String) o);
                    }

                    @Override
                    public void onError(Throwable e) {
                        hideLoading();
                        showToast("上传失败");
                        ThrowableExtension.printStackTrace(e);
                    }
                });
    }

    /**
     * Stores the response as uploadedFileUrl and picks the send path. Device type 1 sends to the
     * class with the file name and URL. Type 4 does the same after announcing the file name over
     * the socket. Other types announce the name and go through submitVote, which picks up
     * uploadedFileUrl.
     */
    private void handleUploadResult(String fileName, String response) {
        hideLoading();
        uploadedFileUrl = response;
        if (ClassHelperUtils.getInstance().getDeviceType() == 1
                || ClassHelperUtils.getInstance().getDeviceType() == 4) {
            if (ClassHelperUtils.getInstance().getDeviceType() == 4) {
                SocketJsonUtils.sendNameCmdTypes(fileName, "0", "0");
            }
            sendVoteToClass(fileName, response);
        } else {
            SocketJsonUtils.sendNameCmdTypes(fileName, "0", "0");
            submitVote();
        }
    }

    /**
     * Requires both a connection and an initialized ClassHelperUtils; otherwise it shows a toast
     * and sends nothing. Model building, database writes and the file write run on an io thread.
     * The result is delivered on the main thread to handleSaveResult.
     */
    private void submitVote() {
        // Key shared by the vote model, the question type, every answer row and the analysis row.
        // For example, millis 1700000000000 gives "TP1700000000000". It is final so the inner
        // classes can read it.
        final String prikey = "TP" + System.currentTimeMillis();
        if (isConnected()) {
            if (ClassHelperUtils.getInstance().isInitialized()) {
                showLoading();
                Single.create(new SingleOnSubscribe<NewPadToServerModel>() {
                    @Override
                    public void subscribe(SingleEmitter<NewPadToServerModel> e) throws Exception {
                        try {

                            // voteModel is refreshed from the current fields. Its url stays empty
                            // here; the uploaded URL travels as the server model's file name
                            // instead.
                            voteModel.setPriKey(prikey);
                            voteModel.setUrl("");
                            voteModel.setLocalPath(picPath);
                            voteModel.setOptionNum(optionCount + "");
                            voteModel.setOptionType(optionType);
                            voteModel.setRemberName(rememberName);

                            final QuestionTypeModel typeModel = new QuestionTypeModel();
                            // typeModel carries the local picture path in its analysis field and
                            // the remember-name flag in its rate field. parseInt gets only the
                            // digit strings this class writes.
                            typeModel.setAnalysis(voteModel.getLocalPath());
                            typeModel.setOptionNum(Integer.parseInt(voteModel.getOptionNum()));
                            typeModel.setType(Integer.parseInt(voteModel.getOptionType()));
                            typeModel.setRate(voteModel.getRemberName());
                            typeModel.setUuid(prikey);
                            List<QuestionTypeModel> questionTypes = new ArrayList();
                            questionTypes.add(typeModel);

                            // Answer rows and the vote file are written before the server model is
                            // built. saveVoteFile also sets voteTitle through saveAnalysis, and
                            // the title set further down depends on that.
                            saveAnswers(prikey);
                            String json = CommUtils.getGson().toJson(questionTypes);
                            saveVoteFile(json, voteModel.getPriKey());
                            NewPadToServerModel toServerModel1 = new NewPadToServerModel();
                            toServerModel1.setCmd(0);
                            toServerModel1.setcType(1);
                            toServerModel1.setName("投票调查");
                            toServerModel1.setCourse(SelectModuleActivity.getCurrentResource().getCourse_id());
                            // A fresh list is created on each submit, so it holds exactly one
                            // bean.
                            questions = new ArrayList<>();
                            if (questions == null) {
                                questions = new ArrayList<>();
                            } else {
                                if (questions.isEmpty()) {
                                } else {
                                    questions.clear();
                                }
                            }
                            NewPadToServerModel.QuestionsBean bean = new NewPadToServerModel.QuestionsBean();
                            bean.setBnum(1);
                            bean.setSnum(1);
                            bean.setUuid(voteModel.getPriKey());
                            bean.setAnswer("");
                            // Single mode "0" maps to bean type 0; modes "1" and "2" both map to
                            // 1.
                            if (optionType.equals("0")) {
                                bean.setType(0);
                            } else {
                                bean.setType(1);
                            }
                            questions.add(bean);
                            toServerModel1.setQuestions(questions);
                            List<QuestionTypeModel> typeModelList2 = new ArrayList<>();
                            typeModelList2.add(typeModel);
                            toServerModel1.setQuesionTypeModels(typeModelList2);
                            toServerModel1.setTitle(voteTitle);//标题
                            toServerModel1.setModule_id(CommUtils.getModuleId(12));
                            // The upload URL is attached only after a picture upload has set it.
                            if (!TextUtils.isEmpty(uploadedFileUrl))
                                toServerModel1.setFileName(uploadedFileUrl);
                            // Stored under the same key that sendVoteToClass uses, so either path
                            // leaves the latest question type there.
                            IntentDataUtils.saveValue(TouPiaoActivity.this, typeModel, "multi_question_key_2");

                            // Any exception thrown above is caught and routed to onError instead
                            // of reaching the subscriber as a crash.
                            e.onSuccess(toServerModel1);
                        } catch (Exception ex) {
                            e.onError(ex);
                        }
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(new SingleObserver() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onSuccess(Object o) {
                                handleSaveResult(prikey, (NewPadToServerModel) o);
                            }

                            @Override
                            public void onError(Throwable e) {
                                // Errors from the builder end here: the stack trace is printed and
                                // loading hidden, with no toast, and the screen stays open.
                                ThrowableExtension.printStackTrace(e);
                                hideLoading();
                            }
                        });

            } else {
                showToast("基站已断开,请连接后发起投票!");
            }
        } else {
            showToast(getString(R.string.not_connect_pc_tips));
        }
    }

    /**
     * Wraps the server model in a PadBasicModel with cmd 0 and sends it over the socket. It then
     * opens the follow-up screen with the vote key and picture name and closes this one.
     */
    private void handleSaveResult(String prikey, NewPadToServerModel toServerModel1) {
        PadBasicModel<NewPadToServerModel> toPadModel = new PadBasicModel<>();
        toPadModel.setCmd(0);
        toPadModel.setData(toServerModel1);
        SocketJsonUtils.sendPadModel(toPadModel, false);//发送给Pc
        hideLoading();
        openIntent(createIntent(TouPiaoEnterActivity.class)
                .putExtra("prikey", prikey)
                .putExtra("mFileName", picName));
        finish();
    }

    /**
     * Direct send path, used on device type 1 or 4. It does the same model, answer and file
     * bookkeeping as submitVote, but on the calling thread, then sends a SocketPackageModel as
     * JSON under the primary socket code. The picName parameter hides the field: it sets fileType
     * (0 when empty, 5 otherwise) and fileName, while the extra for the next screen uses the
     * field.
     */
    private void sendVoteToClass(String picName, String url) {
        if (isConnected()) {
            try {
                final String prikey = "TP" + System.currentTimeMillis();
                voteModel.setPriKey(prikey);
                voteModel.setUrl(url);
                voteModel.setLocalPath(picPath);
                voteModel.setOptionNum(optionCount + "");
                voteModel.setOptionType(optionType);
                voteModel.setRemberName(rememberName);

                QuestionTypeModel typeModel = new QuestionTypeModel();
                typeModel.setAnalysis(voteModel.getLocalPath());
                typeModel.setUuid(prikey);
                typeModel.setOptionNum(Integer.parseInt(voteModel.getOptionNum()));
                typeModel.setType(Integer.parseInt(voteModel.getOptionType()));
                typeModel.setRate(voteModel.getRemberName());
                // Unlike submitVote, this path sets sNumber to "1" on the question type.
                typeModel.setsNumber("1");
                List<QuestionTypeModel> questionTypes = new ArrayList();
                questionTypes.add(typeModel);

                saveAnswers(prikey);

                // The same JSON is written to the vote file and sent as the package's question
                // JSON.
                String json = CommUtils.getGson().toJson(questionTypes);
                saveVoteFile(json, voteModel.getPriKey());

                SocketPackageModel socketPackageModel = new SocketPackageModel();
                socketPackageModel.setClassType(6);
                socketPackageModel.setQJson(json);
                // The class title uses the full yyyyMMdd HH:mm pattern, whereas voteTitle from
                // saveAnalysis carries only HH:mm.
                socketPackageModel.setClassTitle("投票调查 " + CommUtils.formatTime(System.currentTimeMillis(), new SimpleDateFormat("yyyyMMdd HH:mm")));
                socketPackageModel.setFileType(TextUtils.isEmpty(picName) ? 0 : 5);
                socketPackageModel.setFileName(picName);
                socketPackageModel.setClassUuid(prikey);
                socketPackageModel.setCourseId(SelectModuleActivity.getCurrentResource().getCourse_id());
                socketPackageModel.setCourseName(SelectModuleActivity.getCurrentResource().getCourse_name());
                // voteTitle was filled by saveVoteFile above; reading it before that call would
                // send an empty title.
                socketPackageModel.setAnalysis_Title(voteTitle);
                socketPackageModel.setCeYan(false);

                socketPackageModel.setModule_id(CommUtils.getModuleId(12));
                IntentDataUtils.saveValue(TouPiaoActivity.this, typeModel, "multi_question_key_2");//把新的对象刷新到全局变量中
                OkSocketHelper.getInstance().sendMessage(SocketCommd.getPrimaryCode(), CommUtils.getGson().toJson(socketPackageModel));//给班级云 发类型：微投票 对象：socketPackageModel
                openIntent(createIntent(TouPiaoEnterActivity.class)
                        .putExtra("prikey", prikey)
                        .putExtra("mFileName", this.picName));
                finish();
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        } else {
            showToast(getString(R.string.not_connect_pc_tips));
        }
    }

    /**
     * Creates one answer row per student, all keyed by uuid and the vote's prikey, with right set
     * to 2, module "12" and an empty answer. Local students get the current period as class id.
     * When a cloud room is joined, each online room's students get that room's key instead.
     * voteModel's prikey must already be set, and all rows go to one saveOrUpdate call.
     */
    private void saveAnswers(String uuid) {
        students = StudentOnLineUtils.getInstance().getCurrentStudents();
        answerList = new ArrayList<>();
        for (int i = 0; i < students.size(); i++) {
            final AnswerDbModel answerModel = new AnswerDbModel();
            answerModel.setStudent_id(students.get(i).getKid());
            answerModel.setRight(2);
            answerModel.setModule_id("12");
            answerModel.setUuid(uuid);
            answerModel.setPrikey(voteModel.getPriKey());
            answerModel.setStu_answer("");
            answerModel.setClass_id(SelectModuleActivity.getCurrentPeriod() + "");
            answerModel.setCourse_id(SelectModuleActivity.getCurrentResource().getCourse_id() + "");
            answerList.add(answerModel);
        }

        if (ClassHelperUtils.getInstance().isCloudRoomJoined()) {
            Map<String, FromClassRoomModel> onlineRooms = ClassHelperUtils.getInstance().getOnlineRooms();
            Set<String> keySet = onlineRooms.keySet();
            for (String key : keySet) {
                FromClassRoomModel roomModel = onlineRooms.get(key);
                for (FromStudentListModel.ListBean studentModel : roomModel.getStudentList()) {
                    final AnswerDbModel answerModel = new AnswerDbModel();
                    answerModel.setStudent_id(studentModel.getKid());
                    answerModel.setRight(2);
                    answerModel.setModule_id("12");
                    answerModel.setUuid(uuid);
                    answerModel.setPrikey(voteModel.getPriKey());
                    answerModel.setStu_answer("");
                    answerModel.setClass_id(key);
                    answerModel.setCourse_id(SelectModuleActivity.getCurrentResource().getCourse_id() + "");
                    answerList.add(answerModel);
                }
            }
        }

        DbUtil.getAnswerDbService().saveOrUpdate(answerList);
    }

    /**
     * Writes the analysis row linking the vote key to its resource. It also sets voteTitle to the
     * vote label plus HH:mm, for example "投票调查 14:30", which the send paths read afterwards.
     */
    private void saveAnalysis(String uuid, String resource_uuid) {
        AnalysisDbModel analysisDbModel = new AnalysisDbModel();
        analysisDbModel.setPrikey(uuid);
        voteTitle = "投票调查 " + CommUtils.formatTime(System.currentTimeMillis(), new SimpleDateFormat("HH:mm"));
        analysisDbModel.setName(voteTitle);
        analysisDbModel.setClass_id(SelectModuleActivity.getCurrentPeriod() + "");
        analysisDbModel.setResource_uuid(resource_uuid);//所属资源uuid
        analysisDbModel.setCreate_time(String.valueOf(System.currentTimeMillis()));
        analysisDbModel.setReserve_1("");
        analysisDbModel.setModule_id("12");
        analysisDbModel.setCourse_id(SelectModuleActivity.getCurrentResource().getCourse_id() + "");
        // An existing row with the same prikey is deleted before saving, so the new row replaces
        // it instead of adding a second one.
        List<AnalysisDbModel> list = DbUtil.getAnalysisDbService().queryBuilder().where(AnalysisDbModelDao.Properties.Prikey.eq(uuid)).build().list();
        if (list.size() <= 0) {
            // prikey不存在
            DbUtil.getAnalysisDbService().saveOrUpdate(analysisDbModel);
        } else {
            //prikey存在，先删再存
            final AnalysisDbModel delDiscuss = DbUtil.getAnalysisDbService().queryBuilder().where(AnalysisDbModelDao.Properties.Prikey.eq(uuid)).unique();
            DbUtil.getAnalysisDbService().delete(delDiscuss);
            DbUtil.getAnalysisDbService().saveOrUpdate(analysisDbModel);
        }
    }

    /**
     * Writes the question JSON to a new millis-named .json file in the package directory and
     * registers it as a ResourceModel with a "DP" key and its local path. It then saves the
     * analysis row. Errors are printed and swallowed, so callers carry on, and voteTitle may keep
     * its earlier value.
     */
    private void saveVoteFile(String json, String uuid) {
        try {
            String dirPath = FileHelper.getInstance().getXitikuDir(FileHelper.DirType.PACKAGE)
                    .toString() + "/";
            String fileName = System.currentTimeMillis() + ".json";
            File dir = new File(dirPath);
            // mkdir creates only the last level of the path.
            if (!dir.exists())
                dir.mkdir();
            File file = new File(dirPath, fileName);
            if (!file.exists())
                file.createNewFile();
            FileOutputStream fis = new FileOutputStream(file);
            // getBytes uses the platform default charset.
            fis.write(json.getBytes());
            fis.flush();
            fis.close();

            String path = dirPath + fileName;
            // The resource key takes its own timestamp, so it can differ slightly from the vote's
            // key, for example TP1700000000000 and DP1700000000003.
            String resource_uuid = "DP" + System.currentTimeMillis();
            ResourceModel resourceModel = new ResourceModel();
            resourceModel.setPriKey(resource_uuid);
            resourceModel.setTitle("投票");
            resourceModel.setModule_id("12");
            resourceModel.setCourse_id(SelectModuleActivity.getCurrentResource().getCourse_id() + "");
            resourceModel.setLocal_path(path);
            resourceModel.setUuid(resource_uuid);
            DbUtil.getResourceService().saveOrUpdate(resourceModel);
            saveAnalysis(uuid, resource_uuid);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

    }

    /**
     * Turning the photo switch off also clears any chosen picture, so a hidden picture is never
     * uploaded.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int id = buttonView.getId();
        if (id == R.id.photo_switch) {
            if (isChecked) {
                takePhotoLayout.setVisibility(View.VISIBLE);
            } else {
                if (!TextUtils.isEmpty(picPath)) {
                    clearPic();
                }
                takePhotoLayout.setVisibility(View.GONE);
            }
        } else if (id == R.id.rembName_switch) {
            // Writes "1" or "0" into rememberName, which is read when the vote is sent.
            if (isChecked) {
                rememberName = "1";
            } else {
                rememberName = "0";
            }
        }
    }

    /**
     * Unregisters the socket receiver added in initData before the base class tears down.
     */
    @Override
    protected void onDestroy() {
        OkSocketHelper.getInstance().removeReceiver(this);
        super.onDestroy();
    }
}
