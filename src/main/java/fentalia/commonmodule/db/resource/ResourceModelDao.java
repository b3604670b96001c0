/*
 * Maps ResourceModel objects to rows of the RESOURCE_MODEL SQLite table for greenDAO, keyed by a
 * text primary key. Properties fixes each column's ordinal, name and Java type. createTable builds
 * the columns in that same order. bindValues writes an entity into a statement at index ordinal
 * plus one, and both readEntity methods read it back at cursor offset plus ordinal. These
 * orderings must stay in step: adding, removing or reordering a column means changing Properties,
 * the CREATE statement, bindValues and both readers together. The key always comes from the entity
 * itself, never from the SQLite row id.
 */
package fentalia.commonmodule.db.resource;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import fentalia.commonmodule.db.DaoSession;

/**
 * DAO for table "RESOURCE_MODEL".
*/
public class ResourceModelDao extends AbstractDao<ResourceModel, String> {

    /**
     * Table name matching the literal used in createTable and dropTable; those strings repeat it
     * rather than reference it, so a rename must touch all three.
     */
    public static final String TABLENAME = "RESOURCE_MODEL";

    /**
     * Properties of entity ResourceModel.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each Property's first argument is its ordinal, which is also its column position counted
         * from the row offset and its bind index minus one; PriKey is the only one flagged as
         * primary key.
         */
        public final static Property PriKey = new Property(0, String.class, "priKey", true, "PRI_KEY");
        public final static Property Uuid = new Property(1, String.class, "uuid", false, "UUID");
        public final static Property Module_id = new Property(2, String.class, "module_id", false, "MODULE_ID");
        public final static Property Course_id = new Property(3, String.class, "course_id", false, "COURSE_ID");
        public final static Property Title = new Property(4, String.class, "title", false, "TITLE");
        public final static Property Book_id = new Property(5, String.class, "book_id", false, "BOOK_ID");
        public final static Property Node_id = new Property(6, String.class, "node_id", false, "NODE_ID");
        public final static Property Class_id = new Property(7, String.class, "class_id", false, "CLASS_ID");
        public final static Property Grade_id = new Property(8, String.class, "grade_id", false, "GRADE_ID");
        public final static Property Item_id = new Property(9, String.class, "item_id", false, "ITEM_ID");
        public final static Property Upload_time = new Property(10, String.class, "upload_time", false, "UPLOAD_TIME");
        public final static Property Download_time = new Property(11, String.class, "download_time", false, "DOWNLOAD_TIME");
        /**
         * Downloading and Exam_type are the only Integer properties; they map to INTEGER columns,
         * are bound with bindLong and are read with getInt.
         */
        public final static Property Downloading = new Property(12, Integer.class, "downloading", false, "DOWNLOADING");
        public final static Property File_type = new Property(13, String.class, "file_type", false, "FILE_TYPE");
        public final static Property File_size = new Property(14, String.class, "file_size", false, "FILE_SIZE");
        public final static Property Exam_type = new Property(15, Integer.class, "exam_type", false, "EXAM_TYPE");
        public final static Property Net_url = new Property(16, String.class, "net_url", false, "NET_URL");
        public final static Property Local_path = new Property(17, String.class, "local_path", false, "LOCAL_PATH");
        public final static Property Pdf_path = new Property(18, String.class, "pdf_path", false, "PDF_PATH");
        public final static Property Folder_path = new Property(19, String.class, "folder_path", false, "FOLDER_PATH");
        public final static Property Zip_path = new Property(20, String.class, "zip_path", false, "ZIP_PATH");
        /**
         * RESERVE_1 to RESERVE_5 are plain nullable text columns, handled exactly like the other
         * optional fields.
         */
        public final static Property Reserve_1 = new Property(21, String.class, "reserve_1", false, "RESERVE_1");
        public final static Property Reserve_2 = new Property(22, String.class, "reserve_2", false, "RESERVE_2");
        public final static Property Reserve_3 = new Property(23, String.class, "reserve_3", false, "RESERVE_3");
        public final static Property Reserve_4 = new Property(24, String.class, "reserve_4", false, "RESERVE_4");
        public final static Property Reserve_5 = new Property(25, String.class, "reserve_5", false, "RESERVE_5");
    }


    public ResourceModelDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Also hands the owning DaoSession to AbstractDao; neither constructor does more than delegate
     * to the base class.
     */
    public ResourceModelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so calling it on
        // an existing table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The first five columns are NOT NULL, matching bindValues binding them without a null
        // check and the readers reading them without isNull; the other 21 are nullable. Column
        // order here must equal the Properties ordinals.
        db.execSQL("CREATE TABLE " + constraint + "'RESOURCE_MODEL' (" +
                "'PRI_KEY' TEXT PRIMARY KEY NOT NULL ," + // 0: priKey
                "'UUID' TEXT NOT NULL ," + // 1: uuid
                "'MODULE_ID' TEXT NOT NULL ," + // 2: module_id
                "'COURSE_ID' TEXT NOT NULL ," + // 3: course_id
                "'TITLE' TEXT NOT NULL ," + // 4: title
                "'BOOK_ID' TEXT," + // 5: book_id
                "'NODE_ID' TEXT," + // 6: node_id
                "'CLASS_ID' TEXT," + // 7: class_id
                "'GRADE_ID' TEXT," + // 8: grade_id
                "'ITEM_ID' TEXT," + // 9: item_id
                "'UPLOAD_TIME' TEXT," + // 10: upload_time
                "'DOWNLOAD_TIME' TEXT," + // 11: download_time
                "'DOWNLOADING' INTEGER," + // 12: downloading
                "'FILE_TYPE' TEXT," + // 13: file_type
                "'FILE_SIZE' TEXT," + // 14: file_size
                "'EXAM_TYPE' INTEGER," + // 15: exam_type
                "'NET_URL' TEXT," + // 16: net_url
                "'LOCAL_PATH' TEXT," + // 17: local_path
                "'PDF_PATH' TEXT," + // 18: pdf_path
                "'FOLDER_PATH' TEXT," + // 19: folder_path
                "'ZIP_PATH' TEXT," + // 20: zip_path
                "'RESERVE_1' TEXT," + // 21: reserve_1
                "'RESERVE_2' TEXT," + // 22: reserve_2
                "'RESERVE_3' TEXT," + // 23: reserve_3
                "'RESERVE_4' TEXT," + // 24: reserve_4
                "'RESERVE_5' TEXT);"); // 25: reserve_5
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that is absent makes execSQL throw an
        // SQLException.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'RESOURCE_MODEL'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, ResourceModel entity) {
        // The statement object is reused across entities, so earlier bindings are cleared first;
        // otherwise a null field skipped below would keep the previous entity's value instead of
        // becoming SQL NULL.
        stmt.clearBindings();
        // Bind indices are 1-based, so ordinal 0 (PRI_KEY) goes to index 1 and ZIP_PATH at ordinal
        // 20 to index 21. These five required fields have no null check, and Android's bindString
        // rejects null with IllegalArgumentException, so they must be set before an insert or
        // update.
        stmt.bindString(1, entity.getPriKey());
        stmt.bindString(2, entity.getUuid());
        stmt.bindString(3, entity.getModule_id());
        stmt.bindString(4, entity.getCourse_id());
        stmt.bindString(5, entity.getTitle());
    
        // Each optional field is bound only when non-null; a skipped index stays NULL after
        // clearBindings. For example, an entity with book_id null but node_id set writes NULL to
        // BOOK_ID and the string to NODE_ID.
        String book_id = entity.getBook_id();
        if (book_id != null) {
            stmt.bindString(6, book_id);
        }
    
        String node_id = entity.getNode_id();
        if (node_id != null) {
            stmt.bindString(7, node_id);
        }
    
        String class_id = entity.getClass_id();
        if (class_id != null) {
            stmt.bindString(8, class_id);
        }
    
        String grade_id = entity.getGrade_id();
        if (grade_id != null) {
            stmt.bindString(9, grade_id);
        }
    
        String item_id = entity.getItem_id();
        if (item_id != null) {
            stmt.bindString(10, item_id);
        }
    
        String upload_time = entity.getUpload_time();
        if (upload_time != null) {
            stmt.bindString(11, upload_time);
        }
    
        String download_time = entity.getDownload_time();
        if (download_time != null) {
            stmt.bindString(12, download_time);
        }
    
        Integer downloading = entity.getDownloading();
        if (downloading != null) {
            // The Integer is unboxed and widened to long for bindLong, and lands in the INTEGER
            // column.
            stmt.bindLong(13, downloading);
        }
    
        String file_type = entity.getFile_type();
        if (file_type != null) {
            stmt.bindString(14, file_type);
        }
    
        String file_size = entity.getFile_size();
        if (file_size != null) {
            stmt.bindString(15, file_size);
        }
    
        Integer exam_type = entity.getExam_type();
        if (exam_type != null) {
            stmt.bindLong(16, exam_type);
        }
    
        String net_url = entity.getNet_url();
        if (net_url != null) {
            stmt.bindString(17, net_url);
        }
    
        String local_path = entity.getLocal_path();
        if (local_path != null) {
            stmt.bindString(18, local_path);
        }
    
        String pdf_path = entity.getPdf_path();
        if (pdf_path != null) {
            stmt.bindString(19, pdf_path);
        }
    
        String folder_path = entity.getFolder_path();
        if (folder_path != null) {
            stmt.bindString(20, folder_path);
        }
    
        String zip_path = entity.getZip_path();
        if (zip_path != null) {
            stmt.bindString(21, zip_path);
        }
    
        String reserve_1 = entity.getReserve_1();
        if (reserve_1 != null) {
            stmt.bindString(22, reserve_1);
        }
    
        String reserve_2 = entity.getReserve_2();
        if (reserve_2 != null) {
            stmt.bindString(23, reserve_2);
        }
    
        String reserve_3 = entity.getReserve_3();
        if (reserve_3 != null) {
            stmt.bindString(24, reserve_3);
        }
    
        String reserve_4 = entity.getReserve_4();
        if (reserve_4 != null) {
            stmt.bindString(25, reserve_4);
        }
    
        String reserve_5 = entity.getReserve_5();
        if (reserve_5 != null) {
            // RESERVE_5 has ordinal 25, so 26 is the highest index bound here.
            stmt.bindString(26, reserve_5);
        }
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is the PRI_KEY column, the first of this entity's columns; offset is where those
        // columns start in the cursor row.
        return cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public ResourceModel readEntity(Cursor cursor, int offset) {
        // Required columns are read straight with getString. Every nullable column is checked with
        // isNull first because getInt and getString cannot signal a missing value as Java null on
        // their own. For example, a row whose DOWNLOADING is NULL gives downloading null, while a
        // stored 1 gives Integer 1.
        ResourceModel entity = new ResourceModel(
            cursor.getString(offset + 0), // priKey
            cursor.getString(offset + 1), // uuid
            cursor.getString(offset + 2), // module_id
            cursor.getString(offset + 3), // course_id
            cursor.getString(offset + 4), // title
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // book_id
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // node_id
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // class_id
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // grade_id
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // item_id
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // upload_time
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // download_time
            cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12), // downloading
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // file_type
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // file_size
            cursor.isNull(offset + 15) ? null : cursor.getInt(offset + 15), // exam_type
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // net_url
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // local_path
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // pdf_path
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // folder_path
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // zip_path
            cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), // reserve_1
            cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22), // reserve_2
            cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23), // reserve_3
            cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24), // reserve_4
            cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25) // reserve_5
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ResourceModel entity, int offset) {
        // Refreshes an existing instance in place from the same column layout as the
        // constructor-based reader, overwriting every field including the key.
        entity.setPriKey(cursor.getString(offset + 0));
        entity.setUuid(cursor.getString(offset + 1));
        entity.setModule_id(cursor.getString(offset + 2));
        entity.setCourse_id(cursor.getString(offset + 3));
        entity.setTitle(cursor.getString(offset + 4));
        entity.setBook_id(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setNode_id(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setClass_id(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setGrade_id(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setItem_id(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setUpload_time(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setDownload_time(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        // DOWNLOADING at offset 12 uses the same isNull guard as the constructor path, so a NULL
        // column sets downloading to null rather than a number.
        entity.setDownloading(cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12));
        entity.setFile_type(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setFile_size(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setExam_type(cursor.isNull(offset + 15) ? null : cursor.getInt(offset + 15));
        entity.setNet_url(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setLocal_path(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setPdf_path(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setFolder_path(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setZip_path(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setReserve_1(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setReserve_2(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        entity.setReserve_3(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
        entity.setReserve_4(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
        entity.setReserve_5(cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(ResourceModel entity, long rowId) {
        // The key is the text PRI_KEY supplied by the entity, so the rowId from the insert is
        // ignored and the entity's own key is returned unchanged.
        return entity.getPriKey();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(ResourceModel entity) {
        // A null entity yields a null key instead of a NullPointerException.
        if(entity != null) {
            return entity.getPriKey();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Tells AbstractDao that ResourceModel entities are updateable, which the in-place
        // readEntity and its setters make possible.
        return true;
    }
    
}
