/*
 * Lets the user pick up to nine student answer images from a grid, then either preview them or
 * pass them to a drawing or nine-grid screen. initData reads the "images" list from the intent and
 * fills selectedStates with one 0 per image. The grid adapter flips entries between 0 and 1 and
 * keeps selectedCount and the top-bar label in step. The projection and preview buttons collect
 * the selected paths on an io thread and handle them on the main thread. Remote images are
 * downloaded first, and once every download has completed the local paths are routed the same way
 * as local ones.
 */
package cn.fentalia.teachanalysismodule.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.fentalia.teachanalysismodule.R;
import cn.fentalia.teachanalysismodule.model.ZhuGuanPictureModel;

import com.alibaba.android.arouter.launcher.ARouter;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.norrito.photovideopicker.PhotoPreviewActivity;
import com.norrito.photovideopicker.utils.PhotoGridAutofitDecoration;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import fentalia.commonmodule.BaseActivity;
import fentalia.commonmodule.Utils.CommUtils;
import fentalia.commonmodule.Utils.DownLoadHelper;
import fentalia.commonmodule.Utils.DownLoadInterface;
import fentalia.commonmodule.Utils.FileHelper;
import fentalia.commonmodule.Utils.Logger;
import fentalia.commonmodule.adapter.BaseAdapter;
import fentalia.commonmodule.adapter.BaseViewHolder;
import fentalia.commonmodule.event_bus.EventBusBundle;
import fentalia.commonmodule.event_bus.EventBusCode;
import fentalia.commonmodule.widget.IconTextView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TeachingAnswerImageActivity extends BaseActivity implements View.OnClickListener {
    private RecyclerView recyclerView;
    private BaseAdapter adapter;
    /**
     * Models from the "images" extra; each index lines up with the same index in selectedStates.
     */
    private List<ZhuGuanPictureModel> pictures;
    private IconTextView leftIcon;
    private TextView rightIcon;
    private TextView previewView;
    /**
     * One entry per picture: 1 when selected, 0 otherwise.
     */
    private List<Integer> selectedStates;
    /**
     * Number of selected pictures, kept between 0 and 9 by the item click handler.
     */
    private int selectedCount = 0;
    public ProgressDialog progressDialog;
    /**
     * Rebuilt from the selected pictures on each projection or preview; selectedNames holds the
     * matching student names at the same indices.
     */
    private ArrayList<String> selectedPaths;
    private ArrayList<String> selectedNames;
    /**
     * Copy of the selected URLs; each entry is swapped for its local path as its download
     * completes.
     */
    private ArrayList<String> downloadedPaths;

    @Override
    public int getLayoutId() {
        return R.layout.teach_answer_image;
    }

    @Override
    public void initView() {
        recyclerView = (RecyclerView) findView(R.id.recyclerview1);
        leftIcon = (IconTextView) findView(R.id.topbar_left_icon);
        rightIcon = (TextView) findView(R.id.topbar_right_icon);
        previewView = (TextView) findView(R.id.tv_preview);
    }

    @Override
    public void initData() {
        selectedNames = new ArrayList<>();
        EventBus.getDefault().register(this);
        // Unchecked cast of the serializable extra; if the extra is missing, pictures is null and
        // the adapter reports zero items.
        pictures = (List<ZhuGuanPictureModel>) getIntent().getSerializableExtra("images");
        selectedStates = new ArrayList<>();
        if (pictures != null && !pictures.isEmpty()) {
            for (int i = 0; i < pictures.size(); i++) {
                selectedStates.add(i, 0);
            }
        }
        leftIcon.setOnClickListener(this);
        rightIcon.setOnClickListener(this);
        previewView.setOnClickListener(this);
        // The label starts at 0 of 9 selected.
        rightIcon.setText("投屏(0/9)");
        setupRecyclerView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Posts an event with code 327 to other subscribers, then unregisters to match the
        // register call in initData.
        EventBus.getDefault().post(new EventBusBundle(327));
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveEventBus(EventBusBundle bundle) {
    }

    private void setupRecyclerView() {
        if (adapter == null) {
            adapter = new BaseAdapter() {
                @Override
                public void convert(final BaseViewHolder holder, final int position) {
                    SimpleDraweeView photo = (SimpleDraweeView) holder.getView(R.id.iv_photo);
                    final ImageView checkBox = (ImageView) holder.getView(R.id.cb_photo);
                    TextView tvName = (TextView) holder.getView(R.id.tv_name);
                    RelativeLayout rootView = (RelativeLayout) holder.getView(R.id.iv_root);
                    tvName.setText(pictures.get(position).getName());
                    if (pictures.get(position).getFirstPath().startsWith("http")) {
                        CommUtils.loadImage(photo, pictures.get(position).getFirstPath());
                    } else {
                        CommUtils.loadImage(photo, "file://" + pictures.get(position).getFirstPath());
                    }
                    // The check mark is redrawn from selectedStates because recycled holders would
                    // otherwise keep an earlier state.
                    if (selectedStates.get(position) == 0) {
                        checkBox.setSelected(false);
                    } else {
                        checkBox.setSelected(true);
                    }
                    rootView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Tapping a selected item unselects it; tapping an unselected one
                            // selects it only while fewer than 9 are chosen, so with 9 chosen a
                            // tenth tap only shows a toast.
                            if (checkBox.isSelected()) {
                                // The guard keeps the count from going below zero.
                                if (selectedCount >= 1) {
                                    selectedCount--;
                                }
                                checkBox.setSelected(false);
                                if (!selectedStates.isEmpty()) {
                                    selectedStates.set(position, 0);
                                }
                                rightIcon.setText("投屏(" + selectedCount + "/9)");
                            } else if (selectedCount < 9) {
                                selectedCount++;
                                checkBox.setSelected(true);
                                selectedStates.set(position, 1);
                                rightIcon.setText("投屏(" + selectedCount + "/9)");
                            } else {
                                showToast("你最多可以选择9张图片");
                            }
                        }
                    });
                }

                @Override
                public int getItemType(int position) {
                    return R.layout.teach_item_photoselector;
                }

                @Override
                public boolean isItemClickEnabled() {
                    return true;
                }

                @Override
                public int getItemCount() {
                    return pictures == null || pictures.isEmpty() ? 0 : pictures.size();
                }
            };
            // Six-column grid.
            GridLayoutManager layout = new GridLayoutManager(this, 6);
            recyclerView.setLayoutManager(layout);
            recyclerView.addItemDecoration(new PhotoGridAutofitDecoration(6, 5));
            recyclerView.setAdapter(adapter);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.topbar_left_icon) {
            onBackPressed();
            finish();
        } else if (id == R.id.topbar_right_icon) {
            // Projection needs the socket link and at least one entry equal to 1.
            if (isSocketConnected()) {
                boolean hasSelection = false;
                // Stops at the first selected entry, since only presence matters here, not the
                // count.
                for (int state : selectedStates) {
                    if (state == 1) {
                        hasSelection = true;
                        break;
                    }
                }
                if (hasSelection) {
                    openSelectedInTuya();
                } else {
                    showToast("请选择图片");
                }
            } else {
                showToast(getString(R.string.not_connect_pc_tips));
            }
        } else if (id == R.id.tv_preview) {
            // Preview does not check the socket link.
            boolean hasSelection = false;
            for (int state : selectedStates) {
                if (state == 1) {
                    hasSelection = true;
                    break;
                }
            }
            if (hasSelection) {
                previewSelected();
            } else {
                showToast("请选择图片");
            }
        }
    }

    @Override
    public void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Gathers selected paths and names off the main thread, then on the main thread opens the
     * drawing screen for one image or the nine-grid screen for several.
     */
    private void openSelectedInTuya() {
        Single.create(new SingleOnSubscribe<ArrayList<String>>() {
            @Override
            public void subscribe(SingleEmitter<ArrayList<String>> emitter) {
                try {
                    selectedPaths = new ArrayList<>();
                    selectedNames = new ArrayList<>();
                    // i follows the picture index alongside selectedStates, so paths and names
                    // come out in grid order and stay paired.
                    int i = 0;
                    for (int state : selectedStates) {
                        if (state == 1) {
                            selectedPaths.add(pictures.get(i).getFirstPath());
                            selectedNames.add(pictures.get(i).getName());
                        }
                        i++;
                    }
                    emitter.onSuccess(selectedPaths);
                } catch (Exception e) {
                    emitter.onError(e);
                }
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new SingleObserver<ArrayList<String>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(ArrayList<String> t) {
                        handleResult(t);
                    }

                    @Override
                    public void onError(Throwable e) {
                        hideProgress();
                        ThrowableExtension.printStackTrace(e);
                    }

                    public void handleResult(ArrayList<String> resultPaths) {
                        hideProgress();
                        if (!resultPaths.isEmpty()) {
                            // Only the first path is checked: if it starts with http, the whole
                            // list goes through downloadImages; otherwise every path is used as a
                            // local file.
                            if (resultPaths.get(0).startsWith("http")) {
                                downloadImages(resultPaths);
                            } else {
                                hideProgress();
                                if (resultPaths.size() == 1) {
                                    ARouter.getInstance().build("/tools/TuyaActivity").withInt("from", 0).withBoolean("can_draw", true).withString("files", "file://" + resultPaths.get(0)).withBoolean("post_file_name", false).withBoolean("post_file", true).withString("files_student_name", selectedNames.get(0)).navigation();
                                } else {
                                    ARouter.getInstance().build("/tools/ToupingJiuGongActivity").withStringArrayList("files", resultPaths).withStringArrayList("files_student_name", selectedNames).withString("type", "1").navigation();
                                }
                            }
                        }
                    }
                });
    }

    private void downloadImages(ArrayList<String> paths) {
        synchronized (this) {
            // Starts as a copy of the URLs so each finished download can replace its own index
            // without disturbing the order.
            downloadedPaths = new ArrayList<>(paths);
            // One-element array so the anonymous listeners can increment a shared counter.
            final int[] completedCount = {0};
            for (int i = 0; i < paths.size(); i++) {
                synchronized (this) {
                    final int index = i;
                    // The saved file name is the text after the URL's last slash; for example
                    // ".../img/a1.jpg" is saved as "a1.jpg" in the image directory.
                    DownLoadHelper.create(this).setUrl(paths.get(i)).setSavePath(FileHelper.getInstance().getImageDir().toString()).setFileName(paths.get(i).substring(paths.get(i).lastIndexOf("/") + 1)).setListener(new DownLoadInterface() {
                        @Override
                        public void onProgress(int progress) {

                        }

                        @Override
                        public void onComplete(String path) {
                            hideProgress();
                            // The value given to onComplete is joined under the image directory to
                            // form the local path stored at this image's index.
                            String localPath = FileHelper.getInstance().getImageDir().toString() + "/" + path;
                            downloadedPaths.set(index, localPath);
                            completedCount[0]++;
                            // Navigation happens only when the counter reaches the number of URLs;
                            // with three images it fires on the third completion, whatever order
                            // they finish in. A download that reports onError never increments the
                            // counter.
                            if (completedCount[0] == paths.size()) {
                                if (downloadedPaths.size() == 1) {
                                    ARouter.getInstance().build("/tools/TuyaActivity").withInt("from", 0).withBoolean("can_draw", true).withString("files", "file://" + downloadedPaths.get(0)).withBoolean("post_file_name", false).withBoolean("post_file", true).withString("files_student_name", selectedNames.get(0)).navigation();
                                } else {
                                    ARouter.getInstance().build("/tools/ToupingJiuGongActivity").withStringArrayList("files", downloadedPaths).withStringArrayList("files_student_name", selectedNames).withString("type", "1").navigation();
                                }
                            }
                        }

                        @Override
                        public void onError(String e) {
                            // A failed download is only logged.
                            hideProgress();
                            Logger.log("下载图片失败:" + e);
                        }
                    }).start();
                }
            }
        }
    }

    /**
     * Works like openSelectedInTuya but collects paths only, then opens PhotoPreviewActivity with
     * them.
     */
    private void previewSelected() {
        Single.create(new SingleOnSubscribe<ArrayList<String>>() {
            @Override
            public void subscribe(SingleEmitter<ArrayList<String>> emitter) {
                try {
                    selectedPaths = new ArrayList<>();
                    int i = 0;
                    for (int state : selectedStates) {
                        if (state == 1) {
                            selectedPaths.add(pictures.get(i).getFirstPath());
                        }
                        i++;
                    }
                    emitter.onSuccess(selectedPaths);
                } catch (Exception e) {
                    emitter.onError(e);
                }
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new SingleObserver<ArrayList<String>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(ArrayList<String> t) {
                        handleResult(t);
                    }

                    @Override
                    public void onError(Throwable e) {
                        ThrowableExtension.printStackTrace(e);
                    }

                    public void handleResult(ArrayList<String> resultPaths) {
                        if (!resultPaths.isEmpty()) {
                            Intent intent = new Intent(TeachingAnswerImageActivity.this, PhotoPreviewActivity.class);
                            // Passes the whole selected list, and KEY_POSITION 0 starts the
                            // preview on the first selected image.
                            intent.putExtra("KEY_FILES", resultPaths);
                            intent.putExtra("KEY_POSITION", 0);
                            startActivity(intent);
                        }
                    }
                });
    }
}
