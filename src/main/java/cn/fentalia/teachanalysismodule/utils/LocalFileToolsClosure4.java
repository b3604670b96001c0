package cn.fentalia.teachanalysismodule.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import io.reactivex.functions.Function;

import java.io.FileInputStream;
import java.io.FileNotFoundException;

final class LocalFileToolsClosure4 implements Function<Context, Bitmap> {

    String filePath;

    @Override
    public Bitmap apply(Context context) {
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeStream(new FileInputStream(filePath));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return bitmap;
    }
}
