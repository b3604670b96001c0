/*
 * Stand-in for pdfium-android's com.shockwave.pdfium.PdfiumCore, whose native library does not load on this JVM host.
 * Page count, page sizes and page rendering are done by Apache PDFBox on the file's bytes; sizes in pixels use the screen's dpi as pdfium
 * does. The document's metadata, outline and links are not read: the viewer gets none.
 */
package com.shockwave.pdfium;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.ParcelFileDescriptor;

import com.shockwave.pdfium.util.Size;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;

public class PdfiumCore {
    private final int dpi;

    public PdfiumCore(Context context) {
        dpi = context.getResources().getDisplayMetrics().densityDpi;
    }

    public PdfDocument newDocument(ParcelFileDescriptor fd) throws IOException {
        return newDocument(fd, null);
    }

    public PdfDocument newDocument(ParcelFileDescriptor fd, String password) throws IOException {
        try (InputStream in = new FileInputStream(fd.getFileDescriptor())) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int length;
            while ((length = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, length);
            }
            return newDocument(bytes.toByteArray(), password);
        }
    }

    public PdfDocument newDocument(byte[] data, String password) throws IOException {
        return new PdfDocument(Loader.loadPDF(data, password == null ? "" : password));
    }

    public int getPageCount(PdfDocument doc) {
        synchronized (doc) {
            return doc.document.getNumberOfPages();
        }
    }

    /**
     * Returns the page index itself as the handle and loads nothing, whereas pdfium returns a
     * native handle to a page it has loaded.
     */
    public long openPage(PdfDocument doc, int pageIndex) {
        return pageIndex;
    }

    public long[] openPage(PdfDocument doc, int fromIndex, int toIndex) {
        long[] pages = new long[toIndex - fromIndex + 1];
        for (int i = 0; i < pages.length; i++) {
            pages[i] = fromIndex + i;
        }
        return pages;
    }

    /** Page size in points (1/72 inch), turned as the page's rotation says. */
    private float[] pagePoints(PdfDocument doc, int pageIndex) {
        synchronized (doc) {
            PDPage page = doc.document.getPage(pageIndex);
            PDRectangle box = page.getCropBox();
            boolean turned = page.getRotation() % 180 != 0;
            return turned ? new float[]{box.getHeight(), box.getWidth()} : new float[]{box.getWidth(), box.getHeight()};
        }
    }

    public int getPageWidthPoint(PdfDocument doc, int pageIndex) {
        return (int) pagePoints(doc, pageIndex)[0];
    }

    public int getPageHeightPoint(PdfDocument doc, int pageIndex) {
        return (int) pagePoints(doc, pageIndex)[1];
    }

    public Size getPageSize(PdfDocument doc, int pageIndex) {
        float[] points = pagePoints(doc, pageIndex);
        return new Size((int) (points[0] * dpi / 72), (int) (points[1] * dpi / 72));
    }

    public void renderPageBitmap(PdfDocument doc, Bitmap bitmap, int pageIndex, int startX, int startY, int drawSizeX, int drawSizeY) {
        renderPageBitmap(doc, bitmap, pageIndex, startX, startY, drawSizeX, drawSizeY, false);
    }

    /** Draws the page, scaled to drawSizeX × drawSizeY, at (startX, startY) of the bitmap. */
    public void renderPageBitmap(PdfDocument doc, Bitmap bitmap, int pageIndex, int startX, int startY, int drawSizeX, int drawSizeY,
                                 boolean renderAnnot) {
        // renderAnnot is ignored in this stub; in pdfium it decides whether annotations are drawn.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float[] points = pagePoints(doc, pageIndex);
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(Color.WHITE);
        graphics.fillRect(0, 0, width, height);
        graphics.translate(startX, startY);
        try {
            synchronized (doc) {
                doc.renderer.renderPageToGraphics(pageIndex, graphics, drawSizeX / points[0], drawSizeY / points[1]);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            graphics.dispose();
        }
        int[] pixels = image.getRGB(0, 0, width, height, null, 0, width);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    public void closeDocument(PdfDocument doc) {
        synchronized (doc) {
            try {
                doc.document.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public PdfDocument.Meta getDocumentMeta(PdfDocument doc) {
        return new PdfDocument.Meta();
    }

    public List<PdfDocument.Bookmark> getTableOfContents(PdfDocument doc) {
        return Collections.emptyList();
    }

    public List<PdfDocument.Link> getPageLinks(PdfDocument doc, int pageIndex) {
        return Collections.emptyList();
    }

    /** Page coordinates (points, origin bottom left) to the device area the page is drawn in. */
    public RectF mapRectToDevice(PdfDocument doc, int pageIndex, int startX, int startY, int sizeX, int sizeY, int rotate, RectF rect) {
        // rotate is ignored in this stub; pdfium applies it when mapping page coordinates to the
        // device area.
        float[] points = pagePoints(doc, pageIndex);
        float scaleX = sizeX / points[0];
        float scaleY = sizeY / points[1];
        return new RectF(startX + rect.left * scaleX, startY + (points[1] - rect.top) * scaleY,
                startX + rect.right * scaleX, startY + (points[1] - rect.bottom) * scaleY);
    }
}
