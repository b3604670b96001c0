/*
 * Lists locally stored teaching resources and either hands a picked item back to the caller or has
 * a PC convert it into page images. Rows are loaded on an IO thread from the resource table and
 * mapped to SelectFileModel entries, then bound by an adapter. Tapping a type-2 row posts it on
 * the EventBus and closes the screen. Tapping a type-1 row sends its file name over the socket.
 * Replies arrive in onReceiveMessage, which uploads the file if the PC lacks it, collects page
 * image URLs, downloads them one by one and posts the local paths before finishing.
 */
package cn.fentalia.teachanalysismodule.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fentalia.teachanalysismodule.R;
import cn.fentalia.teachanalysismodule.model.SelectFileModel;

import com.alibaba.android.arouter.facade.annotation.Route;

import de.greenrobot.dao.query.WhereCondition;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import fentalia.commonmodule.BaseActivity;
import fentalia.commonmodule.Utils.CommUtils;
import fentalia.commonmodule.Utils.DownLoadHelper;
import fentalia.commonmodule.Utils.DownLoadInterface;
import fentalia.commonmodule.Utils.FileHelper;
import fentalia.commonmodule.Utils.Logger;
import fentalia.commonmodule.Utils.SocketJsonUtils;
import fentalia.commonmodule.Utils.uploadfile.UploadFileTask;
import fentalia.commonmodule.adapter.BaseAdapter;
import fentalia.commonmodule.adapter.BaseViewHolder;
import fentalia.commonmodule.db.DbUtil;
import fentalia.commonmodule.db.resource.ResourceModel;
import fentalia.commonmodule.db.resource.ResourceModelDao;
import fentalia.commonmodule.event_bus.EventBusBundle;
import fentalia.commonmodule.event_bus.EventBusCode;
import fentalia.commonmodule.oksocket_helper.OkSocketHelper;
import fentalia.commonmodule.widget.IconTextView;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

@Route(path = "/teach/TeachingResourceShowActivity")
public class TeachingResourceShowActivity extends BaseActivity {
    private TextView titleView;
    private IconTextView backButton;
    private IconTextView rightButton;
    private RecyclerView recyclerView;
    private BaseAdapter adapter;
    /**
     * filePath, fileName and fileType describe the row tapped most recently; they are set in
     * onItemClick and later read by the socket handler and by the upload callback.
     */
    private String filePath;
    private String fileName;
    private int fileType;
    /**
     * Created lazily on the first download run and then reused, with its URL, name and path reset
     * for each page.
     */
    private DownLoadHelper downLoadHelper;
    /**
     * Formats to minute precision; used only by getTime.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    /**
     * Local paths of downloaded pages in the order they finished; cleared at the start of each
     * conversion and sent in the result bundle.
     */
    private ArrayList<String> downloadPicFullPathList = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.teach_resource_show_activity;
    }

    @Override
    public void initViews() {
        titleView = findView(R.id.normal_topbar_title);
        backButton = findView(R.id.normal_topbar_back);
        rightButton = findView(R.id.normal_topbar_right2);
        recyclerView = findView(R.id.teach_resource_show_rv);
    }

    @Override
    public void initData() {
        // Registers this activity for socket messages so that onReceiveMessage is called;
        // onDestroy removes it again.
        OkSocketHelper.getInstance().addReceiver(this);
        titleView.setText("资源列表");
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The second top-bar button has an empty click handler, so tapping it does nothing.
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // Loads asynchronously; the adapter is only built once the query returns.
        loadResourcesFromDb();
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy so no socket message reaches a destroyed activity.
        OkSocketHelper.getInstance().removeReceiver(this);
        super.onDestroy();
    }

    /**
     * Treats the value as epoch milliseconds in a decimal string: "0" formats as the epoch in the
     * device time zone, and an empty or null value falls back to the current time; any non-numeric
     * text throws NumberFormatException.
     */
    private String getTime(String time) {
        if (TextUtils.isEmpty(time)) {
            return simpleDateFormat.format(new Date());
        } else {
            return simpleDateFormat.format(new Date(Long.parseLong(time)));
        }
    }

    /**
     * The first call builds the adapter and attaches it with a vertical layout manager; any later
     * call only refreshes it. fileModels must already be set, since getItemCount reads its size.
     */
    private void initAdapter() {
        if (adapter == null) {
            adapter = new BaseAdapter() {
                @Override
                public void convert(BaseViewHolder holder, int position) {
                    // The stored file size must be a decimal byte count, because it goes through
                    // Long.parseLong before formatting.
                    holder.setText2(R.id.item_file_title_tv, fileModels.get(position).getTitle())
                            .setText2(R.id.item_file_date_tv, getTime(fileModels.get(position).getDownloadTime()))
                            .setText2(R.id.item_file_size_tv, CommUtils.formatFileSize(Long.parseLong(fileModels.get(position).getFileSize())));

                    ImageView fileType = holder.getView(R.id.item_file_type_iv);
                    fileType.setImageResource(CommUtils.getFileIcon(fileModels.get(position).getType()));
                }

                @Override
                public int getItemType(int position) {
                    return R.layout.item_teach_select_file;
                }

                @Override
                public boolean isItemClickEnabled() {
                    return true;
                }

                @Override
                public int getItemCount() {
                    return fileModels.size();
                }

                @Override
                public void onItemClick(View v, int position) {
                    // Type 2 is returned to the caller as is, and type 1 starts a PC conversion.
                    // The query only loads types 1 and 2, so no other branch is needed.
                    SelectFileModel model = fileModels.get(position);
                    if (model.getType() == 2) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("model", fileModels.get(position));
                        EventBus.getDefault().post(new EventBusBundle(EventBusCode.getInstance().selectResourceCode, bundle));
                        finish();
                    } else if (model.getType() == 1) {
                        try {
                            filePath = model.getFilePath();
                            // For "/sdcard/docs/plan.docx" this yields "plan.docx"; that bare name
                            // is what the "09" reply is matched against.
                            fileName = filePath.substring(filePath.lastIndexOf("/") + 1, filePath.length());
                            fileType = model.getType();
                            requestConversion();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            };

            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(TeachingResourceShowActivity.this, LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Resets the results of any earlier conversion before asking the PC about the new file.
     * pictureUrls is cleared under the same lock the "23" handler holds while appending.
     */
    private void requestConversion() throws JSONException {
        synchronized (this) {
            pictureUrls.clear();
        }
        downloadPicFullPathList.clear();
        showLoading();
        SocketJsonUtils.sendFileName(fileName);
    }

    /**
     * Handles "09", whether the PC already holds the file, and "23", progress of page images. A
     * malformed message or a parse failure is caught and only printed.
     */
    @Override
    public void onReceiveMessage(String code, String msg) {
        super.onReceiveMessage(code, msg);
        try {
            JSONObject jsonObject = new JSONObject(msg);
            switch (code) {
                case "09":

                    // This local shadows the field; replies that name some other file are ignored.
                    String fileName = jsonObject.optString("FileName");

                    if (this.fileName.equals(fileName)) {

                        // The PC does not have the file yet, so upload it first
                        boolean result = jsonObject.optBoolean("Result");
                        if (!result) {
                            uploadFile(filePath, "1");
                        } else {
                            // The PC already has the file, so nothing is uploaded and the screen
                            // waits for "23" page messages.
                            showLoading();
                        }
                    }
                    break;
                case "23":
                    showLoading("正在接收图片");
                    // TotalCount is the number of pages, CurrentCount the number ready so far, and
                    // Url the base folder that holds the page images.
                    int totalCount = jsonObject.optInt("TotalCount");
                    String url = jsonObject.optString("Url");
                    int currentCount = jsonObject.optInt("CurrentCount");
                    if (totalCount > 100) {
                        showToast("页数过多暂不支持");

                    } else {
                        // Collect page image URLs until every page has been reported
                        synchronized (this) {
                            // Adds only pages not yet known. With 2 URLs stored, CurrentCount 5
                            // and Url "U", it appends U/3.jpg, U/4.jpg and U/5.jpg, so repeated
                            // progress messages add no duplicates.
                            for (int i = pictureUrls.size(); i < currentCount; i++) {
                                String picUrl = url + "/" + (i + 1) + ".jpg";
                                Logger.log("pic url = " + picUrl);
                                pictureUrls.add(picUrl);
                            }
                            // The download starts once the list holds exactly TotalCount entries;
                            // with TotalCount 5 this is the message that brings the size to 5.
                            if (pictureUrls.size() == totalCount) {
                                downloadPictures(pictureUrls);
                            }
                        }
                    }


                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Page image URLs for the current conversion, in page order, guarded by synchronized(this).
     */
    private ArrayList<String> pictureUrls = new ArrayList<>();

    private void downloadPictures(List<String> pictureUrls) {
        if (downLoadHelper == null) {
            downLoadHelper = DownLoadHelper.create(this);
        }
        // concatMap subscribes to each inner download only after the previous one has completed.
        // Pages therefore download one after another through the single shared helper, and the
        // resulting paths keep page order.
        Observable.fromIterable(pictureUrls).concatMap(new Function<String, ObservableSource<String>>() {
            @Override
            public ObservableSource<String> apply(final String s) throws Exception {
                return Observable.create(new ObservableOnSubscribe<String>() {
                    @Override
                    public void subscribe(final ObservableEmitter<String> e) throws Exception {
                        // Prefixes the page's file name with the current time in milliseconds, so
                        // "…/3.jpg" becomes something like "1700000000000_3.jpg" and repeated
                        // conversions do not overwrite each other.
                        final String fileName = System.currentTimeMillis() + "_" + s.substring(s.lastIndexOf("/") + 1);

                        final String filePath = FileHelper.getInstance().getImageDir().toString();
                        Logger.log("filename = " + fileName + " path = " + filePath);
                        if (new File(filePath + "/" + fileName).exists()) {
                            showToast("文件已存在");
                        } else {


                            // The inner observable ends only through the listener's onComplete or
                            // onError, which is what lets concatMap move on to the next page.
                            downLoadHelper
                                    .setUrl(s)
                                    .setFileName(fileName)
                                    .setSavePath(filePath)
                                    .setListener(new DownLoadInterface() {
                                        @Override
                                        public void onProgress(int progress) {
                                        }

                                        @Override
                                        public void onComplete(final String filename) {
                                            Logger.log("download filename = " + filename);
                                            // Emits the path built from the name the helper
                                            // reports, joined to the image directory.
                                            e.onNext(filePath + "/" + filename);
                                            e.onComplete();
                                        }

                                        @Override
                                        public void onError(String msg) {
                                            showToast("下载失败");
                                            // An error here ends the whole chain, so the remaining
                                            // pages are not downloaded and the outer onError runs.
                                            e.onError(new Throwable("下载失败"));
                                        }
                                    })
                                    .start();
                        }
                    }
                });

            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(String s) {
                        Logger.log("onnext s =" + s);
                        // Runs on the main thread because of observeOn, so the list is only
                        // appended there.
                        downloadPicFullPathList.add(s);
                    }

                    @Override
                    public void onError(Throwable e) {
                        hideLoading();
                        showToast("下载失败");
                    }

                    @Override
                    public void onComplete() {
                        // Runs after every page has emitted. It posts the ordered path list under
                        // wordImageListCode and closes the screen.
                        hideLoading();
                        showToast("接收图片完成");
                        Bundle bundle = new Bundle();
                        bundle.putStringArrayList("wordImgList", downloadPicFullPathList);
                        for (int i = 0; i < downloadPicFullPathList.size(); i++) {
                            Logger.log("downloadPicList " + i + " = " + downloadPicFullPathList.get(i));
                        }
                        EventBus.getDefault().post(new EventBusBundle(EventBusCode.getInstance().wordImageListCode, bundle));
                        finish();


                    }
                });
    }


    /**
     * Uploads the file with its name and a type code, then waits for the PC to convert it; the
     * page images later arrive as "23" messages.
     */
    private void uploadFile(String filePath, String fileTypeCode) {
        showLoading("正在上传文件中");
        // The name is taken before the scheme is stripped, which does not matter because only the
        // last path segment is kept.
        final String fileNameAll = filePath.substring(filePath.lastIndexOf("/") + 1);
        Map<String, String> params = new HashMap<>();
        params.put("name", fileNameAll);
        params.put("type", fileTypeCode);
        if (filePath.startsWith("file://")) {
            filePath = filePath.substring(7);
        }
        UploadFileTask.uploadFile(new File(filePath), params)
                .subscribe(new SingleObserver<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(String json) {
                        // The response body is not inspected; any success only updates the loading
                        // state.
                        handResultMsg(json);
                    }

                    @Override
                    public void onError(Throwable e) {
                        hideLoading();
                        showToast("上传文件出错，请稍后再试");
                    }

                    private void handResultMsg(String msg) {
                        hideLoading();
                        // For a type-1 file the spinner stays up with a new message until the
                        // conversion pages arrive.
                        if (fileType == 1) {
                            showLoading("正在等待PC转换");
                        }
                    }
                });
    }

    private List<SelectFileModel> fileModels;

    /**
     * Queries on an IO thread and builds the list on the main thread; a failure shows "查询数据失败" as
     * a toast.
     */
    private void loadResourcesFromDb() {
        showLoading();
        Single.create(new SingleOnSubscribe<List<ResourceModel>>() {
            @Override
            public void subscribe(SingleEmitter<List<ResourceModel>> e) {
                try {
                    // Keeps only rows whose file type is 1 or 2 and whose local path is not empty,
                    // so every listed item has a local file to work with.
                    List<ResourceModel> resourceModels = DbUtil.getResourceService()
                            .queryBuilder()
                            .where(ResourceModelDao.Properties.File_type.in(1, 2), new WhereCondition[0])
                            .where(ResourceModelDao.Properties.Local_path.notEq(""), new WhereCondition[0])
                            .build()
                            .list();
                    e.onSuccess(resourceModels);
                } catch (Exception e2) {
                    e2.printStackTrace();
                    // The outer exception is replaced by a Throwable carrying a display message,
                    // because onError shows getMessage() to the user.
                    e.onError(new Throwable("查询数据失败"));
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<List<ResourceModel>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onSuccess(List<ResourceModel> resourceModels) {
                        onResourcesLoaded(resourceModels);
                    }

                    @Override
                    public void onError(Throwable e) {
                        hideLoading();
                        showToast(e.getMessage());
                    }

                    private void onResourcesLoaded(List<ResourceModel> resourceModels) {
                        hideLoading();
                        Logger.log(resourceModels.size() + "");
                        // A new list replaces any previous one on each load, and the adapter reads
                        // it through the field.
                        fileModels = new ArrayList<SelectFileModel>();
                        for (int i = 0; i < resourceModels.size(); i++) {
                            Logger.log(
                                    resourceModels.get(i).getTitle()
                                            + " " + resourceModels.get(i).getUuid()
                                            + " " + resourceModels.get(i).getFile_type()
                                            + " " + resourceModels.get(i).getReserve_1()
                                            + " " + resourceModels.get(i).getDownload_time()
                                            + " " + resourceModels.get(i).getLocal_path());
                            SelectFileModel m = new SelectFileModel();
                            m.setTitle(resourceModels.get(i).getTitle());
                            // The stored file type is a string; parseInt turns it into the 1 or 2
                            // that onItemClick checks.
                            m.setType(Integer.parseInt(resourceModels.get(i).getFile_type()));
                            m.setUuid(resourceModels.get(i).getUuid());
                            m.setFilePath(resourceModels.get(i).getLocal_path());
                            // The PDF path is set to the same local path as the file path.
                            m.setPdfPath(resourceModels.get(i).getLocal_path());
                            m.setDownloadTime(resourceModels.get(i).getDownload_time());
                            m.setFileSize(resourceModels.get(i).getFile_size());
                            fileModels.add(m);
                        }
                        // Builds the adapter on the first load and only refreshes it on later
                        // loads.
                        initAdapter();
                    }
                });
    }
}
