package cn.fentalia.downloadmodule;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import cn.fentalia.downloadmodule.pdf.PreviewPdfActivity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PdfPreviewTest {

    @Test
    public void pdfShowsItsPageCount() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PreviewPdfActivity.class)
                .putExtra("pdf_path", new File("stubs/standin/cloud/files/lesson1.pdf").getAbsolutePath())
                .putExtra("pdf_name", "第一课");
        Activity activity = Robolectric.buildActivity(PreviewPdfActivity.class, intent).setup().get();
        TextView pages = activity.findViewById(R.id.pdf_page_number_tv);
        long end = System.currentTimeMillis() + 20000;
        while (pages.getText().length() == 0 && System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals("1/3", pages.getText().toString());
    }
}
