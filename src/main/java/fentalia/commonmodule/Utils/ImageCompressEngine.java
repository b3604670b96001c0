/*
 * Re-encodes an already decoded Bitmap as JPEG at quality 50. Before encoding, it rotates the
 * bitmap upright from the EXIF orientation when the source path looks like a JPEG, and it can
 * return the bytes as Base64. The constructor records dimensions and EXIF data. compressToStream
 * recycles the bitmap, so one engine serves a single compress call.
 */
package fentalia.commonmodule.Utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class ImageCompressEngine {
    private ExifInterface exif;
    private int width;
    private int height;
    private Bitmap bitmap;

    ImageCompressEngine(String imagePath, Bitmap bitmap) throws IOException {
        this.bitmap = bitmap;
        // A substring test, so both "a.jpg" and ".../jpeg/b.png" match.
        if (isJpegPath(imagePath)) {
            try {
                // ExifInterface needs a readable file path; when opening fails, for example for an
                // http URL, exif stays null and no rotation is applied.
                exif = new ExifInterface(imagePath);
            } catch (IOException e) {
                exif = null;
            }
        }
        BitmapFactory.Options option = new BitmapFactory.Options();
        option.inJustDecodeBounds = true;
        option.inSampleSize = 1;
        // Throws if decoding produced a null bitmap.
        width = bitmap.getWidth();
        height = bitmap.getHeight();
    }

    private boolean isJpegPath(String imagePath) {
        return imagePath.contains("jpeg") || imagePath.contains("jpg");
    }

    private int computeSampleSize() {
        int sampleSize = 1;

        // Odd sizes are rounded up to even, e.g. 1079 becomes 1080.
        int w = width % 2 == 1 ? width + 1 : width;

        int h = height % 2 == 1 ? height + 1 : height;
        w = w > h ? h : w;//16:9 9:16
        h = w > h ? w : h;

        // E.g. 1080x1920 gives 0.5625 and takes the middle branch (1920/1280 = 1); 1920x1920 gives
        // 1.0 and, since h ≥ 1664, sample size 2.
        double scale = (double) w / (double) h;

        if (scale <= 1.0 && scale > 0.5625) {
            if (h >= 1664) {
                // Sizes 1664–4989 give 2 and 4990–10239 give 4; larger ones give h/1280, e.g.
                // 12800 gives 10.
                sampleSize = h >= 1664 && h < 4990 ? 2 : (h >= 4990 && h < 10240 ? 4 : (h / 1280 == 0 ? 1 : h / 1280));
            }
        } else if (scale <= 0.5625 && scale > 0.5) {
            sampleSize = h / 1280 != 0 ? h / 1280 : 1;
        } else {
            // Equivalent to ceil(h·scale/1280), e.g. h=4000 with scale 0.4 gives ceil(1.25) = 2.
            sampleSize = (int) Math.ceil((double) h / ((double) 1280 / scale));
        }
        return sampleSize;
    }

    private Bitmap applyExifRotation(Bitmap bitmap) {
        if (exif != null) {
            int orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    1);
            int degrees = 0;
            switch (orientation) {
                case 6:
                    degrees = 90;
                    break;
                case 3:
                    degrees = 180;
                    break;
                case 8:
                    degrees = 270;
                    break;
            }

            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            // Runs even for 0 degrees, producing a new bitmap with an identity matrix.
            bitmap = Bitmap.createBitmap(bitmap, 0, 0,
                    bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        return bitmap;
    }

    public ByteArrayOutputStream compressToStream() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = computeSampleSize();
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap = applyExifRotation(bitmap);
        // Always JPEG at quality 50, whatever the source format was.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, stream);
        // The bitmap is unusable after this, so calling compressToStream twice would fail.
        bitmap.recycle();
        return stream;
    }

    public String compressToBase64() throws IOException {
        ByteArrayOutputStream stream = compressToStream();
        // Base64.DEFAULT inserts line breaks in the output.
        String base64 = Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);
        stream.close();
        return base64;
    }
}
