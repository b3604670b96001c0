/*
 * Dialog that scans one barcode through an embedded DecoratedBarcodeView and hands the decoded
 * text to a callback set by the caller. initViews arms a single decode with barcodeCallback; a
 * result shows the text, forwards it and closes the dialog. onResume and onPause start and stop
 * the scanner view along with the dialog.
 */
package cn.fentalia.toolsmodule.activity.bind;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.fentalia.toolsmodule.R;

import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import java.util.List;

import fentalia.commonmodule.BaseDialogFragment;

public class BindingZXingFragment extends BaseDialogFragment {

    private DecoratedBarcodeView barcodeView;
    private TextView closeButton;
    public IScanResultCallback scanResultCallback;

    public static BindingZXingFragment newInstance() {

        Bundle args = new Bundle();

        BindingZXingFragment fragment = new BindingZXingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.tools_binding_zxing_fragment_layout;
    }

    @Override
    public void setupView(View view) {
        barcodeView = findView(view, R.id.zxing_barcode_scanner);
        closeButton = findView(view, R.id.close);
    }

    @Override
    public void initViews() {
        // decodeSingle delivers at most one result, so a second scan needs a new dialog.
        barcodeView.decodeSingle(barcodeCallback);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BindingZXingFragment.this.dismiss();
            }
        });
    }

    private BarcodeCallback barcodeCallback = new BarcodeCallback() {
        @Override
        public void barcodeResult(BarcodeResult result) {

            // A result with null text only shows a toast, and the dialog stays open.
            if (result.getText() != null) {
                barcodeView.setStatusText(result.getText());
                // The callback is optional; without one, a scan still closes the dialog.
                if (scanResultCallback != null)
                    scanResultCallback.onScanResult(result.getText());
                BindingZXingFragment.this.dismiss();
            } else {
                showToast("请扫描正确的条形码");
            }

        }

        @Override
        public void possibleResultPoints(List<ResultPoint> resultPoints) {

        }
    };

    public void setScanResultCallback(IScanResultCallback scanResultCallback) {
        this.scanResultCallback = scanResultCallback;
    }

    public interface IScanResultCallback {

        void onScanResult(String result);

    }

    @Override
    public void onResume() {
        // barcodeView is assigned in setupView, so onResume and onPause rely on setupView having
        // run first.
        barcodeView.resume();
        super.onResume();
    }

    @Override
    public void onPause() {
        barcodeView.pause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
