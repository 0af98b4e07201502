/*
 * Serves MediaStore requests in tests from an in-memory SQLite database with images, audio and
 * video tables of MediaStore-style columns. install() registers the provider for the media
 * authority, and onCreate builds the tables. Query, insert, update and delete each pick their
 * table from the second path segment of the uri. Insert returns the uri with the new row id
 * appended.
 */
package sia.filetransfer.sharefile.fragment;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

/**
 * Test stand-in for the device's media provider (authority "media"): Robolectric has none, so
 * MediaStore's external images, audio and video tables are kept in an in-memory SQLite database.
 * Install it with {@link #install()}, then put rows in through ContentResolver.insert.
 */
public class FakeMediaStore extends ContentProvider {

    private SQLiteDatabase db;

    public static void install() {
        Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        // A null path gives an in-memory database, so each provider instance starts empty.
        db = SQLiteDatabase.create(null);
        String common = "_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, _display_name TEXT, mime_type TEXT,"
                + " _data TEXT, _size INTEGER, date_added INTEGER, date_modified INTEGER";
        db.execSQL("CREATE TABLE images (" + common + ")");
        // is_music defaults to 1, so inserted audio counts as music unless a test sets it.
        db.execSQL("CREATE TABLE audio (" + common + ", artist TEXT, album TEXT, album_id INTEGER,"
                + " duration INTEGER, is_music INTEGER DEFAULT 1, title_key TEXT)");
        db.execSQL("CREATE TABLE video (" + common + ", artist TEXT, album TEXT, duration INTEGER)");
        return true;
    }

    // content://media/external/{images,audio,video}/media[/id]
    private static String table(Uri uri) {
        return uri.getPathSegments().get(1);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (table(uri).equals("audio") && !values.containsKey("title_key")) {
            // title_key is filled from title before the insert, so queries that sort or filter on
            // it find a value.
            values.put("title_key", values.getAsString("title"));
        }
        // SQLiteDatabase.insert returns -1 on failure, and that value would be appended as the id.
        return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Thumbnail tables are not kept: nothing to delete there.
        return uri.getPathSegments().get(2).equals("media") ? db.delete(table(uri), selection, selectionArgs) : 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(table(uri), values, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        // No MIME types are reported for any uri.
        return null;
    }
}
