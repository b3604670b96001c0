/*
 * Routed screen that shows a single PDF, whose path and title come from the intent extras
 * "pdf_path" and "pdf_name". initData uses the title and back views that initViews looks up, so
 * initViews has to run first. initData then either warns and closes when the path is empty, or
 * adds a PdfPreviewFragment for that path into the content container.
 */
package cn.fentalia.downloadmodule.pdf;

import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.fentalia.downloadmodule.R;
import cn.fentalia.downloadmodule.fragment.PdfPreviewFragment;

import com.alibaba.android.arouter.facade.annotation.Route;

import fentalia.commonmodule.BaseActivity;
import fentalia.commonmodule.Utils.ToastUtil;
import fentalia.commonmodule.widget.IconTextView;

@Route(path = "/down/PreviewPdfActivity")
public class PreviewPdfActivity extends BaseActivity {

    private TextView titleView;


    @Override
    public int getLayoutId() {
        return R.layout.down_pdf_activity;
    }

    @Override
    public void initViews() {
        titleView = (TextView) findView(R.id.normal_topbar_title);
        backButton = (IconTextView) findView(R.id.normal_topbar_back);

    }

    private String pdfPath;
    private PdfPreviewFragment previewFragment;
    private IconTextView backButton;
    private String pdfName;

    @Override
    public void initData() {
        pdfPath = getIntent().getStringExtra("pdf_path");
        pdfName = getIntent().getStringExtra("pdf_name");
        titleView.setText(pdfName);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // A null or empty path shows a warning toast and closes the screen without adding any
        // fragment.
        if (TextUtils.isEmpty(pdfPath)) {
            new ToastUtil(this, R.layout.comm_waring_center, "文件不存在").show();
            finish();
        } else {
            showPdfFragment();
        }
    }


    private void showPdfFragment() {
        previewFragment = PdfPreviewFragment.newInstance(pdfPath, false);
        FragmentTransaction ts = getSupportFragmentManager().beginTransaction();
        // Uses add rather than replace, so each call places another fragment; initData calls it
        // once.
        ts.add(R.id.pdf_conetnt_layout, previewFragment);
        ts.commit();
    }
}
