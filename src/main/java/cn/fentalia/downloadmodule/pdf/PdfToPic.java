/*
 * Renders every page of a PDF file into a JPEG in an output directory, wrapped in an RxJava
 * Single. The constructor removes the extension from the file name to get a prefix for the image
 * names. convert() opens the document with PdfiumCore, creates the directory, opens the page range
 * and calls savePages. savePages renders each page into a bitmap at its point size, writes it
 * under a zero-padded page number, frees the bitmap and finally closes the document. A page whose
 * file write fails is only logged, while failures in opening, sizing or rendering become an error
 * of the Single.
 */
package cn.fentalia.downloadmodule.pdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.ParcelFileDescriptor;

import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

import java.io.File;
import java.io.FileOutputStream;

import fentalia.commonmodule.Utils.Logger;

/**
 * pdf转换为jpg
 */

public class PdfToPic {

    String pdfPath;
    String outputDir;
    Context context;
    private String pdfName;

    public PdfToPic(Context context, String pdfPath, String outputDir) {
        this.context = context;
        this.pdfPath = pdfPath;
        this.outputDir = outputDir;
        String name = new File(pdfPath).getName();
        // Only the text after the last dot is dropped, so "report.v2.pdf" becomes "report.v2"; a
        // name without a dot is kept whole.
        this.pdfName = name.contains(".") ? name.substring(0, name.lastIndexOf(".")) : name;
    }

    /**
     * 把每一页存为 outputDir 下的 jpg
     */
    public Single<Boolean> convert() {
        return Single.create(new SingleOnSubscribe<Boolean>() {
            @Override
            public void subscribe(SingleEmitter<Boolean> emitter) throws Exception {
                try {
                    PdfiumCore core = new PdfiumCore(context);
                    // Any exception from opening, counting, rendering or sizing pages reaches the
                    // catch below, which reports it with a fixed message instead of the original.
                    PdfDocument pdfDocument = core.newDocument(ParcelFileDescriptor.open(new File(pdfPath), ParcelFileDescriptor.MODE_READ_WRITE));
                    int pageCount = core.getPageCount(pdfDocument);
                    File file = new File(outputDir);
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    // Pages must be opened before savePages reads their sizes and renders them;
                    // this opens the whole range 0 to pageCount - 1 in one call.
                    core.openPage(pdfDocument, 0, pageCount - 1);
                    savePages(core, pdfDocument, pageCount);
                    // Emitted only after savePages has returned, which has already closed the
                    // document.
                    emitter.onSuccess(true);
                } catch (Exception e) {
                    e.printStackTrace();
                    emitter.onError(new Throwable("转换PDF失败"));
                }
            }
        });
    }


    /**
     * 开始保存图片
     *
     * @param core
     * @param pdfDocument
     * @param totalcount
     */
    final void savePages(PdfiumCore core, PdfDocument pdfDocument, int totalcount) {
        //保存图片
        int totalCountLenth = String.valueOf(totalcount).length();
        Logger.log("totalCount = " + totalcount + " totalCountLenth = " + totalCountLenth);
        // Each iteration renders one page, writes it and recycles its bitmap, so at most one page
        // bitmap is held at a time.
        for (int i = 0; i < totalcount; i++) {
            int width = core.getPageWidthPoint(pdfDocument, i);
            int height = core.getPageHeightPoint(pdfDocument, i);
            // The bitmap has the page's size in PDF points and uses RGB_565, which has no alpha
            // channel.
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            core.renderPageBitmap(pdfDocument, bitmap, i, 0, 0, width, height);
            File file = null;
            try {
                // The padding width is the digit count of the total; for 45 pages, page 3 becomes
                // name_03.jpg and page 12 becomes name_12.jpg, and for 120 pages, page 7 becomes
                // name_007.jpg. The branches cover totals of one to three digits.
                if (totalCountLenth == 1) {
                    file = new File(outputDir + "/" + pdfName + "_" + (i + 1) + ".jpg");
                } else if (totalCountLenth == 2 && i < 9) {
                    file = new File(outputDir + "/" + pdfName + "_0" + (i + 1) + ".jpg");
                } else if (totalCountLenth == 2 && i >= 9) {
                    file = new File(outputDir + "/" + pdfName + "_" + (i + 1) + ".jpg");
                } else if (totalCountLenth == 3 && i < 9) {
                    file = new File(outputDir + "/" + pdfName + "_00" + (i + 1) + ".jpg");
                } else if (totalCountLenth == 3 && i >= 9 && i < 99) {
                    file = new File(outputDir + "/" + pdfName + "_0" + (i + 1) + ".jpg");
                } else if (totalCountLenth == 3 && i >= 99) {
                    file = new File(outputDir + "/" + pdfName + "_" + (i + 1) + ".jpg");
                }
                Logger.log("file name = " + file.getName());
                FileOutputStream out = new FileOutputStream(file);
                // JPEG quality is 30 out of 100.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 30, out);
                out.flush();
                out.close();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs in finally so the bitmap is freed even when writing the page fails.
                bitmap.recycle();
            }
        }
        // Closes the document after the loop, so savePages must be the last use of pdfDocument.
        core.closeDocument(pdfDocument);
    }

}
