package testhost;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Test host: the platform's media index (MediaStore, authority "media"), which on a device lists the files its scanner
 * finds on the storage; Robolectric's own (FakeMediaProvider) holds only rows inserted into it, and TabletStorage
 * registers this one in its place. A query of a volume's files (content://media/external/file) is answered from the
 * files on the mounted storage as they are now: each file is a row of MediaStore's file columns (_id, _data,
 * _display_name, mime_type from the name's extension as the platform gives it, _size, date_modified in seconds), and
 * the query's projection, selection and order run on those rows in SQLite, as on a device. The internal volume holds
 * no files here.
 */
public class MediaIndex extends ContentProvider {

    /**
     * Keeps each path's _id the same across queries while the provider lives. New paths take the
     * next number (first file 1, second 2), and entries are never removed, so an id is never
     * reused.
     */
    private final Map<String, Long> ids = new HashMap<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // A fresh in-memory database per query, filled from the files present now, so each answer
        // reflects the storage at that moment.
        SQLiteDatabase db = SQLiteDatabase.create(null);
        try {
            db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT, mime_type TEXT,"
                    + " _size INTEGER, date_modified INTEGER)");
            // The first path segment names the volume, so a URI with no path segment throws here.
            if ("external".equals(uri.getPathSegments().get(0))) {
                index(db, Environment.getExternalStorageDirectory());
            }
            Cursor rows = db.query("files", projection, selection, selectionArgs, null, null, sortOrder);
            // Rows are copied into a MatrixCursor because the database is closed before returning.
            // Integers stay Long; every other type, including null, goes through getString.
            MatrixCursor answer = new MatrixCursor(rows.getColumnNames());
            while (rows.moveToNext()) {
                Object[] row = new Object[rows.getColumnCount()];
                for (int i = 0; i < row.length; i++) {
                    row[i] = rows.getType(i) == Cursor.FIELD_TYPE_INTEGER ? (Object) rows.getLong(i) : rows.getString(i);
                }
                answer.addRow(row);
            }
            rows.close();
            return answer;
        } finally {
            db.close();
        }
    }

    private void index(SQLiteDatabase db, File folder) {
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            // Subfolders are searched recursively, and folders themselves are never rows.
            if (file.isDirectory()) {
                index(db, file);
                continue;
            }
            String name = file.getName();
            Long id = ids.get(file.getPath());
            if (id == null) {
                id = ids.size() + 1L;
                ids.put(file.getPath(), id);
            }
            ContentValues row = new ContentValues();
            row.put("_id", id);
            row.put("_data", file.getPath());
            row.put("_display_name", name);
            // The extension is taken after the last dot and lowercased, so "Photo.JPG" looks up
            // "jpg". A name without a dot looks up the whole name, and an unknown extension stores
            // a null mime_type.
            row.put("mime_type", MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(name.lastIndexOf('.') + 1).toLowerCase()));
            row.put("_size", file.length());
            // Milliseconds to whole seconds, rounded down: 1500 ms gives 1.
            row.put("date_modified", file.lastModified() / 1000);
            db.insert("files", null, row);
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /** Nothing is written into the index: a file saved on the storage is in it from then on, as the device's scanner finds it. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
