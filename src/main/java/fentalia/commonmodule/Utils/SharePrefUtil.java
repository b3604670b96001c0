/*
 * Reads and writes values in one private SharedPreferences file through static helpers that all
 * share a lazily opened handle, so the Context passed on the first call opens the file and later
 * Contexts are not used. Every write goes through commit, which returns only after the value is
 * written. putObject and getObject store any object as a Base64 string of its Java serialization,
 * so reading a key returns a new deserialized instance rather than the object that was put.
 */
package fentalia.commonmodule.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.apache.commons.codec.binary.Base64;

/**
 * Description: android preferences store
 */

public class SharePrefUtil {

    private static String TAG = SharePrefUtil.class.getSimpleName();
    private static String PREFS_NAME = "k12cloud_sl_teacher_config";

    private static SharedPreferences sharedPrefs;

    public static void putBoolean2(Context context, String name, boolean val) {
        if (sharedPrefs == null) {
            sharedPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }
        sharedPrefs.edit().putBoolean(name, val).commit();
    }

    public static void putString2(Context context, String name, String val) {
        if (sharedPrefs == null) {
            sharedPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }
        sharedPrefs.edit().putString(name, val).commit();
    }

    public static void remove2(Context context, String key) {
        if (sharedPrefs == null) {
            sharedPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }
        sharedPrefs.edit().remove(key).commit();
    }

    public static void putInt2(Context context, String name, int val) {
        if (sharedPrefs == null) {
            sharedPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }
        sharedPrefs.edit().putInt(name, val).commit();
    }

    public static String getString(Context context, String name, String defVal) {
        if (sharedPrefs == null) {
            sharedPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }
        // Returns defVal when the key is absent; SharedPreferences throws ClassCastException if
        // the key holds a value of another type, and the same holds for getInt and getBoolean.
        return sharedPrefs.getString(name, defVal);
    }

    public static int getInt(Context context, String name, int defVal) {
        if (sharedPrefs == null) {
            sharedPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }
        return sharedPrefs.getInt(name, defVal);
    }

    public static boolean getBoolean(Context context, String name, boolean defVal) {
        if (sharedPrefs == null) {
            sharedPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }
        return sharedPrefs.getBoolean(name, defVal);
    }

    public static void putObject(Context context, String key, Object object) {
        if (sharedPrefs == null) {
            sharedPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            // The object and everything it references must be Serializable; otherwise writeObject
            // throws NotSerializableException, which is an IOException, so the catch below prints
            // it and nothing is stored under the key.
            ObjectOutputStream out = new ObjectOutputStream(baos);
            out.writeObject(object);
            // Base64 turns the serialized bytes into ASCII text, so the binary data fits in a
            // string preference without losing bytes.
            String objectVal = new String(Base64.encodeBase64(baos.toByteArray()));
            sharedPrefs.edit().putString(key, objectVal).commit();
            out.close();
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    public static Object getObject(Context context, String key) {
        Object object = null;
        if (sharedPrefs == null) {
            sharedPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }
        String objectVal = sharedPrefs.getString(key, null);
        // Both a missing key, which gives null, and an empty string skip decoding, so the method
        // returns null in either case.
        if (!TextUtils.isEmpty(objectVal)) {
            byte[] buffer = Base64.decodeBase64(objectVal.getBytes());
            ByteArrayInputStream bais = new ByteArrayInputStream(buffer);
            try {
                ObjectInputStream in = new ObjectInputStream(bais);
                object = in.readObject();
                in.close();
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return object;
    }

}
