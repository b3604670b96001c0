/*
 * Full-screen activity that hosts the whiteboard fragment in id_content_board under a top bar
 * titled 电子白板, whose back button finishes the activity. By implementing the AutoSize library's
 * CancelAdapt marker, the activity is excluded from that library's screen-size adaptation.
 */
package cn.fentalia.toolsmodule.activity.paint;

import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.fentalia.mainmodule.fragment.WriteBoardFragment;
import cn.fentalia.toolsmodule.R;

import com.alibaba.android.arouter.facade.annotation.Route;

import fentalia.commonmodule.BaseActivity;

import me.jessyan.autosize.internal.CancelAdapt;

@Route(path = "/tools/WriteBoardActivity")
public class WriteBoardActivity extends BaseActivity implements CancelAdapt {

    private TextView backBtn;
    private TextView topTitle;

    @Override
    public int getLayoutId() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        return R.layout.tools_activity_write_board_layout;
    }

    @Override
    public void initView() {
        backBtn = findView(R.id.normal_topbar_back);
        topTitle = findView(R.id.normal_topbar_title);
    }

    @Override
    public void initData() {
        setupTopBar();
        // The fragment is obtained from WriteBoardFragment.getInstance() and placed through the
        // base class's loadFragment helper.
        loadFragment(R.id.id_content_board,WriteBoardFragment.getInstance());
        topTitle.setText("电子白板");
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
