/*
 * Full-screen barcode capture screen that reuses the library's CaptureActivity flow with its own
 * layout and a close button that backs out.
 */
package cn.fentalia.toolsmodule.activity.bind;

import android.view.View;
import android.widget.TextView;

import cn.fentalia.toolsmodule.R;

import com.journeyapps.barcodescanner.CaptureActivity;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

public class ScanningActivity extends CaptureActivity implements View.OnClickListener {


    private TextView closeButton;

    @Override
    protected DecoratedBarcodeView initializeContent() {
        setContentView(R.layout.tools_activity_scann);
        closeButton = findViewById(R.id.close);
        closeButton.setOnClickListener(this);
        return findViewById(R.id.zxing_barcode_scanner);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.close) {
            onBackPressed();
        }
    }
}
