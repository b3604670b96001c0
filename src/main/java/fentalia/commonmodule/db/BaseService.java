/*
 * Generic wrapper that forwards inserts, updates, deletes and queries to one greenDAO AbstractDao
 * for entity type T with key type K; each table's subclass passes its DAO to the constructor. The
 * list variants use the DAO's InTx methods, so a batch is written inside one transaction.
 */
package fentalia.commonmodule.db;

import java.util.List;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.query.QueryBuilder;

/**
 * 数据库业务处理基类，各表的 Service 继承它
 */
public class BaseService<T, K> {

    private AbstractDao<T, K> mDao;

    public BaseService(AbstractDao dao) {
        mDao = dao;
    }

    public void save(T item) {
        mDao.insert(item);
    }

    public void save(List<T> items) {
        mDao.insertInTx(items);
    }

    /**
     * 主键相同的记录会被替换
     *
     * @return 是否保存成功
     */
    public boolean saveOrUpdate(T item) {
        // insertOrReplace returns the row id, and -1 is treated here as a failed save.
        return mDao.insertOrReplace(item) != -1;
    }

    public void saveOrUpdate(List<T> items) {
        mDao.insertOrReplaceInTx(items);
    }

    public void update(T item) {
        mDao.update(item);
    }

    public void delete(T item) {
        mDao.delete(item);
    }

    public void delete(List<T> items) {
        mDao.deleteInTx(items);
    }

    public void deleteByKey(K key) {
        mDao.deleteByKey(key);
    }

    public void deleteAll() {
        mDao.deleteAll();
    }

    /**
     * Returns null when no row has this key.
     */
    public T query(K key) {
        return mDao.load(key);
    }

    /**
     * @param where 如 " where class_id=? "
     */
    public List<T> query(String where, String... params) {
        // where is appended after the DAO's own SELECT, so it must start with a clause such as
        // WHERE and use ? placeholders, which params fill in order.
        return mDao.queryRaw(where, params);
    }

    public List<T> queryAll() {
        return mDao.loadAll();
    }

    public QueryBuilder<T> queryBuilder() {
        return mDao.queryBuilder();
    }

    public long count() {
        return mDao.count();
    }
}
