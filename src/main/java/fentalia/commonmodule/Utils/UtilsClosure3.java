package fentalia.commonmodule.Utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

final class UtilsClosure3 implements SingleOnSubscribe<Bitmap>{
    String url;

    @Override
    public void subscribe(SingleEmitter<Bitmap> emitter) {
        HttpURLConnection conn = null;
        try {
            URL url = new URL(this.url);
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(10 * 1000);
            conn.setReadTimeout(30 * 1000);
            conn.setDoInput(true);
            conn.connect();
            int resultCode = conn.getResponseCode();
            if (resultCode == HttpURLConnection.HTTP_OK) {
                //服务器返回的数据是图片格式
                InputStream inputStream = conn.getInputStream();
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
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
}
