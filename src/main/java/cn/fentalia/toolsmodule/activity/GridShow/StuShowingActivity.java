/*
 * Shows the student being demonstrated: initData copies the shared static selectedNames list from
 * StudntShowActivity into names, prints each name, and puts the last one into showingText; the
 * stop button starts StudntShowActivity again.
 */
package cn.fentalia.toolsmodule.activity.GridShow;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.fentalia.toolsmodule.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import fentalia.commonmodule.BaseActivity;
import fentalia.commonmodule.widget.IconTextView;
import fentalia.commonmodule.widget.MarqueeTextView;

/***************************************************
<p/>
* 点击演示按钮后 跳转到显示正在展示的学生
 * 点击停止按钮回到展示窗口页面
<p/>
 ***************************************************/
public class StuShowingActivity extends BaseActivity {
       private TextView statusText,showingText;
    private IconTextView backButton;
    private Button stopButton;
    private MarqueeTextView titleView;
    /**存放学生姓名**/
    private List<String> names = new ArrayList<>();
    /**
     * Holds the last name visited by the loop in initData; it stays null when selectedNames is
     * empty, so showingText is then given null.
     */
    private String currentName;
    @Override
    public void initView() {
        backButton = (IconTextView) findViewById(R.id.normal_topbar_back);
        titleView = (MarqueeTextView) findViewById(R.id.normal_topbar_title);
        showingText=(TextView)findViewById(R.id.tv_stushowing);
        statusText=(TextView) findViewById(R.id.tv_showing);
        stopButton=(Button) findViewById(R.id.btn_stop);
        titleView.setText("学生演示中");
        super.initView();
    }

    @Override
    public int getLayoutId() {
        // Sets the content view here as well as returning the id, so each call to getLayoutId also
        // inflates the layout.
        setContentView(R.layout.activity_stu_showing);
        return R.layout.activity_stu_showing;
    }
    @Override
    public void initData() {
        new StudntShowActivity();
        // Copies the static list into names, and since names is a field, running initData again
        // would append the same names a second time.
        names.addAll(StudntShowActivity.selectedNames);
        Iterator<String> iterator=names.iterator();
        // Each pass overwrites currentName, so after the loop it holds only the last name: for [A,
        // B, C] it is C.
        while(iterator.hasNext()) {
            currentName=iterator.next();
            System.out.println(currentName);
        }
        /**show分别显示学生姓名**/
        showingText.setText(currentName);
        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                /** 返回展演界面 * */
                Intent intent = new Intent(StuShowingActivity.this, StudntShowActivity.class);
                startActivity(intent);
            }
        });
    }
}
