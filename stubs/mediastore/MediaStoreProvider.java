// Stand-in for the system media provider, which Robolectric lacks: the images table of authority "media" in an
// SQLite database. The selection is wrapped in parentheses and the sort order ends the statement, as the old
// provider built its SQL, so selections like "... GROUP BY (1" and orders like "... DESC limit N" work. An
// insert fills the name, size and folder (bucket) columns from the file's path where they are missing, and
// notifies the collection's observers.
// Tests and the start register it with Robolectric.setupContentProvider(MediaStoreProvider.class, "media").
package mediastore;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;
import java.util.Locale;

public class MediaStoreProvider extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // create(null) makes an in-memory database, so every row is lost when the provider is
        // created again, unlike the system provider, which keeps its rows.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT,"
                + " _size INTEGER, mime_type TEXT, title TEXT, date_added INTEGER, date_modified INTEGER,"
                + " datetaken INTEGER, orientation INTEGER, bucket_id TEXT, bucket_display_name TEXT,"
                + " latitude DOUBLE, longitude DOUBLE, width INTEGER, height INTEGER)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        StringBuilder sql = new StringBuilder("SELECT ");
        sql.append(projection == null ? "*" : String.join(", ", projection)).append(" FROM images");
        String[] args = selectionArgs;
        // For a single-item address, the given selection and its arguments are dropped; the system
        // provider combines them with the id.
        if (isItem(uri)) {
            sql.append(" WHERE _id = ?");
            args = new String[] { uri.getLastPathSegment() };
        } else if (selection != null && !selection.isEmpty()) {
            sql.append(" WHERE (").append(selection).append(')');
        }
        if (sortOrder != null && !sortOrder.isEmpty()) {
            sql.append(" ORDER BY ").append(sortOrder);
        }
        Cursor cursor = db.rawQuery(sql.toString(), args);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        File file = new File(row.getAsString(MediaStore.Images.ImageColumns.DATA));
        File folder = file.getParentFile();
        if (!row.containsKey(MediaStore.Images.ImageColumns.DISPLAY_NAME)) {
            row.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, file.getName());
        }
        if (!row.containsKey(MediaStore.Images.ImageColumns.SIZE)) {
            row.put(MediaStore.Images.ImageColumns.SIZE, file.length());
        }
        if (!row.containsKey(MediaStore.Images.ImageColumns.BUCKET_ID)) {
            row.put(MediaStore.Images.ImageColumns.BUCKET_ID,
                    String.valueOf(folder.getAbsolutePath().toLowerCase(Locale.ROOT).hashCode()));
        }
        if (!row.containsKey(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME)) {
            row.put(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, folder.getName());
        }
        long id = db.insert("images", null, row);
        getContext().getContentResolver().notifyChange(uri, null);
        // The row's address is always built on the external images collection, whatever uri was
        // passed in.
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
    }

    /**
     * MediaStore.scanFile, which the platform calls for a camera request's file output: the file
     * gets its row, and the answer carries the row's address.
     */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (!"scan_file".equals(method)) {
            return null;
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.ImageColumns.DATA, arg);
        Bundle answer = new Bundle();
        answer.putParcelable(Intent.EXTRA_STREAM, insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values));
        return answer;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("the app updates no media rows");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("the app deletes no media rows");
    }

    @Override
    public String getType(Uri uri) {
        return isItem(uri) ? "vnd.android.cursor.item/image" : "vnd.android.cursor.dir/image";
    }

    private static boolean isItem(Uri uri) {
        String last = uri.getLastPathSegment();
        return last != null && last.matches("\\d+");
    }
}
