/*
 * Maps StudentDbModel objects to and from the STUDENT_DB_MODEL SQLite table for greenDAO's
 * AbstractDao. createTable and dropTable manage the table. bindValues turns an entity into
 * prepared-statement parameters, and the two readEntity methods and readKey rebuild it from a
 * cursor row. updateKeyAfterInsert and getKey link the entity's id to the SQLite row id. Every one
 * of these depends on the same fifteen-column order from _id to GROUP, kept in Properties, the
 * CREATE TABLE text and each bind and read index. Adding or moving a column means changing all of
 * them together.
 */
package fentalia.commonmodule.db.student;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import fentalia.commonmodule.db.DaoSession;

/**
 * DAO for table "STUDENT_DB_MODEL".
*/
public class StudentDbModelDao extends AbstractDao<StudentDbModel, Long> {

    public static final String TABLENAME = "STUDENT_DB_MODEL";

    /**
     * Properties of entity StudentDbModel.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The arguments are ordinal, Java type, property name, primary-key flag and column name.
         * The ordinal is the column's position in a cursor row, read at offset plus that number.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Kid = new Property(1, String.class, "kid", false, "KID");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property Sequence_no = new Property(3, String.class, "sequence_no", false, "SEQUENCE_NO");
        public final static Property Student_id = new Property(4, String.class, "student_id", false, "STUDENT_ID");
        public final static Property Class_id = new Property(5, String.class, "class_id", false, "CLASS_ID");
        public final static Property Device_sn = new Property(6, String.class, "device_sn", false, "DEVICE_SN");
        public final static Property User_id = new Property(7, String.class, "user_id", false, "USER_ID");
        public final static Property Grade_id = new Property(8, String.class, "grade_id", false, "GRADE_ID");
        public final static Property Wacom_sn = new Property(9, String.class, "wacom_sn", false, "WACOM_SN");
        public final static Property Online = new Property(10, boolean.class, "online", false, "ONLINE");
        public final static Property Checked = new Property(11, boolean.class, "checked", false, "CHECKED");
        public final static Property Lock = new Property(12, boolean.class, "lock", false, "LOCK");
        public final static Property Corrected = new Property(13, boolean.class, "corrected", false, "CORRECTED");
        /**
         * Its column name GROUP is a SQL keyword. createTable wraps each name in quotes, and
         * SQLite reads a quoted keyword in a column definition as a name.
         */
        public final static Property Group = new Property(14, int.class, "group", false, "GROUP");
    }


    public StudentDbModelDao(DaoConfig config) {
        super(config);
    }
    
    public StudentDbModelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so calling it
        // again on an existing table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'STUDENT_DB_MODEL' (" +
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'KID' TEXT," + // 1: kid
                "'NAME' TEXT," + // 2: name
                "'SEQUENCE_NO' TEXT," + // 3: sequence_no
                "'STUDENT_ID' TEXT," + // 4: student_id
                "'CLASS_ID' TEXT," + // 5: class_id
                "'DEVICE_SN' TEXT," + // 6: device_sn
                "'USER_ID' TEXT," + // 7: user_id
                "'GRADE_ID' TEXT," + // 8: grade_id
                "'WACOM_SN' TEXT," + // 9: wacom_sn
                "'ONLINE' INTEGER NOT NULL ," + // 10: online
                "'CHECKED' INTEGER NOT NULL ," + // 11: checked
                "'LOCK' INTEGER NOT NULL ," + // 12: lock
                "'CORRECTED' INTEGER NOT NULL ," + // 13: corrected
                "'GROUP' INTEGER NOT NULL);"); // 14: group
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there makes execSQL throw an
        // SQLException.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'STUDENT_DB_MODEL'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, StudentDbModel entity) {
        // Clearing first makes every parameter skipped below NULL. A null id then lets
        // AUTOINCREMENT choose the key, and null text fields never keep the previous entity's
        // values.
        stmt.clearBindings();
    
        Long id = entity.getId();
        if (id != null) {
            // Bind indexes are one above the ordinal: id, ordinal 0, binds at 1, and group,
            // ordinal 14, binds at 15.
            stmt.bindLong(1, id);
        }
    
        String kid = entity.getKid();
        if (kid != null) {
            stmt.bindString(2, kid);
        }
    
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
    
        String sequence_no = entity.getSequence_no();
        if (sequence_no != null) {
            stmt.bindString(4, sequence_no);
        }
    
        String student_id = entity.getStudent_id();
        if (student_id != null) {
            stmt.bindString(5, student_id);
        }
    
        String class_id = entity.getClass_id();
        if (class_id != null) {
            stmt.bindString(6, class_id);
        }
    
        String device_sn = entity.getDevice_sn();
        if (device_sn != null) {
            stmt.bindString(7, device_sn);
        }
    
        String user_id = entity.getUser_id();
        if (user_id != null) {
            stmt.bindString(8, user_id);
        }
    
        String grade_id = entity.getGrade_id();
        if (grade_id != null) {
            stmt.bindString(9, grade_id);
        }
    
        String wacom_sn = entity.getWacom_sn();
        if (wacom_sn != null) {
            stmt.bindString(10, wacom_sn);
        }
        // Booleans are written as 1 or 0 because SQLite has no boolean type. readEntity turns any
        // non-zero value back into true.
        stmt.bindLong(11, entity.isOnline() ? 1L: 0L);
        stmt.bindLong(12, entity.isChecked() ? 1L: 0L);
        stmt.bindLong(13, entity.isLock() ? 1L: 0L);
        stmt.bindLong(14, entity.isCorrected() ? 1L: 0L);
        stmt.bindLong(15, entity.getGroup());
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public StudentDbModel readEntity(Cursor cursor, int offset) {
        // Each column is read at offset plus its ordinal, so with offset 0 wacom_sn comes from
        // column 9. Text columns are checked with isNull so that NULL stays null, while the NOT
        // NULL integer columns are read directly.
        StudentDbModel entity = new StudentDbModel(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // kid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // sequence_no
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // student_id
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // class_id
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // device_sn
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // user_id
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // grade_id
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // wacom_sn
            cursor.getShort(offset + 10) != 0, // online
            cursor.getShort(offset + 11) != 0, // checked
            cursor.getShort(offset + 12) != 0, // lock
            cursor.getShort(offset + 13) != 0, // corrected
            cursor.getInt(offset + 14) // group
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, StudentDbModel entity, int offset) {
        // Fills an existing entity in place with the same offsets and null handling as the
        // constructor-based readEntity. The two must change together whenever a column changes.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setKid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setSequence_no(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setStudent_id(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setClass_id(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setDevice_sn(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setUser_id(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setGrade_id(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setWacom_sn(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setOnline(cursor.getShort(offset + 10) != 0);
        entity.setChecked(cursor.getShort(offset + 11) != 0);
        entity.setLock(cursor.getShort(offset + 12) != 0);
        entity.setCorrected(cursor.getShort(offset + 13) != 0);
        entity.setGroup(cursor.getInt(offset + 14));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(StudentDbModel entity, long rowId) {
        // Writes the row id SQLite assigned back into the entity. For example, a student inserted
        // with a null id that gets row id 12 afterwards returns 12 from getId.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(StudentDbModel entity) {
        // A null entity yields a null key instead of a NullPointerException; so does an entity not
        // yet inserted.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true tells AbstractDao that entities of this class may be changed after
        // creation, which updateKeyAfterInsert relies on to set the id.
        return true;
    }
    
}
