/*
 * Full-screen grid that shows the images listed in the files extra, optionally tagged with student
 * names, sizing each tile from the image count and the screen size. initData turns the paths,
 * student names and class keys into JSON arrays. For type "0" it sends an open message over the
 * socket at once. For type "1" it first zips the files and uploads the zip, and sends the open
 * message only after the upload completes. Back and the close view send a close message before
 * finishing. When can_draw is true (the default), tapping a tile opens TuyaPagerActivity at that
 * position.
 */
package cn.fentalia.toolsmodule.activity.paint;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.fentalia.toolsmodule.R;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.facebook.drawee.view.SimpleDraweeView;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import fentalia.commonmodule.BaseActivity;
import fentalia.commonmodule.Utils.DisplayUtil;
import fentalia.commonmodule.Utils.FileHelper;
import fentalia.commonmodule.Utils.Logger;
import fentalia.commonmodule.Utils.Utils;
import fentalia.commonmodule.Utils.ZipHelper;
import fentalia.commonmodule.Utils.uploadfile.UploadFileTask;
import fentalia.commonmodule.adapter.BaseAdapter;
import fentalia.commonmodule.adapter.BaseViewHolder;
import fentalia.commonmodule.oksocket_helper.OkSocketHelper;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * description: 投屏九宫格页面
 */
@Route(path = "/tools/ToupingJiuGongActivity")
public class ToupingJiuGongActivity extends BaseActivity {
  private RecyclerView recyclerView;
  private TextView closeView;
  private int itemWidth = 0, itemHeight = 0;
  private int margin = 0, gap = 0;
  private ArrayList<String> filePaths, studentNames, classKeys;
  private BaseAdapter adapter;
  private int screenWidth, screenHeight, columnCount;
  private boolean canDraw;
  private JSONArray fileNames;
  private JSONArray studentNameArray;
  private JSONArray classKeyArray;
  private File[] files;
  /**
   * initData overwrites this with the type extra, which must be present because equals is called
   * on it. Only "0" and "1" lead to a socket step.
   */
  private String openType = "1";

  @Override public int getLayoutId() {
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        WindowManager.LayoutParams.FLAG_FULLSCREEN);
    return R.layout.tools_activity_touping_jiugong;
  }

  @Override public void initView() {
    super.initView();
    recyclerView = (RecyclerView) findView(R.id.touping_recycle);
    closeView = (TextView) findView(R.id.touping_close);
  }

  @Override public void initData() {
    initWindow();
    fileNames = new JSONArray();
    studentNameArray = new JSONArray();
    classKeyArray = new JSONArray();
    filePaths = getIntent().getStringArrayListExtra("files");
    studentNames = getIntent().getStringArrayListExtra("files_student_name");
    classKeys = getIntent().getStringArrayListExtra("files_class_key");
    openType = getIntent().getStringExtra("type");
    canDraw = getIntent().getBooleanExtra("can_draw", true);
    // Pixel sizes of the display, used by computeLayout to size the tiles.
    screenHeight = getWindowManager().getDefaultDisplay().getHeight();
    screenWidth = getWindowManager().getDefaultDisplay().getWidth();

    closeView.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        onBackPressed();
      }
    });

    // files and fileNames follow filePaths index by index. A name is the text after the last '/',
    // so "/sdcard/a/b.jpg" gives "b.jpg". A path with no '/' is kept whole, because lastIndexOf
    // returns -1 and the substring starts at 0.
    files = new File[filePaths.size()];
    for (int i = 0; i < filePaths.size(); i++) {
      String url = filePaths.get(i);
      File file = new File(url);
      files[i] = file;
      String fileName = url.substring(url.lastIndexOf("/") + 1, url.length());
      fileNames.put(fileName);
    }

    // If no student names or class keys were passed, these arrays stay empty, but they are still
    // sent in every socket message.
    if (null != studentNames && studentNames.size() > 0) {
      for (int i = 0; i < studentNames.size(); i++) {
        studentNameArray.put(studentNames.get(i));
      }
    }

    if (null != classKeys && classKeys.size() > 0) {
      for (int i = 0; i < classKeys.size(); i++) {
        classKeyArray.put(classKeys.get(i));
      }
    }

    if (openType.equals("0")) {
      sendSocketMessage(0, fileNames, studentNameArray);
    } else if (openType.equals("1")) {
      startZipUpload();
    }

    computeLayout();
    setupRecyclerView();
  }

  /**
   * Sends cmd 1 (close) with the same names before finishing, so the receiving device is told on
   * both back and the close view.
   */
  @Override public void onBackPressed() {
    sendSocketMessage(1, fileNames, studentNameArray);
    finish();
    super.onBackPressed();
  }

  /**
   * Names the zip after the current time in milliseconds inside the RESOURCE directory, so each
   * run writes a new file. An exception here is only printed, and neither an upload nor an open
   * message follows.
   */
  private void startZipUpload() {
    try {
      // 压缩包名字
      String zipPath = FileHelper.getInstance()
          .getKetangDir(FileHelper.DirType.RESOURCE)
          .toString()
          + "/"
          + System.currentTimeMillis()
          + ".zip";
      zipAndUpload(files, zipPath);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * 压缩并上传
   */
  private void zipAndUpload(final File[] files, final String zipPath) {
    // Zips on an io thread and emits "zip", which flatMap turns into the upload. Results are
    // delivered on the main thread and dropped once the activity reaches DESTROY. RxJava ignores
    // an onComplete that follows onError, so a failed zip or upload hides the loading view and
    // toasts its message but never sends the open message.
    showLoading();
    Observable.create(new ObservableOnSubscribe<String>() {
      @Override public void subscribe(ObservableEmitter<String> e) throws Exception {
        try {
          ZipHelper.zipFiles(files, zipPath, false);
          e.onNext("zip");
          e.onComplete();
        } catch (Exception exception) {
          exception.printStackTrace();
          e.onError(new Throwable("转换压缩包失败"));
          e.onComplete();
        }
      }
    }).flatMap(new Function<String, ObservableSource<String>>() {
      @Override public ObservableSource<String> apply(String s) throws Exception {
        return uploadZip(s);
      }

      // Ignores its argument and uploads the file at zipPath, with form fields name (the part
      // after the last '/') and type "3".
      private ObservableSource<String> uploadZip(String s) {
        Map map = new HashMap();
        map.put("name", zipPath.substring(zipPath.lastIndexOf("/") + 1, zipPath.length()));
        map.put("type", "3");
        return Observable.create(new ObservableOnSubscribe<String>() {
          @Override public void subscribe(final ObservableEmitter<String> emitter) throws Exception {
            // Bridges the upload Single into this Observable: success emits "upload" and
            // completes, and any failure is replaced by a fixed error message.
            UploadFileTask.uploadFile(new File(zipPath), map)
                .subscribe(new SingleObserver() {
                  @Override public void onSubscribe(Disposable d) {
                  }

                  @Override public void onSuccess(Object o) {
                    onUploaded((String) o);
                  }

                  public void onUploaded(String result) {
                    emitter.onNext("upload");
                    emitter.onComplete();
                  }

                  @Override public void onError(Throwable e) {
                    emitter.onError(new Throwable("上传文件失败"));
                    emitter.onComplete();
                  }
                });
          }
        });
      }
    }).subscribeOn(Schedulers.io())
        // 为了指定onnext和oncomplete回调的所在线程，是必要的。
        .observeOn(AndroidSchedulers.mainThread())
        .compose(bindUntilEvent(ActivityEvent.DESTROY))
        .subscribe(new Observer() {
          @Override public void onSubscribe(Disposable d) {
          }

          // flatMap consumes "zip", so only "upload" reaches this point, and it is only logged.
          @Override public void onNext(Object o) {
            String s = (String) o;
            logResult(s);
          }

          public void logResult(String s) {
            Logger.log("onnext = " + s);
          }

          @Override public void onError(Throwable e) {
            hideLoading();
            showToast(e.getMessage());
          }

          // Reached only when both the zip and the upload succeed; this is the one point where
          // type "1" sends the open message.
          @Override public void onComplete() {
            hideLoading();
            sendSocketMessage(0, fileNames, studentNameArray);
          }
        });
  }

  /**
   * Sets the column count and tile size from the image count, using a 5dp margin. For example, a
   * 1920x1080 screen with a 10px margin gives 4 images 2 columns of 950x530 tiles, and 7 images 3
   * columns of 620x340 tiles. For any other count, such as 0 or more than 9, the fields keep their
   * previous values, initially 0.
   */
  private void computeLayout() {
    margin = DisplayUtil.dpToPx(this, 5);
    gap = margin;
    int num = filePaths.size();
    switch (num) {
      case 1:
        columnCount = 1;
        itemHeight = (int) (screenHeight * 0.8);
        itemWidth = (int) (screenWidth * 0.6);
        break;
      case 2:
      case 3:
      case 4:
        columnCount = 2;
        itemHeight = screenHeight / 2 - margin;
        itemWidth = screenWidth / 2 - margin;
        break;
      case 5:
      case 6:
        columnCount = 3;
        itemHeight = screenHeight / 2 - margin;
        itemWidth = screenWidth / 3 - gap * 2;
        break;
      case 7:
      case 8:
      case 9:
        columnCount = 3;
        itemHeight = screenHeight / 3 - margin * 2;
        itemWidth = screenWidth / 3 - gap * 2;
        break;
      default:
        break;
    }
  }

  /**
   * Reuses an existing adapter. Otherwise it builds one with a single item layout whose item count
   * always equals filePaths.size().
   */
  private void setupRecyclerView() {
    recyclerView.setLayoutManager(new GridLayoutManager(this, columnCount));
    recyclerView.setHasFixedSize(true);
    if (adapter != null) {
      adapter.notifyDataSetChanged();
    } else {
      adapter = new BaseAdapter() {

        @Override public void convert(BaseViewHolder holder, int position) {
          SimpleDraweeView photoView = (SimpleDraweeView) holder.getView(R.id.item_touping_photo);
          TextView nameView = (TextView) holder.getView(R.id.studentName);
          RelativeLayout.LayoutParams containerLayoutParams =
              (RelativeLayout.LayoutParams) photoView.getLayoutParams();
          // Forces every tile's image to the size computeLayout chose for this image count.
          containerLayoutParams.width = itemWidth;
          containerLayoutParams.height = itemHeight;
          String url;
          if (filePaths.get(position).startsWith("http://")) {
            url = filePaths.get(position);
          } else {
            url = "file://" + filePaths.get(position);
          }
          photoView.setLayoutParams(containerLayoutParams);
          Utils.loadImage(photoView, url);
          // The name badge is set only when student names were passed. The list is read at the
          // tile's position, so it needs at least as many entries as filePaths. The badge is
          // pinned to the top-right corner.
          if (studentNames != null && studentNames.size() > 0) {
            nameView.setText(studentNames.get(position));
            nameView.setBackgroundResource(R.drawable.backg_name);
            RelativeLayout.LayoutParams nameLayoutParams =
                (RelativeLayout.LayoutParams) nameView.getLayoutParams();
            nameLayoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            nameLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            nameLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            nameLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            nameView.setLayoutParams(nameLayoutParams);
          }
        }

        @Override public int getItemType(int position) {
          return R.layout.tools_item_touping_photo;
        }

        @Override public int getItemCount() {
          return filePaths.size();
        }

        @Override public boolean isItemClickEnabled() {
          return true;
        }

        // Passes the full lists, the tapped position and KEY_IS_NEED_POST false, so the pager
        // opens on the tapped image.
        @Override public void onItemClick(View view, int position) {
          if (canDraw) {
            Intent intent = new Intent(ToupingJiuGongActivity.this, TuyaPagerActivity.class);
            intent.putStringArrayListExtra("files", filePaths);
            intent.putExtra("position", position);
            intent.putStringArrayListExtra("files_student_name", studentNames);
            intent.putStringArrayListExtra("files_class_key", classKeys);
            intent.putExtra("KEY_IS_NEED_POST", false);
            ToupingJiuGongActivity.this.openIntent(intent);
          }
        }
      };
      recyclerView.setAdapter(adapter);
    }
  }

  /**
   * 发送socket消息
   *
   * @param cmd 0 打开，1 关闭
   *
   */
  private void sendSocketMessage(int cmd, JSONArray names, JSONArray studentNames) {
    try {
      JSONObject object = new JSONObject();
      object.put("cmd", cmd);
      object.put("names", names);
      object.put("stdentName", studentNames);
      if (null != classKeys && !classKeys.isEmpty()) {
        object.put("classKey", classKeyArray);
      }
      // 发到Socket相应设备端
      if (isSocketConnected()) {
        OkSocketHelper.getInstance().sendMessage("16", object.toString());
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
