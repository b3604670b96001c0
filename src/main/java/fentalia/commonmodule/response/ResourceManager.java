/*
 * Wraps access to the ResourceModel table behind one shared instance, with every call going
 * through DbUtil.getResourceService(). Saves run asynchronously: save(model) wraps the model in a
 * list, save(list) returns a Single, and that Single calls SaveOrUpdate on an RxJava io thread and
 * delivers the result on the Android main thread. Queries run synchronously on the caller's thread
 * and return null, not an empty list, when their guard rejects the input. Deletes run in the
 * background, and callers get no result back.
 */
package fentalia.commonmodule.response;

import android.text.TextUtils;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import fentalia.commonmodule.db.DbUtil;
import fentalia.commonmodule.db.resource.ResourceModel;
import fentalia.commonmodule.db.resource.ResourceModelDao;

public class ResourceManager {
    /**
     * Shared instance, left null until the first getInstance call creates it.
     */
    static private ResourceManager mResourceManager;
    public static ResourceManager getInstance(){
        // The null check and the construction both happen under the class lock, so two threads
        // making the first call at the same time still produce one instance.
        synchronized (ResourceManager.class){
            if (mResourceManager == null){
                mResourceManager = new ResourceManager();
            }
        }
        return mResourceManager;
    }

    /**
     * The constructor is private, so getInstance is the only way to obtain an instance.
     */
    private ResourceManager(){};

    public long getCount(){
        return DbUtil.getResourceService().count();
    }

    /**
     * Wrapping the single model in a one-element list sends single saves and batch saves down the
     * same path.
     */
    public Single<Boolean> save(final ResourceModel model){
        final List<ResourceModel> list = new ArrayList<>();
        list.add(model);
        return save(list);
    }

    public Single<Boolean> save(final List<ResourceModel> resourceModel){

        // Nothing runs until the Single is subscribed. Once it is, the save runs on an io thread
        // and success or error reaches the subscriber on the main thread. If the subscriber has
        // already disposed, nothing is emitted. An exception from the save becomes onError instead
        // of escaping the thread.
        return Single.create(new SingleOnSubscribe<Boolean>() {
            @Override
            public void subscribe(SingleEmitter<Boolean> e) {
                if (!e.isDisposed()){
                    try{
                        e.onSuccess(SaveOrUpdate(resourceModel));
                    }catch (Exception ex){
                        e.onError(ex);
                    }
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Runs synchronously on the calling thread. It returns true whenever saveOrUpdate returns
     * normally, so a failure shows up only as an exception.
     */
    public Boolean SaveOrUpdate(List<ResourceModel> list){
        DbUtil.getResourceService().saveOrUpdate(list);
        return true;
    }

    /**
     * 按节点、教材、课程查询资源（排除 file_type 为 9 的记录）
     */
    public List<ResourceModel> queryFinal(int node_id, int book_id, int course_id) {
        // A negative node id returns null without querying, so callers must null-check. For
        // example, -1 gives null while 0 still runs the query.
        if (node_id < 0) {
            return null;
        }
        // Each where call adds one more condition that every returned row must meet.
        return DbUtil
                .getResourceService().queryBuilder().
                        where(ResourceModelDao.Properties.Node_id.eq(node_id))
                .where(ResourceModelDao.Properties.Book_id.eq(book_id))
                .where(ResourceModelDao.Properties.Course_id.eq(course_id))
                .where(ResourceModelDao.Properties.File_type.notEq(9))
                .build().list();
    }

    /**
     * 按节点、教材、课程及 reserve_5 查询资源（排除 file_type 为 9 的记录）
     */
    public List<ResourceModel> queryFinal(int node_id, int book_id, int course_id,int klass_id) {
        if (node_id < 0) {
            return null;
        }
        // klass_id is turned into text before it is compared with Reserve_5. For example, 12
        // matches the stored value "12" but not "012".
        return DbUtil
                .getResourceService().queryBuilder().
                        where(ResourceModelDao.Properties.Node_id.eq(node_id))
                .where(ResourceModelDao.Properties.Book_id.eq(book_id))
                .where(ResourceModelDao.Properties.Course_id.eq(course_id))
                .where(ResourceModelDao.Properties.Reserve_5.eq(klass_id + ""))
                .where(ResourceModelDao.Properties.File_type.notEq(9))
                .build().list();
    }

    /**
     * 根据uuid查询记录
     */
    public List<ResourceModel> queryFinal(String uuid) {
        // A null or empty uuid returns null without touching the database.
        if (TextUtils.isEmpty(uuid)) {
            return null;
        }
        // The uuid is passed as the argument for the single ? placeholder in the where clause.
        return DbUtil
                .getResourceService().query(" where uuid=? ", uuid);
    }

    /**
     * 按给定条件语句及参数查询记录
     */
    public List<ResourceModel> queryFinal(String sql,String... selectionArg){
        // An empty clause returns null. Otherwise the caller supplies the whole where clause, and
        // its ? placeholders are matched in order with selectionArg.
        if(TextUtils.isEmpty(sql)){
            return null;
        }
        return DbUtil
                .getResourceService().query(sql,selectionArg);
    }


    /**
     * Fire-and-forget: the delete runs on an io thread and the observer below ignores both success
     * and error, so callers cannot learn the outcome.
     */
    public void delete(final ResourceModel resourceModel){
        Single.create(new SingleOnSubscribe<Boolean>() {
            @Override
            public void subscribe(SingleEmitter<Boolean> e) {
                // Catching the exception sends it to onError rather than letting it escape the io
                // thread.
                try{
                    DbUtil.getResourceService().delete(resourceModel);
                    e.onSuccess(true);
                }catch (Exception ex){
                    e.onError(ex);
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(Boolean aBoolean) {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });
    }

}
