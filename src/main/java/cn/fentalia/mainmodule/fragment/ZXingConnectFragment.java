/*
 * Dialog that scans QR codes with the embedded ZXing scanner and uses the decoded JSON to open a
 * socket connection. initViews starts continuous decoding, so barcodeCallback runs for every code
 * read until the dialog closes. A code whose JSON has both an ip and a port is stored in
 * ZxingModelUtils and handed to OkSocketHelper to build and connect the client, and then the
 * dialog dismisses. Any other result shows a toast and leaves the scanner running, so the user can
 * try another code. onResume and onPause start and stop the camera preview together with the
 * fragment.
 */
package cn.fentalia.mainmodule.fragment;

import android.os.Bundle;
import android.text.TextUtils;

import cn.fentalia.mainmodule.R;

import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import java.util.List;

import fentalia.commonmodule.BaseDialogFragment;
import fentalia.commonmodule.Utils.Utils;
import fentalia.commonmodule.Utils.ZxingModelUtils;
import fentalia.commonmodule.oksocket_helper.OkSocketHelper;
import fentalia.commonmodule.response.ZxingModel;

/**
 * 二维码连接
 */
public class ZXingConnectFragment extends BaseDialogFragment {
    private DecoratedBarcodeView scannerView;
    public static ZXingConnectFragment newInstance() {
        Bundle args = new Bundle();
        ZXingConnectFragment fragment = new ZXingConnectFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.main_fragment_zxing_connect;
    }

    @Override
    public void initViews() {
        scannerView =findView(getContentView(),R.id.zxing_barcode_scanner);
        // Continuous mode keeps decoding after each result instead of stopping at the first one.
        // This is why invalid codes only toast and scanning goes on.
        scannerView.decodeContinuous(barcodeCallback);
    }

    private BarcodeCallback barcodeCallback = new BarcodeCallback() {
        @Override
        public void barcodeResult(BarcodeResult barcodeResult) {
            if (barcodeResult.getText()!=null){
                // The raw decoded text is shown as the status line before it is parsed, so the
                // user sees the text even when it is rejected.
                scannerView.setStatusText(barcodeResult.getText());
                try {
                    // Text that is not valid JSON for ZxingModel throws here and ends in the catch
                    // block, which shows the parse-error toast.
                    ZxingModel zxingModel = Utils.getGson().fromJson(barcodeResult.getText(), ZxingModel.class);
                    String ip = zxingModel.getIp();
                    String port = zxingModel.getPort();
                    // Both fields must be non-empty strings; missing or empty values fall to the
                    // "scan a correct code" toast.
                    if (!TextUtils.isEmpty(ip)&&!TextUtils.isEmpty(port)){
                        ZxingModelUtils.getInstance().setZxingModel(zxingModel);
                        // The port arrives as a string. "8080" becomes 8080, while a non-numeric
                        // value throws NumberFormatException, which is caught below.
                        OkSocketHelper.getInstance().initClient(ip,Integer.parseInt(port));
                        OkSocketHelper.getInstance().connect();
                        // Dismissing after connect ends scanning, so a single valid code triggers
                        // only one connection attempt from this dialog.
                        dismiss();
                    }else {
                        showToast("请扫描正确的二维码");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast("解析二维码错误");
                }
            }else {
                showToast("请扫描正确的二维码");
            }
        }

        @Override
        public void possibleResultPoints(List<ResultPoint> list) {

        }
    };

    @Override
    public void onResume() {
        // Uses scannerView as found in initViews, and restarts the camera preview whenever the
        // fragment becomes visible again.
        scannerView.resume();
        super.onResume();
    }

    @Override
    public void onPause() {
        // Stops the camera preview before the fragment pauses, so the scanner does not keep the
        // camera while in the background.
        scannerView.pause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
