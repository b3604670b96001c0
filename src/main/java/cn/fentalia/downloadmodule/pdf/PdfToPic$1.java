package cn.fentalia.downloadmodule.pdf;

import android.os.ParcelFileDescriptor;

import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;

import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

import java.io.File;

class PdfToPic$1 implements SingleOnSubscribe<Boolean> {
     PdfToPic pdfToPic;
     @Override
     public void subscribe(SingleEmitter<Boolean> emitter) throws Exception {
         try {
             PdfiumCore core = new PdfiumCore(pdfToPic.context);
             PdfDocument pdfDocument = core.newDocument(ParcelFileDescriptor.open(new File(pdfToPic.pdfPath), ParcelFileDescriptor.MODE_READ_WRITE));
             int pageCount = core.getPageCount(pdfDocument);
             File file = new File(pdfToPic.outputDir);
             if (!file.exists()) {
                 file.mkdirs();
             }
             core.openPage(pdfDocument, 0, pageCount - 1);
             pdfToPic.savePages(core, pdfDocument, pageCount);
             emitter.onSuccess(true);
         } catch (Exception e) {
             e.printStackTrace();
             emitter.onError(new Throwable("转换PDF失败"));
         }
     }
 }
