/*
 * Full-screen activity that hosts two fragments in one container: a TuyaFragment built from the
 * launch intent's extras and a WriteBoardFragment. Two segmented buttons switch between them, and
 * their fill and text colors swap to mark the active one. initData reads the extras, then
 * initFragments builds both fragments and shows the TuyaFragment first. A socket flag command is
 * sent with true at start and with false in onDestroy. The back control asks, through a dialog,
 * whether to also send a close command to the connected computer before leaving.
 */
package cn.fentalia.toolsmodule.activity.paint;

import android.content.DialogInterface;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import cn.fentalia.mainmodule.fragment.WriteBoardFragment;
import cn.fentalia.toolsmodule.R;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.noober.background.drawable.DrawableCreator;

import fentalia.commonmodule.BaseActivity;
import fentalia.commonmodule.BaseFragment;
import fentalia.commonmodule.Utils.BaiduEventUtils;
import fentalia.commonmodule.Utils.SocketJsonUtils;
import fentalia.commonmodule.widget.dialog.K12AlertDialog;
import fentalia.commonmodule.widget.IconTextView;

@Route(path = "/tools/PaintActivity")
public class PaintActivity extends BaseActivity implements View.OnClickListener {

  private IconTextView backView;
    private Button kejianButton;
    private Button writeButton;
    private String filePath;
    private int resourceType;
  /**
   * Static, so the last TuyaFragment built stays reachable from outside this activity, even after
   * it is destroyed; initFragments reassigns it each time it runs.
   */
  public  static TuyaFragment tuyaFragment;
  private WriteBoardFragment writeBoardFragment;
  private int fileIndex;
  private boolean canTuya;

    private boolean postFile, postFileName;
    private boolean canDraw = false;
    String coursewareName;
    private int fromSource;

  /**
   * requestWindowFeature only works before the content view is added, so whoever calls getLayoutId
   * must set the content afterwards.
   */
  @Override public int getLayoutId() {
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow()
        .setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    return R.layout.tools_activity_paint;
  }

  @Override public void initView() {
    super.initView();
    backView = (IconTextView) findView(R.id.normal_topbar_back);
    kejianButton = (Button) findView(R.id.Btn_kejian);
    writeButton = (Button) findView(R.id.Btn_write);
  }

  @Override public void initData() {
    initWindow();
    BaiduEventUtils.sendEvent(PaintActivity.this, "K18", "涂鸦");
    setSwipeBackEnable(false);
    backView.setOnClickListener(this);
    kejianButton.setOnClickListener(this);
    writeButton.setOnClickListener(this);
    filePath = getIntent().getStringExtra("files");
    coursewareName = getIntent().getStringExtra("coursewareName");
    resourceType = getIntent().getIntExtra("resource_type", 0);
    postFile = getIntent().getBooleanExtra("post_file", false);
    postFileName = getIntent().getBooleanExtra("post_file_name", false);
    canDraw = getIntent().getBooleanExtra("can_draw", false);
    fromSource = getIntent().getIntExtra("from", -1);
    // Defaults when an extra is absent: from is -1, the file index is 1, is_can_tuya is true, and
    // can_draw and both post flags are false.
    fileIndex = getIntent().getIntExtra("KEY_FILE_INDEX", 1);
    canTuya = getIntent().getBooleanExtra("is_can_tuya", true);
      initFragments();
      // The second argument is 1 only when from is 4 and resource_type is 1. For example, a launch
      // without a from extra gives -1, so 0 is sent.
      if (4 == fromSource && resourceType == 1) {
          SocketJsonUtils.sendFlagCmd2(true, 1);
      } else {
          SocketJsonUtils.sendFlagCmd2(true, 0);
      }
  }
  /**
   * With no fromFragment, replaces the container's content with toFragment, or does nothing if
   * that is also null. Otherwise it hides fromFragment and adds toFragment the first time or just
   * shows it, so both fragments keep their state across switches. toFragment must be non-null
   * whenever fromFragment is given, because isAdded is called on it.
   */
  public void switchFragment(BaseFragment fromFragment, BaseFragment toFragment) {
    FragmentManager fm = getSupportFragmentManager();
    FragmentTransaction transaction = fm.beginTransaction();
    if (fromFragment == null) {
      if (toFragment != null) {
        transaction.replace(R.id.id_paint_content, toFragment);
        transaction.commitAllowingStateLoss();
      }
    } else if (!toFragment.isAdded()) {
      transaction.hide(fromFragment).add(R.id.id_paint_content, toFragment).commitAllowingStateLoss();
    } else {
      transaction.hide(fromFragment).show(toFragment).commitAllowingStateLoss();
    }
  }
  /**
   * Starts with kejianButton filled and writeButton outlined, matching the TuyaFragment that ends
   * up visible below.
   */
  private void initFragments() {
      kejianButton.setBackground(new DrawableCreator.Builder()
              .setSolidColor(getResources().getColor(R.color._62B4FB))
              .setCornersRadius(10, 0, 10, 0)
              .setStrokeColor(getResources().getColor(R.color._62B4FB))
              .setStrokeWidth(1.0F)
              .build());

      kejianButton.setTextColor(getResources().getColor(R.color._ffffff));
      writeButton.setTextColor(getResources().getColor(R.color._62B4FB));
      writeButton.setBackground(new DrawableCreator.Builder()
              .setSolidColor(getResources().getColor(R.color._ffffff))
              .setCornersRadius(0, 10, 0, 10)
              .setStrokeColor(getResources().getColor(R.color._62B4FB))
              .setStrokeWidth(1.0F)
              .build());
      tuyaFragment = TuyaFragment.newInstance(filePath, coursewareName, fromSource, resourceType, postFile, postFileName, canDraw, canTuya, fileIndex);
      writeBoardFragment = WriteBoardFragment.getInstance();

      // Places the WriteBoardFragment from getInstance(false) by replace, then hides
      // writeBoardFragment and adds tuyaFragment, leaving tuyaFragment visible.
      switchFragment(null, WriteBoardFragment.getInstance(false));
      switchFragment(writeBoardFragment, tuyaFragment);
  }
  private boolean unusedFlag = false;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Mirrors the start command from initData with false, using the same from/resource_type
        // rule, then sends sendZoom with code 7 and three empty strings.
        if (4 == fromSource && resourceType == 1) {
            SocketJsonUtils.sendFlagCmd2(false, 1);
        } else {
            SocketJsonUtils.sendFlagCmd2(false, 0);
        }
        SocketJsonUtils.sendZoom(7, "", "", "");
    }

    @Override
  public void onBackPressed() {
    // Loads tuyaFragment into the content container before calling handleClose, so its close
    // handling runs even when the write board was on screen. The default back handling then
    // proceeds.
    if(tuyaFragment!=null) {
      loadFragment(R.id.id_paint_content, tuyaFragment);
        tuyaFragment.handleClose();
    }
    super.onBackPressed();
  }

  @Override public void onClick(View v) {
    int id = v.getId();
    if (id == R.id.normal_topbar_back) {
        // Both dialog choices end in onBackPressed. The first one sends custom data 4 with
        // coursewareName before closing; the second only dismisses the dialog.
        K12AlertDialog.configureAndShow(this, "提示", "是否同时关闭电脑上的课件?", "关闭", new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
                SocketJsonUtils.sendCustomData(4, "displayName", "fileName", coursewareName, coursewareName);
                onBackPressed();
            }
        }, "不关闭", new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                onBackPressed();
            }
        });
    } else if (id == R.id.Btn_write) {
        BaiduEventUtils.sendEvent(PaintActivity.this, "K15", "电子白板");
        // Swaps the styling so writeButton is filled and kejianButton is outlined, then hides
        // tuyaFragment and shows the WriteBoardFragment instance.
        kejianButton.setBackground(new DrawableCreator.Builder()
                .setSolidColor(getResources().getColor(R.color._ffffff))
                .setCornersRadius(10, 0, 10, 0)
                .setStrokeColor(getResources().getColor(R.color._62B4FB))
                .setStrokeWidth(1.0F)
                .build());

        kejianButton.setTextColor(getResources().getColor(R.color._62B4FB));
        writeButton.setTextColor(getResources().getColor(R.color._ffffff));
        writeButton.setBackground(new DrawableCreator.Builder()
                .setSolidColor(getResources().getColor(R.color._62B4FB))
                .setCornersRadius(0, 10, 0, 10)
                .setStrokeColor(getResources().getColor(R.color._62B4FB))
                .setStrokeWidth(1.0F)
                .build());
        switchFragment(tuyaFragment, WriteBoardFragment.getInstance());
    } else if (id == R.id.Btn_kejian) {
        // Restores the initial styling and hides the WriteBoardFragment instance so tuyaFragment
        // is shown again.
        kejianButton.setBackground(new DrawableCreator.Builder()
                .setSolidColor(getResources().getColor(R.color._62B4FB))
                .setCornersRadius(10, 0, 10, 0)
                .setStrokeColor(getResources().getColor(R.color._62B4FB))
                .setStrokeWidth(1.0F)
                .build());
        kejianButton.setTextColor(getResources().getColor(R.color._ffffff));
        writeButton.setTextColor(getResources().getColor(R.color._62B4FB));
        writeButton.setBackground(new DrawableCreator.Builder()
                .setSolidColor(getResources().getColor(R.color._ffffff))
                .setCornersRadius(0, 10, 0, 10)
                .setStrokeColor(getResources().getColor(R.color._62B4FB))
                .setStrokeWidth(1.0F)
                .build());
        switchFragment(WriteBoardFragment.getInstance(), tuyaFragment);
    }
  }
}
