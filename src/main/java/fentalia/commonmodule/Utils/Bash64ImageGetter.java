/*
 * Turns img sources for Html into drawables. Data URIs are base64-decoded on the calling thread,
 * downsampled against the screen width and returned sized; http: URLs get an empty
 * LevelListDrawable at once, which an RxJava download on the io scheduler fills on the main thread
 * before invalidating the TextView. Both caches are static, shared by all instances, and drop an
 * arbitrary entry once past about a hundred. Sources with any other prefix yield null.
 */
package fentalia.commonmodule.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 *
 * base64 图片 显示
 *
 */
public class Bash64ImageGetter implements Html.ImageGetter{

    Context context ;
    private static Map<String, Drawable> drawableCache = new HashMap<>();
    private static Map<String, LevelListDrawable> levelDrawableCache = new HashMap<>();
    private TextView textView;
    /**
     * Multiplier for image bounds: halved dp values for data URIs, raw pixels for network images.
     */
    private int scale = 2;
    /**
     * When false, cache reads are skipped and data URI results are not stored; network results are
     * still stored.
     */
    private boolean useCache = true;

    public Bash64ImageGetter(TextView textView, Context context) {
        this.textView = textView;
        this.context = context ;
    }

    @Override
    public Drawable getDrawable(String source) {
        Drawable drawable = null;

        if (!TextUtils.isEmpty(source)) {
            if (source.startsWith("data:")) {
                drawable = getDataUriDrawable(source);
            } else if (source.startsWith("http:")) {

                LevelListDrawable d = new LevelListDrawable();

                String key = CommUtils.toCacheKey(source);
                if (!useCache) {
                    loadNetworkImage(d, source ,key);
                } else {
                    // A hit returns the same drawable object to every TextView showing this URL;
                    // the placeholder built above is discarded.
                    d = levelDrawableCache.get(key);
                    if (d == null) {
                        d = new LevelListDrawable();
                        // The empty drawable is returned now and only gets content once the
                        // download succeeds; a failure leaves it empty.
                        loadNetworkImage(d, source , key);
                    }
                }

                drawable = d;
            }
        }

        return drawable;
    }

    private void loadNetworkImage(final LevelListDrawable d, final String url , final String key) {

        Single.create(new SingleOnSubscribe<Bitmap>() {

            @Override
            public void subscribe(SingleEmitter<Bitmap> emitter) throws Exception {
                try {
                    InputStream stream = new URL(url).openStream();
                    emitter.onSuccess(BitmapFactory.decodeStream(stream));
                    stream.close();
                } catch (Exception e) {
                    emitter.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Bitmap>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(Bitmap bitmap) {
                        applyBitmap(bitmap);
                    }

                    @Override
                    public void onError(Throwable e) {
                        ThrowableExtension.printStackTrace(e);
                    }

                    public void applyBitmap(Bitmap bitmap) {
                        if (bitmap != null) {
                            BitmapDrawable b = new BitmapDrawable(bitmap);
                            // The bitmap becomes level 1 and is selected below; until then level 0
                            // matches nothing and nothing is drawn.
                            d.addLevel(1, 1, b);
                            // Bounds are in pixels: a 100x50 bitmap with scale 2 occupies 200x100.
                            d.setBounds(0, 0, bitmap.getWidth() * scale,
                                    bitmap.getHeight() * scale);
                            d.setLevel(1);

                            // Removes whichever key the HashMap iterates first, keeping the map
                            // near a hundred entries.
                            if (levelDrawableCache.size() > 100) {
                                levelDrawableCache.remove(levelDrawableCache.keySet().iterator().next());
                            }
                            levelDrawableCache.put(key , d);

                            if (textView != null) {
                                textView.invalidate();
                            }
                        }
                    }
                });
    }

    private Drawable getDataUriDrawable(String source) {
        final String key = CommUtils.toCacheKey(source);
        Drawable drawable;
        if (!useCache) {
            drawable = decodeBase64Drawable(source);
        } else {
            drawable = drawableCache.get(key);
            if (drawable == null) {
                drawable = decodeBase64Drawable(source);

                // Eviction runs before the null check, so even a failed decode can drop an entry.
                if (drawableCache.size() > 100) {
                    drawableCache.remove(drawableCache.keySet().iterator().next());
                }
                if (drawable != null) {
                    drawableCache.put(key, drawable);
                }
            }
        }

        if (drawable == null) {
            return null;
        }
        int ddp = 0;
        int sdp = 0;
        // 设置一个尺寸
        drawable.setBounds(0, 0, ddp + dipToPx(context,drawable.getIntrinsicWidth()/2*scale), sdp + dipToPx(context,drawable.getIntrinsicHeight()/2*scale));

        return drawable;
    }

    private Drawable decodeBase64Drawable(String source) {
        Drawable drawable = null;
        try {
            // Everything after the first comma is the payload; with no comma indexOf gives -1, so
            // the whole string is decoded.
            byte[] decode = android.util.Base64.decode(source.substring(source.indexOf(",") + 1), android.util.Base64.DEFAULT);
            Bitmap bitmap = decodeSampledBitmap(decode);
            drawable = new BitmapDrawable(bitmap);
            Log.i("BashImageGetter","downBase64: "+drawable.getIntrinsicHeight()+" : "+drawable.getIntrinsicWidth());

        } catch (Exception e) {
            // Malformed base64 ends here and the caller receives null.
            Log.e("BashImageGetter", "decodeBase64 error", e);
            drawable = null;
        }
        return drawable;

    }

    public Bitmap decodeSampledBitmap(byte[] bytes) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // Read only the bounds first, then decode with the calculated inSampleSize
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set this only fills outWidth and outHeight for the sample-size
        // calculation.
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        options.inSampleSize = calculateInSampleSize(options);
        options.inJustDecodeBounds = false;

        Logger.log("base54_size "+options.outWidth+"  "+options.outHeight+"  "+(getScreenSize()[0]/2));

        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
    }

    public int calculateInSampleSize(BitmapFactory.Options options) {
        // The target box is half the screen width minus 50dp wide and 80dp tall.
        int reqWidth = getScreenSize()[0]/2  - dipToPx(context,50);
        int reqHeight = dipToPx(context,80);

        if (options.outWidth > reqWidth || options.outHeight > reqHeight) {

            final int height = options.outHeight;
            final int width = options.outWidth;

            // Each ratio is rounded and doubled, and the larger wins: a 1200x400 image against a
            // 500x240 box gives round(2.4)*2 = 4 and round(1.67)*2 = 4, so 4.
            return Math.max(Math.round((float)width / (float)reqWidth)*2,Math.round((float)height / (float)reqHeight)*2);
        }

        // Images already inside the box are still sampled at 2, halving each side.
        return 2;
    }

    public static int dipToPx(Context context, float dipValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds to the nearest pixel: 11dp at density 2.625 is
        // 28.875 + 0.5, truncated to 29.
        return (int) (dipValue * scale + 0.5f);
    }

    private int[] getScreenSize() {
        int[] screenSize = new int[2];
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        screenSize[0] = wm.getDefaultDisplay().getWidth();
        screenSize[1] = wm.getDefaultDisplay().getHeight();
        return screenSize;
    }
}
