/*
 * Keeps cached response text per URL in a database table reached through DbUtil's http cache
 * service. The Single-returning methods do their database work on the RxJava io scheduler and
 * deliver results on the Android main thread, while queryFinal and saveStringFinal do the same
 * work synchronously on the caller's thread. Non-string models are Java-serialized and
 * Base64-encoded before storage, and query reverses that, while queryString hands back the stored
 * text as is. A save is skipped but still reported as success when the row already stored for the
 * URL has a non-empty extra equal to the new one.
 */
package fentalia.commonmodule.db;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

import fentalia.commonmodule.db.cache.HttpCacheModel;

import org.apache.commons.codec.binary.Base64;

public final class HttpCacheManager {

    // http cache数据库操作
    private static HttpCacheManager mCacheManager;

    /**
     * 获取单例
     *
     * @return 单例
     */
    public static HttpCacheManager getInstance() {
        // Every call takes the class lock, so concurrent first calls still create only one
        // instance, which all callers then share.
        synchronized (HttpCacheManager.class) {
            if (mCacheManager == null) {
                mCacheManager = new HttpCacheManager();
            }
        }
        return mCacheManager;
    }

    private HttpCacheManager() {
    }

    /**
     * @params url 缓存地址
     * @returns 返回缓存的字符串
     * @Desc 获取一个url对于的缓存，获取字符串類型
     */
    public Single<String> queryString(@NonNull final String url) {
        return Single.create(new SingleOnSubscribe<String>() {
            @Override
            public void subscribe(SingleEmitter<String> e) {
                try {
                    // queryFinal yields null both for an empty url and when no row matches.
                    String result = queryFinal(url);
                    if (result == null) {
                        if (!e.isDisposed()) {
                            e.onSuccess(null);
                        }
                    } else {
                        e.onSuccess(result);
                    }
                } catch (Exception ex) {
                    // Database failures are logged and passed to the subscriber as an error.
                    ThrowableExtension.printStackTrace(ex);
                    e.onError(ex);
                }

            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * @params url 缓存地址
     * @returns 返回反序列化后的缓存对象
     * @Desc 获取一个url对于的缓存，根据传入的类型获取指定的类型
     */
    public <T> Single<T> query(@NonNull final String url) {
        return Single.create(new SingleOnSubscribe<T>() {
            @Override
            public void subscribe(SingleEmitter<T> e) {
                try {
                    // A missing row, an empty stored string and text that cannot be deserialized
                    // all come back as null here and end in the "no data" error below, so a
                    // subscriber cannot tell these cases apart.
                    Object obj = parseString2Object(queryFinal(url));
                    if (obj == null) {
                        if (e.isDisposed()) {
                            return;
                        } else {
                            e.onError(new Throwable("no data"));
                            return;
                        }
                    } else {
                        // The cast is unchecked, so the caller must ask for the type that was
                        // stored; a mismatch only surfaces where the subscriber uses the value.
                        e.onSuccess((T) obj);
                    }
                } catch (Exception ex) {
                    ThrowableExtension.printStackTrace(ex);
                    e.onError(ex);
                }

            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * @returns 返回总的http cache的数量
     * @Desc 获取总的http cache的数量
     */
    public long getCount() {
        // Runs synchronously on the calling thread, unlike the Single-based methods.
        return DbUtil.getHttpCacheService().count();
    }

    /**
     * @params url 缓存地址
     * @params model 需要缓存的数据模型
     * @returns 返回是否保持成功的结果
     * @Desc 保存一个url对于的缓存
     */
    public Single<Boolean> save(@NonNull final String url, @NonNull final Object model,
                                @Nullable final String extra,
                                final String extra2,
                                final String md5) {
        return Single.create(new SingleOnSubscribe<Boolean>() {
            @Override
            public void subscribe(SingleEmitter<Boolean> e) {
                String result;
                // Strings are stored raw, so read them back with queryString; query expects the
                // serialized Base64 form that other models get.
                if (model instanceof String) {
                    result = (String) model;
                } else {
                    // Yields null when serialization fails, for example for an object that is not
                    // Serializable, and the empty check below turns that into false.
                    result = parseModel2String(model);
                }
                // Nothing is written for an empty result, and the subscriber gets false rather
                // than an error.
                if (TextUtils.isEmpty(result)) {
                    if (!e.isDisposed()) {
                        e.onSuccess(false);
                    }
                } else {
                    HttpCacheModel cacheModel = new HttpCacheModel(url);
                    cacheModel.setExtra(extra);
                    cacheModel.setResult(result);
                    cacheModel.setExtra2(extra2);
                    cacheModel.setMd5(md5);
                    // When the subscriber has already disposed, the database write is skipped
                    // entirely, not just its result.
                    if (!e.isDisposed()) {
                        try {
                            e.onSuccess(saveStringFinal(cacheModel));
                        } catch (Exception ex) {
                            ThrowableExtension.printStackTrace(ex);
                            e.onError(ex);
                        }
                    }
                }

            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * @params url 缓存地址
     * @params model 需要缓存的数据模型
     * @returns 返回是否保持成功的结果
     * @Desc 保存一个url对于的缓存
     */
    public Single<Boolean> save(@NonNull String url, @NonNull Object model, @Nullable String extra) {
        return save(url, model, extra, "", "");
    }

    /**
     * 保存cache model,url 相同的会替换（已有记录的extra 相同时不更新）。
     *
     * @param cacheModel cacheModel
     * @return 是否成功
     */
    public Single<Boolean> save(final HttpCacheModel cacheModel) {
        return Single.create(new SingleOnSubscribe<Boolean>() {
            @Override
            public void subscribe(SingleEmitter<Boolean> e) {
                // There is no try/catch here, because Single.create routes an exception thrown in
                // subscribe to the subscriber as an error.
                if (!e.isDisposed()) {
                    e.onSuccess(saveStringFinal(cacheModel));
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * @returns 返回是否保持成功的结果
     * @Desc 保存一个url对于的缓存
     */
    public Boolean saveStringFinal(final HttpCacheModel cacheModel) {
        // These three checks return false without touching the database when the model, its url or
        // its result is missing or empty.
        if (cacheModel == null) {
            return false;
        }
        if (TextUtils.isEmpty(cacheModel.getUrl())) {
            return false;
        }
        if (TextUtils.isEmpty(cacheModel.getResult())) {
            return false;
        }
        cacheModel.setUrl(cacheModel.getUrl());
        HttpCacheModel model = DbUtil.getHttpCacheService().query(cacheModel.getUrl());
        // Example: a stored extra "v2" and a new extra "v2" return true with no write, even if the
        // new result differs; a stored extra that is null or empty never blocks the write.
        if (model != null && !TextUtils.isEmpty(model.getExtra())// extra_ 不为空
                && model.getExtra().equals(cacheModel.getExtra()) // extra_ 相同
        ) {
            return true;
        } else {
            // Inserts or replaces the row for this url and returns the service's success flag.
            return DbUtil.getHttpCacheService().saveOrUpdate(cacheModel);
        }
    }

    /**
     * @returns 返回缓存的字符串，没有缓存时返回null
     * @Desc 获取一个url对于的缓存，获取字符串類型
     */
    public String queryFinal(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        List<HttpCacheModel> models = DbUtil.getHttpCacheService()
                .query(" where url=? ", url);
        if (models == null || models.size() == 0) {
            return null;
        }
        // If several rows share the url, only the first one returned is used.
        return models.get(0).getResult();
    }

    /**
     * 将对象序列化后编码成Base64字符串，失败时返回null
     */
    private static String parseModel2String(Object object) {
        // The class lock lets only one serialization run at a time across all threads.
        synchronized (HttpCacheManager.class) {
            String result = null;
            if (object != null) {
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                try {
                    ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
                    objectOutputStream.writeObject(object);
                    // Base64 turns the serialized bytes into text that fits the result field and
                    // that parseString2Object can decode back.
                    result = new String(Base64.encodeBase64(byteArrayOutputStream.toByteArray()));
                    objectOutputStream.close();
                } catch (IOException e) {
                    ThrowableExtension.printStackTrace(e);
                    return null;
                }
            }
            return result;
        }
    }

    /**
     * @Desc 将Base64字符串反序列化成Object 如果不能解析成功则会在返回时候返回null
     */
    public static Object parseString2Object(String obj) {
        if (!TextUtils.isEmpty(obj)) {
            byte[] byteArray = Base64.decodeBase64(obj.getBytes());
            ByteArrayInputStream bais = new ByteArrayInputStream(byteArray);
            ObjectInputStream bis;
            Object object = null;
            try {
                bis = new ObjectInputStream(bais);
                object = bis.readObject();
                bis.close();
            } catch (Exception e) {
                // Any failure, such as bad Base64, a corrupt stream or a class that cannot be
                // found, is logged and leaves the result null.
                ThrowableExtension.printStackTrace(e);
            }
            return object;
        }
        // Null or empty input returns null without decoding.
        return null;
    }

}
