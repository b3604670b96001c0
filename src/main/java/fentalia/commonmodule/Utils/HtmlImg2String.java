/*
 * Turns a resource path into text that can be embedded in a page. Relative paths get the
 * file-server base from K12OkHttpUtils. URLs ending in .html or .json are fetched as text.
 * Anything else is loaded as an image, recompressed by ImageCompressEngine to JPEG, Base64-encoded
 * and wrapped in an img tag with a data URI. Failures give an empty string, and all network reads
 * block the calling thread.
 */
package fentalia.commonmodule.Utils;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class HtmlImg2String {
    public static String loadHtml(Context context ,String url) {
        if (TextUtils.isEmpty(url))
            return "";
        // Anything not starting with "http" (which also covers "https") counts as relative to the
        // file-server base.
        if (!url.startsWith("http")) {
            url = K12OkHttpUtils.getFileUrl(context) + url;
        }
        if (url.endsWith(".html") || url.endsWith(".json")) {
            return loadTextFromUrl(url);
        }else {
            return loadImage(url);
        }
    }

    public static String loadImage(String resurl) {
        InputStream stream = null;
        try {
            // loadImage is also public for local files: non-http paths are read from the file
            // system.
            if (resurl.startsWith("http")) {
                stream = openUrlStream(resurl);
            }else {
                stream = new FileInputStream(new File(resurl));
            }
            if (stream != null) {
                // decodeStream yields null for undecodable data; the engine then throws, which
                // lands in the catch and returns "".
                ImageCompressEngine engine = new ImageCompressEngine(resurl, BitmapFactory.decodeStream(stream));
                String base64 = engine.compressToBase64();
                // Takes the text after the last dot, e.g. ".../pic.png" gives "png", which becomes
                // the data:image subtype.
                String extension = resurl.substring(resurl.lastIndexOf(".") + 1);
                StringBuffer buffer = new StringBuffer();
                buffer.append("<img alt=\"Embedded Image\" src=\"data:image/").append(extension).append(";base64,").append(base64).append("\" />");
                return buffer.toString();
            }
        }catch (Exception e){
            Logger.log("compress image error :"+resurl);
            e.printStackTrace();
        }finally {
            // The stream is closed on every path, including after an exception.
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return  "";
    }


    private static String loadTextFromUrl(String url) {
        InputStream stream = openUrlStream(url);
        if (stream == null) {
            return "";
        }
        return readStreamToString(stream);
    }

    private static InputStream openUrlStream(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Three-second connect timeout.
            connection.setConnectTimeout(3000);
            connection.setRequestMethod("GET");
            // Only HTTP 200 yields a stream; other codes and exceptions return null, which
            // loadTextFromUrl turns into "".
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                return connection.getInputStream();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static String readStreamToString(InputStream stream) {
        // Uses the platform default charset; each line is re-joined with '\n', so "\r\n" endings
        // become "\n" and a trailing newline is always added.
        BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
        StringBuilder builder = new StringBuilder();
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line).append('\n');
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return builder.toString();
    }
}
