/*
 * Shows a local PDF file in a vertically swiping PDFView and keeps a current/total page label in
 * step with it. newInstance packs the path and a flag into the arguments. initViews reads them
 * back, uses the flag to show or hide the extra top button, then loads the file. That button does
 * not act on the file; it only calls the listener set through setOnBackPressListener, if there is
 * one.
 */
package cn.fentalia.downloadmodule.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.fentalia.downloadmodule.R;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.scroll.ScrollHandle;
import com.github.barteksc.pdfviewer.util.FitPolicy;

import java.io.File;

import fentalia.commonmodule.BaseFragment;
import fentalia.commonmodule.widget.IconTextView;

/**
 * pdf预览的fragment
 */
public class PdfPreviewFragment extends BaseFragment{

    private IconTextView backButton;
    private TextView deleteButton;
    private PDFView pdfView;
    private TextView pageNumberText;
    private String pdfPath;
    private boolean showTop;

    /**
     * The two keys written here must match the ones read in initViews, where showTop falls back to
     * false if its key is absent.
     */
    public static PdfPreviewFragment newInstance(String pdfPath, boolean showTop){
        Bundle bundle = new Bundle();
        bundle.putString("pdf_path", pdfPath);
        bundle.putBoolean("pdf_is_show_top", showTop);
        PdfPreviewFragment fragment = new PdfPreviewFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.down_pdf_fragment;
    }

    @Override
    public void setupView(View view) {
        backButton = (IconTextView) findView(view, R.id.normal_topbar_back);
        pdfView = (PDFView) findView(view, R.id.pdf_view);
        pageNumberText = (TextView) findView(view, R.id.pdf_page_number_tv);
        deleteButton = (TextView) findView(view, R.id.delete_this_pdf);
    }

    @Override
    public void initViews() {
        // Relies on newInstance having set the arguments and on setupView having bound
        // deleteButton and pdfView before this runs.
        pdfPath = getArguments().getString("pdf_path");
        showTop = getArguments().getBoolean("pdf_is_show_top", false);
        if(showTop){
            deleteButton.setVisibility(View.VISIBLE);
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // With no listener set, the click does nothing.
                    if(backPressListener != null){
                        backPressListener.onBackPress();
                    }
                }
            });
        }else{
            deleteButton.setVisibility(View.GONE);
        }
        loadPdf();
    }

    private void loadPdf() {
        // Swiping is vertical, double-tap and annotation rendering are off, pages have no spacing
        // and are scaled to fit the view width.
        pdfView.fromFile(new File(pdfPath)) // 设置pdf文件地址
                .enableSwipe(true)
                .swipeHorizontal(false)
                .enableDoubletap(false)
                .onLoad(new OnLoadCompleteListener() {  // pdf文件加载完毕回掉
                    @Override
                    public void loadComplete(int numberOfPages) {
                        // Right after loading, the label starts at the first page, e.g. a 12-page
                        // file shows 1/12.
                        pageNumberText.setText(String.format("%1$s/%2$s", "1", "" + numberOfPages));
                    }
                }).onPageChange(new OnPageChangeListener() { // 页面切换回掉
            @Override
            public void onPageChanged(int page, int pageCount) {
                // page is zero-based, hence the +1, so onPageChanged(4, 12) shows 5/12.
                pageNumberText.setText(String.format("%1$s/%2$s", "" + (page + 1), "" + pageCount));
            }
        })
                .enableAnnotationRendering(false)
                .password((String) null) // 打开pdf文件使用的密码
                .scrollHandle((ScrollHandle) null) // 滚动时的控件
                .enableAntialiasing(true)
                .spacing(0)
                .pageFitPolicy(FitPolicy.WIDTH) // 显示的位置
                .load();
    }

    public void setOnBackPressListener(OnBackPressListener listener){
        this.backPressListener = listener;
    }
    private OnBackPressListener backPressListener;

    public interface OnBackPressListener {
        void onBackPress();
    }
}
