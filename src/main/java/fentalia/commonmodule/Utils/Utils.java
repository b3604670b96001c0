/*
 * Static helpers shared across the app: percentage and score formatting, parsing and generating
 * Chinese numerals, colors for answers and options, Fresco image loading, PNG screenshots of views
 * and lists, and RxJava Singles for image download, JSON export and student group updates.
 * parseChineseNumber removes segments in order with the nested ChineseNumber classes: 亿, 万, 千, 百,
 * 十, then single digits. Each matched segment is stripped before the next class looks, and the
 * segment values are added. Those classes build their regexes with wrapGroups, joinAlternatives,
 * oneOrMore and zeroOrMore and search with findMatch. The lazily built Gson is the only shared
 * state. Screenshots go into FileHelper's image directory under a timestamped name, and the path
 * is returned.
 */
package fentalia.commonmodule.Utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.View;
import android.webkit.WebView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ImageDecodeOptions;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.stream.JsonWriter;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import fentalia.commonmodule.R;
import fentalia.commonmodule.db.DbUtil;
import fentalia.commonmodule.db.student.StudentDbModel;
import fentalia.commonmodule.db.student.StudentDbModelDao;
import fentalia.commonmodule.response.QuestionTypeModel;
import fentalia.commonmodule.response.StudentGroupIndexModel;

/**
 * <p>Description:  公共工具类</p>
 */
public class Utils {

    /**
     * Built lazily by getGson; volatile so the double-checked locking there hands other threads a
     * fully constructed instance.
     */
    private static volatile Gson gson = null;


    /**
     * 始终返回true
     */
    @Deprecated
    public static boolean alwaysTrue() {
        return true;
    }

    /**
     * 计算两数之比，返回百分比字符串
     */
    public static String formatRatio(long targetScore, long totalScore) {
        String ratio = "0%";
        // A zero on either side returns "0%" (no decimal digit) before dividing, which also avoids
        // dividing by zero. Otherwise DecimalFormat multiplies by 100 and keeps one decimal with
        // half-even rounding: 1 of 3 gives "33.3%", 2 of 3 gives "66.7%".
        if (targetScore == 0 || totalScore == 0) {
            return ratio;
        }
        //得到一个NumberFormat的实例
        NumberFormat nf = new DecimalFormat("##0.0%");// 保留小数点后1位
        // Converting both operands to double keeps the fraction; long division would give 0
        // whenever the target is below the total.
        ratio = nf.format((targetScore * 1.0) / (totalScore * 1.0));
        return ratio;
    }

    /**
     * 计算两数之比，返回百分比字符串
     */
    public static String formatPercent(double targetAvg, double totalAvg) {
        String ratio = "0%";
        // Same rule as formatRatio but for doubles: exact zero on either side gives "0%".
        // Otherwise 45.5 over 91.0 gives "50.0%", and a negative ratio keeps its sign.
        if (targetAvg == 0 || totalAvg == 0) {
            return ratio;
        }
        //得到一个NumberFormat的实例
        NumberFormat nf = new DecimalFormat("##0.0%");// 保留小数点后1位
        ratio = nf.format((targetAvg) / (totalAvg));
        return ratio;
    }

    /**
     * 中文数字转阿拉伯数字
     */
    public static long parseChineseNumber(String number) {

        // Dropping 零 first lets each digit sit next to its unit or stand alone. "一千零五" becomes
        // "一千五", read as 1000 plus 5. A null argument throws NullPointerException here.
        number = number.replace("零", "");
        ChineseNumber1x numberYi = new ChineseNumber1x(number);
        // Each stage strips every segment already matched by the higher stages before it parses,
        // so a counted segment is not seen again. When a stage matched nothing, getMatched() is
        // empty and the replace leaves the text unchanged.
        ChineseNumber10000 numberWan = new ChineseNumber10000(
                number.replace(numberYi.getMatched(), ""));
        ChineseNumber1000 numberQian = new ChineseNumber1000(
                number.replace(numberYi.getMatched(), "")
                        .replace(numberWan.getMatched(), ""));
        ChineseNumber100 numberBai = new ChineseNumber100(number.replace(numberYi.getMatched(), "")
                .replace(numberWan.getMatched(), "")
                .replace(numberQian.getMatched(), ""));
        ChineseNumber10 numberShi = new ChineseNumber10(number.replace(numberYi.getMatched(), "")
                .replace(numberWan.getMatched(), "")
                .replace(numberQian.getMatched(), "")
                .replace(numberBai.getMatched(), ""));
        ChineseNumber1 numberGe = new ChineseNumber1(number.replace(numberYi.getMatched(), "")
                .replace(numberWan.getMatched(), "")
                .replace(numberQian.getMatched(), "")
                .replace(numberBai.getMatched(), "")
                .replace(numberShi.getMatched(), ""));
        // Example "三百二十五": the 亿, 万 and 千 stages match nothing and give 0. baiPattern finds "三百" →
        // 300, the 十 stage finds "二十" → 20, and the remaining "五" → 5. "两亿三千万" gives 200000000 +
        // 30000000.
        long y = numberYi.getValue();
        long w = numberWan.getValue();
        long q = numberQian.getValue();
        long b = numberBai.getValue();
        long s = numberShi.getValue();
        long g = numberGe.getValue();
        // Characters that no stage recognises are ignored, so text without numeral characters
        // yields 0.
        return y + w + q + b + s + g;
    }


    public static boolean isTabletLayout(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        //根据目的手机的Size-Small、LARGE、XLARGE来确定显示模式
        int screenLayout = configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        // Masking keeps only the screen size bits. Large and xlarge screens return true; small,
        // normal and undefined return false.
        return (screenLayout >= Configuration.SCREENLAYOUT_SIZE_LARGE);
    }

    public static double truncateTwoDecimals(double number) {
        // valueOf goes through Double.toString, so 2.675 is handled as written rather than as its
        // binary approximation. RoundingMode.DOWN truncates toward zero: 3.149 → 3.14 and -1.239 →
        // -1.23.
        BigDecimal bd = BigDecimal.valueOf(number);
        return bd.setScale(2, RoundingMode.DOWN).doubleValue();
    }

    public static String uriToFileName(String uri) {
        int index = "file://".length();
        return uri.substring(index).replace("/", "_");
    }

    /**
     * 加载一个图片
     * 按照占位图大小进行压缩
     *
     * @param draweeView 展示图片的视图
     * @param uri        图片的url
     */
    public static void loadImage(SimpleDraweeView draweeView, String uri) {
        // Uses the declared layout size as the decode target, so the view must already have layout
        // params. MATCH_PARENT and WRAP_CONTENT are negative constants, so such views load at full
        // size.
        loadResizedImage(draweeView, uri,
                draweeView.getLayoutParams().width,
                draweeView.getLayoutParams().height);
    }

    /**
     * 压缩并加载一个图片
     *
     * @param draweeView 展示图片的视图
     * @param uri        图片的url
     */
    public static void loadResizedImage(SimpleDraweeView draweeView, String uri, int width, int height) {

        // Default decode options. Progressive rendering shows partial JPEG scans as they arrive,
        // and auto-rotate applies the image's EXIF orientation.
        ImageDecodeOptions decodeOptions = ImageDecodeOptions.newBuilder()
                .build();
        ImageRequestBuilder requestBuilder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(uri))
                .setImageDecodeOptions(decodeOptions)
                .setProgressiveRenderingEnabled(true)
                .setAutoRotateEnabled(true);

        // Resizing is applied only when both dimensions are positive; Fresco then decodes a
        // downsampled image near width x height, which saves memory for large sources.
        if (width > 0 && height > 0) {
            requestBuilder.setResizeOptions(new ResizeOptions(width, height));
        }

        // Passing the old controller lets Fresco reuse it rather than allocate a new one, which
        // matters when the same view is rebound, as in lists.
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setOldController(draweeView.getController())
                .setImageRequest(requestBuilder.build())
                .build();

        draweeView.setController(controller);
    }


    /**
     * 截屏工具：图片到本地 不用异步
     */
    public static String captureView(View view, int height) {
        // Runs synchronously on the caller's thread. The bitmap takes the view's current width and
        // the given height, so the view must already be laid out. A zero width or height makes
        // createBitmap throw IllegalArgumentException, which these catch blocks do not handle.
        String saveImgPath = "";
        try {
            String filename = "view_capture"
                    + String.valueOf(System.currentTimeMillis()) + ".png";
            Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), height, Bitmap.Config.ARGB_8888);
            //填充背景色
            bitmap.eraseColor(Color.parseColor("#FFFFFF"));
            // Because the white fill is done before drawing, transparent parts of the view come
            // out white in the PNG.
            view.draw(new Canvas(bitmap));
            saveImgPath = FileHelper.getInstance().getImageDir() + "/" + filename;
            // The file name carries the current time in milliseconds, so two captures in the same
            // millisecond would share a path.
            FileOutputStream fos = new FileOutputStream(saveImgPath);
            // PNG is lossless, and Android ignores the quality argument 100 for this format.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
            return saveImgPath;

        } catch (FileNotFoundException e) {
            // On either exception the trace is printed and saveImgPath is returned as built so
            // far. It is empty only if the failure came before the path was assigned, so a
            // non-empty result alone does not show the file was written.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return saveImgPath;

    }


    /**
     * 截屏工具：图片到本地 不用异步
     */
    public static String captureWebView(WebView view, int height) {
        // Same flow as captureView, with two differences: the bitmap is not filled with white, so
        // transparent areas stay transparent in the PNG, and the bitmap is recycled after saving.
        String saveImgPath = "";
        try {
            String filename = "view_capture"
                    + String.valueOf(System.currentTimeMillis()) + ".png";
            Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), height, Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            saveImgPath = FileHelper.getInstance().getImageDir() + "/" + filename;
            FileOutputStream fos = new FileOutputStream(saveImgPath);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();

            // The bitmap never leaves this method (only its path is returned), so recycling frees
            // its pixel memory at once instead of waiting for collection.
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
                System.gc();
            }

            return saveImgPath;

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return saveImgPath;

    }

    /**
     * s is one option letter; answer is the correct answer, possibly comma-separated like "A,C".
     * Commas are dropped, 1/Y/true become "A" and 0/N/false become "B", so a plain contains test
     * works. s="C", answer="A,C" → "AC" contains "C" → _A_. s="B", answer="true" → "A" → _ERROR.
     */
    public static int getAnswerColor(Context context, String s, String answer) {
        String normalized = answer.replace(",", "");
        if (answer.equals("1") || answer.equals("Y") || answer.equals("true")) {
            //正确
            normalized = "A";
        } else if (answer.equals("0") || answer.equals("N") || answer.equals("false")) {
            //错误
            normalized = "B";
        }

        if (normalized.contains(s)) {
            return ContextCompat.getColor(context, R.color._A_);
        } else {
            return ContextCompat.getColor(context, R.color._ERROR);
        }
    }

    public static int getJudgeColor(Context context, String s, String answer) {
        int resId;
        // s holds the correct judgement in any of the forms 1/Y/true/A or 0/N/false/B. answer is
        // compared only with the exact text "true", so every other value counts as false.
        // Agreement gives _A_, disagreement gives _D_, and an unrecognised s gives _D_. Example:
        // s="N", answer="false" → _A_. resId holds a resolved color int, not a resource id.
        if (s.equals("1") || s.equals("Y") || s.equals("true") || s.equals("A")) {
            //正确
            resId = answer.equals("true") ?
                    ContextCompat.getColor(context, R.color._A_) :
                    ContextCompat.getColor(context, R.color._D_);

        } else if (s.equals("0") || s.equals("N") || s.equals("false") || s.equals("B")) {
            //错误
            resId = answer.equals("true") ?
                    ContextCompat.getColor(context, R.color._D_) :
                    ContextCompat.getColor(context, R.color._A_);

        } else {
            resId = ContextCompat.getColor(context, R.color._D_);
        }

        return resId;
    }

    public static int getOptionColor(Context context, String answer) {

        int resId;
        // Upper-case letters A to H map to their own color resources; lower-case or any other text
        // falls back to _ffffff. Switching on a null String throws NullPointerException.
        switch (answer) {
            case "A":
                resId = ContextCompat.getColor(context, R.color._A_);
                break;
            case "B":
                resId = ContextCompat.getColor(context, R.color._B_);
                break;
            case "C":
                resId = ContextCompat.getColor(context, R.color._C_);
                break;
            case "D":
                resId = ContextCompat.getColor(context, R.color._D_);
                break;
            case "E":
                resId = ContextCompat.getColor(context, R.color._E_);
                break;
            case "F":
                resId = ContextCompat.getColor(context, R.color._F_);
                break;
            case "G":
                resId = ContextCompat.getColor(context, R.color._G_);
                break;
            case "H":
                resId = ContextCompat.getColor(context, R.color._H_);
                break;
            default:
                resId = ContextCompat.getColor(context, R.color._ffffff);
                break;
        }
        return resId;
    }

    /**
     * 判断一个字符串是否全部都是数字
     */
    public static boolean isDigits(String str) {
        // matches() requires the whole string to fit the pattern, so only ASCII 0-9 characters
        // pass; "12a", "-1" and "1.5" return false. The pattern is recompiled on every call.
        Pattern pattern = Pattern.compile("[0-9]*");
        return pattern.matcher(str).matches();
    }


    public static String getDateCode(int dateCode) {
        // A code of 1 yields today's date as eight yyyyMMdd digits; every other code yields the
        // literal "1".
        return dateCode == 1 ? getTodayDate() : "1";
    }

    public static String getTodayDate() {
        // A fresh SimpleDateFormat on each call, since that class is not thread-safe. It uses the
        // default locale and time zone, so the date changes at local midnight.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        return formatDate(System.currentTimeMillis(), sdf);
    }

    public static String formatDate(long timeMillis, SimpleDateFormat simpleDateFormat) {
        Date date = new Date(timeMillis);
        return simpleDateFormat.format(date);
    }

    public static Gson getGson() {
        // The unsynchronized check keeps later calls lock-free; the second check inside the lock
        // stops two threads that both saw null from each building an instance. Only @Expose fields
        // take part in (de)serialization, and null fields are written as JSON null rather than
        // omitted.
        if (gson == null) {
            synchronized (Utils.class) {
                if (gson == null) {
                    gson = new GsonBuilder()
                            .excludeFieldsWithoutExposeAnnotation()
                            .serializeNulls()
                            .create();
                }
            }
        }
        return gson;
    }

    /**
     * 将阿拉伯数字转换为中文数字
     * 如：35 转换成 三十五，只处理 1 到 100，其余返回空字符串
     *
     * @param arabicNumberStr 阿拉伯数字
     * @return 中文数字，如：三十五
     */
    public static String toChineseNumeral(String arabicNumberStr)
    
        {
        String result = "";
        String units = "一二三四五六七八九十";
        // parseInt throws NumberFormatException on non-numeric text; it is not caught here.
        int arabicNumber = Integer.parseInt(arabicNumberStr);
        //最大是100分
        if (arabicNumber <= 0 || arabicNumber > 100) {
            return "";
        }
        // Within the accepted range, only 100 has a hundreds digit, giving "一百".
        int hundreds = arabicNumber / 100;
        if (hundreds > 0) {
            result += units.substring(hundreds - 1, hundreds) + "百";
        }

        // For 100, arabicNumber / 10 is 10; the modulo turns it into 0, so nothing more is added.
        // A tens digit of 1 writes only "十": 15 → "十五", while 35 → "三十五".
        int tens = arabicNumber / 10;
        if (tens >= 10) {
            tens = tens % 10;
        }
        if (tens > 0) {
            result += (tens > 1 ? units.substring(tens - 1, tens) : "") + "十";
        }
        // A zero units digit adds nothing, so 20 → "二十" and 10 → "十".
        int units2 = arabicNumber % 10;
        if (units2 != 0) {
            result += units.substring(units2 - 1, units2);
        }
        return result;
    }

    /**
     * Performs exactly the same steps as parseChineseNumber and returns the same result for every
     * input; see the trace there.
     */
    public static long parseChineseNumberLegacy(String number) {

        number = number.replace("零", "");
        ChineseNumber1x numberYi = new ChineseNumber1x(number);
        ChineseNumber10000 numberWan = new ChineseNumber10000(
                number.replace(numberYi.getMatched(), ""));
        ChineseNumber1000 numberQian = new ChineseNumber1000(
                number.replace(numberYi.getMatched(), "")
                        .replace(numberWan.getMatched(), ""));
        ChineseNumber100 numberBai = new ChineseNumber100(number.replace(numberYi.getMatched(), "")
                .replace(numberWan.getMatched(), "")
                .replace(numberQian.getMatched(), ""));
        ChineseNumber10 numberShi = new ChineseNumber10(number.replace(numberYi.getMatched(), "")
                .replace(numberWan.getMatched(), "")
                .replace(numberQian.getMatched(), "")
                .replace(numberBai.getMatched(), ""));
        ChineseNumber1 numberGe = new ChineseNumber1(number.replace(numberYi.getMatched(), "")
                .replace(numberWan.getMatched(), "")
                .replace(numberQian.getMatched(), "")
                .replace(numberBai.getMatched(), "")
                .replace(numberShi.getMatched(), ""));
        long y = numberYi.getValue();
        long w = numberWan.getValue();
        long q = numberQian.getValue();
        long b = numberBai.getValue();
        long s = numberShi.getValue();
        long g = numberGe.getValue();
        return y + w + q + b + s + g;
    }

    /**
     * Puts each argument in its own capture group and concatenates them: ("a", "b") → "(a)(b)".
     * The ChineseNumber classes use it to form "(digits)(unit)", whose last character is the unit.
     */
    public static String wrapGroups(String... list) {
        StringBuffer output = new StringBuffer();
        for (String s : list) {
            output.append("(").append(s).append(")");
        }
        return output.toString();
    }

    /**
     * Adds a pipe only between items: ("x", "y|z") → "(x)|(y|z)". An empty argument still
     * contributes "()".
     */
    public static String joinAlternatives(String... list) {
        StringBuffer output = new StringBuffer();
        for (String s : list) {
            if (output.length() != 0) {
                output.append("|");
            }
            output.append("(").append(s).append(")");
        }
        return output.toString();
    }

    /**
     * Wraps the text in a character class, so it is read as a set of single characters. Every
     * character of list may repeat one or more times, including the parentheses and pipes produced
     * by joinAlternatives. "(一|壹)|(二)" accepts 一, 壹, 二, '(', ')' and '|'.
     */
    public static String oneOrMore(String list) {
        StringBuffer output = new StringBuffer();
        output.append("[").append(list).append("]+");
        return output.toString();
    }

    /**
     * Same character class with *, so it may match nothing at all. ChineseNumber10 relies on this
     * so that a bare "十" still matches.
     */
    public static String zeroOrMore(String list) {
        StringBuffer output = new StringBuffer();
        output.append("[").append(list).append("]*");
        return output.toString();
    }

    public static String findMatch(String str, String rule) {
        // Returns the text of the leftmost match, or "" when there is none; callers test the
        // result with TextUtils.isEmpty. The rule is compiled on every call, so each ChineseNumber
        // constructor recompiles its patterns.
        Pattern p = Pattern.compile(rule);
        Matcher m = p.matcher(str);
        StringBuffer findSb = new StringBuffer();
        if (m.find()) {
            findSb.append(m.group());
            return findSb.toString();
        } else {
            return "";
        }
    }

    /**
     * 下载网络图片
     */
    public static Single<Bitmap> downloadBitmap(final String url) {
        // No scheduler is set here, so the blocking HTTP work runs on the subscriber's thread.
        // Callers must add subscribeOn with a background scheduler, because Android rejects
        // network access on the main thread.
        return Single.create(new SingleOnSubscribe<Bitmap>() {
            @Override
            public void subscribe(SingleEmitter<Bitmap> emitter) {
                HttpURLConnection conn = null;
                try {
                    URL imageUrl = new URL(url);
                    conn = (HttpURLConnection) imageUrl.openConnection();
                    // Allows 10 s to connect and 30 s to read. A timeout is thrown as an exception
                    // and ends in the onError call of the catch block.
                    conn.setConnectTimeout(10 * 1000);
                    conn.setReadTimeout(30 * 1000);
                    conn.setDoInput(true);
                    conn.connect();
                    int resultCode = conn.getResponseCode();
                    // Only HTTP 200 is decoded. Other codes are logged and reported with the same
                    // generic message used for any exception, so subscribers cannot tell failures
                    // apart by message.
                    if (resultCode == HttpURLConnection.HTTP_OK) {
                        //服务器返回的数据是图片格式
                        InputStream inputStream = conn.getInputStream();
                        Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                        // The stream is closed after the result is emitted; the finally block
                        // disconnects on every path, success or failure.
                        emitter.onSuccess(bitmap);
                        inputStream.close();
                    } else {
                        Logger.log("访问失败：responseCode=" + resultCode);
                        emitter.onError(new Throwable("访问资源失败"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    emitter.onError(new Throwable("访问资源失败"));
                }finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        });
    }

    /**
     * 试题到Json文件
     */

    public static Single<Boolean> exportQuestionTypesToJson(String path, List<QuestionTypeModel> sourceList) {
        // Work runs on the io scheduler and the result arrives on the main thread. FileWriter
        // without append truncates any existing file at path. Each question becomes one JSON
        // object with the keys below in this fixed order, and the list becomes a single array.
        return Single.create(new SingleOnSubscribe<Boolean>() {
            @Override
            public void subscribe(SingleEmitter<Boolean> e) {
                try {
                    JsonWriter writer = new JsonWriter(new FileWriter(new File(path)));
                    writer.beginArray();
                    for (int i = 0; i < sourceList.size(); i++) {
                        QuestionTypeModel q = sourceList.get(i);
                        writer.beginObject();
                        writer.name("sNumber").value(q.getsNumber());
                        writer.name("bNumber").value(q.getbNumber());
                        writer.name("bTitle").value(q.getbTitle());
                        writer.name("optionNum").value(q.getOptionNum());
                        writer.name("uuid").value(q.getUuid());
                        writer.name("type").value(q.getType());
                        writer.name("score").value(q.getScore());
                        writer.name("analysis").value(q.getAnalysis());
                        writer.name("answer").value(q.getAnswer());
                        writer.name("rate").value(q.getRate());
                        writer.name("body").value(q.getBody());
                        writer.name("missingScore").value(q.getMissingScore());
                        writer.name("isCurrent").value(q.isCurrent());
                        writer.endObject();
                    }
                    writer.endArray();
                    writer.flush();
                    writer.close();
                    e.onSuccess(true);
                } catch (Exception err) {
                    err.printStackTrace();
                    // Any exception, such as a null list or an I/O error, is replaced by a generic
                    // message; only the printed stack trace keeps the cause.
                    e.onError(new Throwable("发生未知错误"));
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 批量更新本地数据库中学生的分组
     * type 为 "0" 时写入分组，为 "1" 时清除分组
     */

    public static Single<Boolean> updateStudentGroups(String type, StudentGroupIndexModel studentGroupIndexModel) {
        // Runs on the io scheduler and delivers on the main thread. Type "0" writes each item's
        // groupId, parsed as an int, onto its student row, and "1" writes 0. Any other type
        // changes nothing yet still reports success.
        return Single.create(new SingleOnSubscribe<Boolean>() {
            @Override
            public void subscribe(SingleEmitter<Boolean> e) {
            try{
                // The loop bound is getGroupNmber(), not the list size, so that count must not
                // exceed getList().size() or get(i) throws and the Single fails.
                for (int i = 0; i < studentGroupIndexModel.getGroupNmber(); i++) {
                    int size = studentGroupIndexModel.getList().get(i).getItemBeans().size();
                    if (type.equals("0")) {
                        for (int j = 0; j < size; j++) {
                            String kid = studentGroupIndexModel.getList().get(i).getItemBeans().get(j).getKid();
                            String class_id = studentGroupIndexModel.getClass_id();
                            String groupId = studentGroupIndexModel.getList().get(i).getItemBeans().get(j).getGroupId();
                            //更新数据库同班同Kid的组
                            List<StudentDbModel> studentDbModels= DbUtil.getStudentDbService()
                                    .queryBuilder()
                                    .where(StudentDbModelDao.Properties.Class_id.eq(class_id))
                                    .where(StudentDbModelDao.Properties.Kid.eq(kid))
                                    .build()
                                    .list();
                            // Rows are matched on class id plus kid, and only the first result is
                            // updated. If none matches, get(0) throws and the catch reports an
                            // error. Rows saved earlier in the loop keep their new group, since
                            // nothing here undoes them.
                            studentDbModels.get(0).setGroup(Integer.parseInt(groupId));
                            DbUtil.getStudentDbService().saveOrUpdate(studentDbModels.get(0));
                        }
                    } else if (type.equals("1")) {
                        for (int j = 0; j < size; j++) {
                            String kid = studentGroupIndexModel.getList().get(i).getItemBeans().get(j).getKid();
                            String class_id = studentGroupIndexModel.getClass_id();
                            //更新数据库同班同Kid的组
                            List<StudentDbModel> studentDbModels= DbUtil.getStudentDbService()
                                    .queryBuilder()
                                    .where(StudentDbModelDao.Properties.Class_id.eq(class_id))
                                    .where(StudentDbModelDao.Properties.Kid.eq(kid))
                                    .build()
                                    .list();
                            // Clearing stores 0 as the group value.
                            studentDbModels.get(0).setGroup(0);
                            DbUtil.getStudentDbService().saveOrUpdate(studentDbModels.get(0));
                        }
                    }
                }
                e.onSuccess(true);
                }catch (Exception err) {
                err.printStackTrace();
                e.onError(new Throwable("发生未知错误"));
            }
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 将 RecyclerView 的全部条目绘制到一张图片上
     * 网格模式下每行 6 个条目
     */
    @RequiresApi(api = 17)
    public static Bitmap captureRecyclerView(Activity activity, RecyclerView recyclerView, boolean gridMode, boolean reserved) {
        // Every adapter item is rendered off-screen through a fresh view holder, so the image
        // includes items scrolled out of view. A null adapter returns null.
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        Bitmap bigBitmap;
        if (adapter == null) {
            bigBitmap = null;
        } else {
            int size = adapter.getItemCount();
            int height = 0;
            // Ceiling of size / 6: 13 items → 13 % 6 = 1 → 12 / 6 + 1 = 3 rows; 12 items → 2 rows.
            int rowCount = size % 6 == 0 ? size / 6 : (size - size % 6) / 6 + 1;
            // 使用最大可用内存的 1/8 作为缓存
            int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024L) / 8;
            // LruCache's default sizeOf counts each entry as 1, so cacheSize works here as a limit
            // on the number of entries. Keys are item positions as text.
            LruCache<String, Bitmap> bitmapCache = new LruCache<>(cacheSize);
            for (int i = 0; i < size; i++) {
                // Each holder is created for the item's view type and bound. It is then measured
                // at the RecyclerView's width: EXACTLY in list mode, so items span the full width,
                // and UNSPECIFIED in grid mode, so items take their natural width. Height is
                // always unconstrained.
                RecyclerView.ViewHolder holder = adapter.createViewHolder(recyclerView, adapter.getItemViewType(i));
                adapter.onBindViewHolder(holder, i);
                holder.itemView.measure(
                        View.MeasureSpec.makeMeasureSpec(recyclerView.getWidth(),
                                gridMode ? View.MeasureSpec.UNSPECIFIED : View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                holder.itemView.layout(0, 0, holder.itemView.getMeasuredWidth(), holder.itemView.getMeasuredHeight());
                // The drawing cache supplies a bitmap of the laid-out item. An item whose cache
                // comes back null is not stored and is skipped in both drawing loops.
                holder.itemView.setDrawingCacheEnabled(true);
                holder.itemView.buildDrawingCache();
                Bitmap drawingCache = holder.itemView.getDrawingCache();
                if (drawingCache != null) {
                    bitmapCache.put(String.valueOf(i), drawingCache);
                }
                // List mode sums every item's height. Grid mode adds only items whose index is at
                // most rowCount, i.e. rowCount + 1 items: with 13 items and 3 rows, items 0 to 3.
                if (!gridMode) {
                    height = holder.itemView.getMeasuredHeight() + height;
                } else if (i <= rowCount) {
                    height = holder.itemView.getMeasuredHeight() + height;
                }
            }
            // In grid mode, 50 is added here and another 240 when the bitmap is created. The width
            // grows by 90 when the screen width is 1839 pixels or less.
            if (gridMode) {
                height += 50;
            }
            // Pixel width of the default display, used below by the grid-mode width and x-offset
            // rules.
            int screenWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
            // createBitmap rejects zero dimensions, so a zero total height gets a 100 x 10 bitmap
            // instead. That happens with an empty adapter or zero-height items. The DisplayMetrics
            // argument sets the bitmap's density.
            if (height > 0) {
                bigBitmap = Bitmap.createBitmap(activity.getResources().getDisplayMetrics(),
                        recyclerView.getMeasuredWidth() + (gridMode ? screenWidth <= 1839 ? 90 : 0 : 0),
                        (gridMode ? 240 : 0) + height,
                        Bitmap.Config.ARGB_8888);
            } else {
                bigBitmap = Bitmap.createBitmap(activity.getResources().getDisplayMetrics(), 100, 10,
                        Bitmap.Config.ARGB_8888);
            }
            Canvas bigCanvas = new Canvas(bigBitmap);
            Drawable background = recyclerView.getBackground();
            // Only a solid color background is copied. With any other drawable, the areas behind
            // and between items stay transparent.
            if (background instanceof ColorDrawable) {
                bigCanvas.drawColor(((ColorDrawable) background).getColor());
            }
            int top = 0;
            Paint paint = new Paint();
            // Items are stacked top to bottom at x = 0 in adapter order, each placed right below
            // the previous bitmap's height.
            if (!gridMode) {
                for (int i = 0; i < size; i++) {
                    Bitmap itemBitmap = bitmapCache.get(String.valueOf(i));
                    if (itemBitmap == null) {
                        continue;
                    }
                    bigCanvas.drawBitmap(itemBitmap, 0.0F, top, paint);
                    top += itemBitmap.getHeight();
                }
            } else {
                // Rows step down a fixed 100 pixels whatever the item heights. Columns are spaced
                // 15 pixels apart, starting from a 15-pixel left margin.
                int row = 0;
                int rowTop = 0;
                while (row < rowCount) {
                    int left = 15;
                    for (int col = 0; col < 6; col++) {
                        if (row * 6 + col <= size - 1 && bitmapCache.get(String.valueOf(row * 6 + col)) != null) {
                            Bitmap itemBitmap = bitmapCache.get(String.valueOf(row * 6 + col));
                            if (col == 0) {
                                // Column 0 decides the row's placement. With item width w, the row
                                // needs 6w + 75 pixels; if that is wider than the RecyclerView,
                                // the row starts at x = 0, otherwise offset centres it. Example:
                                // RecyclerView width 1000 and w = 100 → row width 675, offset
                                // (1000 - 675 - 15) / 2 = 155. On a wide screen column 0 is drawn
                                // at 155 and column 1 at 100 + 155 + 15 = 270.
                                int rowWidth = itemBitmap.getWidth() * 6 + 75;
                                if (rowWidth > recyclerView.getMeasuredWidth()) {
                                    bigCanvas.drawBitmap(itemBitmap, 0.0F, rowTop, paint);
                                    left = itemBitmap.getWidth() + left;
                                } else {
                                    // 居中时的左侧偏移
                                    int offset = (recyclerView.getMeasuredWidth() - rowWidth - 15) / 2;
                                    // When the screen width is 1839 or less, column 0 is drawn at
                                    // x = 0, but left still includes offset, so the later columns
                                    // keep their centred positions.
                                    bigCanvas.drawBitmap(itemBitmap, screenWidth <= 1839 ? 0 : offset, rowTop, paint);
                                    left = itemBitmap.getWidth() + offset + left;
                                }
                            } else {
                                bigCanvas.drawBitmap(itemBitmap, left, rowTop, paint);
                                // Each later column is drawn at left, which then advances by this
                                // item's width plus 15.
                                left = itemBitmap.getWidth() + 15 + left;
                            }
                        }
                    }
                    row++;
                    rowTop += 100;
                }
            }
        }
        return bigBitmap;
    }

    /**
     * 保存图片到本地，type 为 2 时文件名带统计标记
     */
    public static String saveBitmap(Bitmap bitmap, int type) {
        // type 2 gives "view_capture<millis>.tongji.png"; any other type gives
        // "view_capture<millis>.png". Every exception is caught and printed, and the returned path
        // is non-empty once built, even if the write then failed.
        String saveImgPath = "";
        try {
            String time = String.valueOf(System.currentTimeMillis());
            String filename = "view_capture" + time + (type == 2 ? ".tongji" : "") + ".png";
            saveImgPath = FileHelper.getInstance().getImageDir() + "/" + filename;
            FileOutputStream fos = new FileOutputStream(saveImgPath);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();

            // The caller's bitmap is recycled after the write, so the caller must not draw or
            // reuse it after this call.
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
                System.gc();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return saveImgPath;
    }

    /**
     * 格式化分数，去掉小数末尾多余的 0，空值显示为 "--"
     */
    public static String formatScore(String score) {
        // Null or empty input shows "--", and text without a dot is returned unchanged. Decimal
        // text goes through CommUtils.formatDouble, and the trimming below assumes the result ends
        // in a decimal part. A formatted "85.50" becomes "85.5"; "85.00" first loses one character
        // to "85.0", then two more to "85". Non-numeric text containing a dot makes parseDouble
        // throw NumberFormatException.
        if (TextUtils.isEmpty(score)) {
            score = "--";
        } else if (score.contains(".")) {
            score = "" + CommUtils.formatDouble(Double.parseDouble(score));
            if (score.endsWith("0")) {
                score = score.substring(0, score.length() - 1);
                if (score.endsWith("0")) {
                    // Removing two characters drops the second trailing zero together with the
                    // decimal point.
                    score = score.substring(0, score.length() - 2);
                } else if (score.endsWith(".")) {
                    score = score.substring(0, score.length() - 1);
                }
            }
        }
        return score;
    }


    /**
     * Parses the segment that ends in 亿. Field initializers run before the constructor body, so
     * the sub-parts start as zero-valued defaults. They stay that way when no 亿 segment is found,
     * and getValue is then 0.
     */
    public static class ChineseNumber1x {

        private final long multiplier = 100000000;

        /**
         * Matches a run of digits, 零 and the lower units 十, 百, 千, 万 ending in 亿. In "三千五百亿二十" it
         * takes "三千五百亿" and leaves "二十" for the lower stages.
         */
        private final String yiPattern = wrapGroups(
                oneOrMore(joinAlternatives("零",
                        "一|壹",
                        "二|两|貳|贰",
                        "叁|參|三",
                        "肆|四",
                        "五|伍",
                        "陸|陆|六",
                        "柒|七",
                        "捌|八",
                        "九|玖",
                        "十|拾",
                        "佰|百",
                        "千|仟",
                        "万|萬")),
                        "億|亿");

        private ChineseNumber10000 wanPart = new ChineseNumber10000();
        private ChineseNumber1000 qianPart = new ChineseNumber1000();
        private ChineseNumber100 baiPart = new ChineseNumber100();
        private ChineseNumber10 shiPart = new ChineseNumber10();
        private ChineseNumber1 gePart = new ChineseNumber1();

        private String matched = "";

        public ChineseNumber1x(String s) {
            matched = findMatch(s, yiPattern);
            if (!TextUtils.isEmpty(matched)) {
                // Drops the trailing unit character and parses what precedes it with the same
                // cascade as parseChineseNumber, minus the 亿 stage. "三千五百" gives 3000 + 500, so
                // getValue returns 3500 × 100000000.
                String substring = matched.subSequence(0, matched.length() - 1).toString();
                wanPart = new ChineseNumber10000(substring);
                qianPart = new ChineseNumber1000(substring.replace(wanPart.getMatched(), ""));
                baiPart = new ChineseNumber100(substring.replace(wanPart.getMatched(), "").replace(qianPart.getMatched(), ""));
                shiPart = new ChineseNumber10(substring.replace(wanPart.getMatched(), "")
                        .replace(qianPart.getMatched(), "")
                        .replace(baiPart.getMatched(), ""));
                gePart = new ChineseNumber1(substring.replace(wanPart.getMatched(), "")
                        .replace(qianPart.getMatched(), "")
                        .replace(baiPart.getMatched(), "")
                        .replace(shiPart.getMatched(), ""));
            }
        }

        /**
         * Sum of the parts times 10^8. The 万 part already carries its own 10^4, so "一万亿" gives
         * 10^12.
         */
        public long getValue() {
            return (wanPart.getValue() + qianPart.getValue()
                    + baiPart.getValue() + shiPart.getValue() + gePart.getValue()) * multiplier;
        }

        public String getMatched() {
            return matched;
        }
    }

    /**
     * Same scheme one level down: digits with 十, 百 and 千 before 万. The prefix is split into 千, 百,
     * 十 and single-digit parts; the no-argument constructor gives a zero-valued default for
     * ChineseNumber1x.
     */
    public static class ChineseNumber10000 {

        private final long multiplier = 10000;

        private final String wanPattern = wrapGroups(
                oneOrMore(joinAlternatives("零",
                        "一|壹",
                        "二|两|貳|贰",
                        "叁|參|三",
                        "肆|四",
                        "五|伍",
                        "陸|陆|六",
                        "柒|七",
                        "捌|八",
                        "九|玖",
                        "十|拾",
                        "佰|百",
                        "千|仟")),
                        "万|萬");

        private ChineseNumber1000 qianPart = new ChineseNumber1000();
        private ChineseNumber100 baiPart = new ChineseNumber100();
        private ChineseNumber10 shiPart = new ChineseNumber10();
        private ChineseNumber1 gePart = new ChineseNumber1();

        private String matched = "";

        public ChineseNumber10000() {
        }

        public ChineseNumber10000(String s) {
            matched = findMatch(s, wanPattern);
            if (!TextUtils.isEmpty(matched)) {
                // Example: "三千五百万" → prefix "三千五百" → 3000 + 500 → getValue 3500 × 10000 =
                // 35000000.
                String substring = matched.subSequence(0, matched.length() - 1).toString();
                qianPart = new ChineseNumber1000(substring);
                baiPart = new ChineseNumber100(substring.replace(qianPart.getMatched(), ""));
                shiPart = new ChineseNumber10(substring.replace(qianPart.getMatched(), "")
                        .replace(baiPart.getMatched(), ""));
                gePart = new ChineseNumber1(substring.replace(qianPart.getMatched(), "")
                        .replace(baiPart.getMatched(), "")
                        .replace(shiPart.getMatched(), ""));
            }
        }

        public long getValue() {
            return (qianPart.getValue() + baiPart.getValue() + shiPart.getValue() + gePart.getValue()) * multiplier;
        }

        public String getMatched() {
            return matched;
        }
    }

    /**
     * Handles the segment ending in 千. The no-argument constructor leaves a zero-valued default,
     * used as the initial part in the higher classes.
     */
    public static class ChineseNumber1000 {

        private final long multiplier = 1000;

        private final String qianPattern = wrapGroups(
                oneOrMore(joinAlternatives("零",
                        "一|壹",
                        "二|两|貳|贰",
                        "叁|參|三",
                        "肆|四",
                        "五|伍",
                        "陸|陆|六",
                        "柒|七",
                        "捌|八",
                        "九|玖",
                        "十|拾",
                        "佰|百")),
                        "千|仟");

        private String matched = "";

        private ChineseNumber1 gePart = new ChineseNumber1();

        public ChineseNumber1000() {
        }

        public ChineseNumber1000(String s) {
            matched = findMatch(s, qianPattern);
            if (!TextUtils.isEmpty(matched)) {
                // The text before 千 is read as one digit by ChineseNumber1 and multiplied by 1000,
                // so "五千" is 5000.
                String substring = matched.subSequence(0, matched.length() - 1).toString();
                gePart = new ChineseNumber1(substring);
            }
        }

        public long getValue() {
            return gePart.getValue() * multiplier;
        }

        public String getMatched() {
            return matched;
        }
    }

    /**
     * Handles the segment ending in 百. 百 itself is not in this character class, so one match
     * cannot run past the first 百.
     */
    public static class ChineseNumber100 {

        private final long multiplier = 100;

        private final String baiPattern = wrapGroups(
                oneOrMore(joinAlternatives("零",
                        "一|壹",
                        "二|两|貳|贰",
                        "叁|參|三",
                        "肆|四",
                        "五|伍",
                        "陸|陆|六",
                        "柒|七",
                        "捌|八",
                        "九|玖",
                        "十|拾")),
                        "佰|百");

        private String matched = "";

        private ChineseNumber1 gePart = new ChineseNumber1();

        public ChineseNumber100() {

        }

        public ChineseNumber100(String s) {
            matched = findMatch(s, baiPattern);
            if (!TextUtils.isEmpty(matched)) {
                // The digit before 百 is multiplied by 100: "二百" → 2 × 100 = 200.
                String substring = matched.subSequence(0, matched.length() - 1).toString();
                gePart = new ChineseNumber1(substring);
            }
        }

        public long getValue() {
            return gePart.getValue() * multiplier;
        }

        public String getMatched() {
            return matched;
        }
    }

    /**
     * Handles the segment ending in 十; unlike the higher classes, it accepts the unit with no
     * digit in front.
     */
    public static class ChineseNumber10 {

        private final long multiplier = 10;

        /**
         * Built with zeroOrMore and an empty first alternative, so zero digits before 十 are
         * allowed; the empty alternative only adds the "()" characters to the class.
         */
        private final String shiPattern = wrapGroups(
                zeroOrMore(joinAlternatives("",
                        "零",
                        "一|壹",
                        "二|两|貳|贰",
                        "叁|參|三",
                        "肆|四",
                        "五|伍",
                        "陸|陆|六",
                        "柒|七",
                        "捌|八",
                        "九|玖")),
                        "十|拾");

        private String matched = "";

        private ChineseNumber1 gePart = new ChineseNumber1();

        public ChineseNumber10() {

        }

        public ChineseNumber10(String s) {
            matched = findMatch(s, shiPattern);
            if (!TextUtils.isEmpty(matched)) {
                // Examples: "二十" → prefix "二" → 20; a bare "十" → empty prefix → 一 → 10.
                String substring = matched.subSequence(0, matched.length() - 1).toString();
                // 单独的“十”按“一十”处理
                if (TextUtils.isEmpty(substring)) {
                    substring = "一";
                }
                gePart = new ChineseNumber1(substring);
            }
        }

        public long getValue() {
            return gePart.getValue() * multiplier;
        }

        public String getMatched() {
            return matched;
        }
    }

    /**
     * Value of a single digit; empty or null text, or text with no recognised digit, keeps the
     * default 0.
     */
    public static class ChineseNumber1 {
        private long value = 0;

        public ChineseNumber1() {
        }

        public ChineseNumber1(String s) {
            if (!TextUtils.isEmpty(s)) {
                // Checks run in a fixed order from 零 to 九, and the first digit group found
                // anywhere in s wins. With several digit characters the result follows this order,
                // not their position: "二一" gives 1.
                if (!TextUtils.isEmpty(findMatch(s, "零"))) {
                    value = 0;
                } else if (!TextUtils.isEmpty(findMatch(s, "一|壹"))) {
                    value = 1;
                } else if (!TextUtils.isEmpty(findMatch(s, "二|两|貳|贰"))) {
                    value = 2;
                } else if (!TextUtils.isEmpty(findMatch(s, "叁|參|三"))) {
                    value = 3;
                } else if (!TextUtils.isEmpty(findMatch(s, "肆|四"))) {
                    value = 4;
                } else if (!TextUtils.isEmpty(findMatch(s, "五|伍"))) {
                    value = 5;
                } else if (!TextUtils.isEmpty(findMatch(s, "陸|陆|六"))) {
                    value = 6;
                } else if (!TextUtils.isEmpty(findMatch(s, "柒|七"))) {
                    value = 7;
                } else if (!TextUtils.isEmpty(findMatch(s, "捌|八"))) {
                    value = 8;
                } else if (!TextUtils.isEmpty(findMatch(s, "九|玖"))) {
                    value = 9;
                }
            }
        }

        public long getValue() {
            return value;
        }
    }

}
