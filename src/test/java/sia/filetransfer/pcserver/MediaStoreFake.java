package sia.filetransfer.pcserver;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

/**
 * Test stand-in for the device's media provider (Robolectric has none): MediaStore's external
 * images and video tables in an in-memory SQLite database; thumbnail and audio rows are none.
 */
public class MediaStoreFake extends ContentProvider {
    private SQLiteDatabase db;

    public static void install() {
        Robolectric.setupContentProvider(MediaStoreFake.class, MediaStore.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        String common = "_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, _display_name TEXT, mime_type TEXT, _data TEXT, _size INTEGER";
        db.execSQL("CREATE TABLE images (" + common + ")");
        db.execSQL("CREATE TABLE video (" + common + ", artist TEXT, album TEXT, duration INTEGER)");
        return true;
    }

    // content://media/external/{images,video}/media[/id]; null for thumbnails and audio
    private static String table(Uri uri) {
        String kind = uri.getPathSegments().get(1);
        return uri.getPathSegments().get(2).equals("media") && !kind.equals("audio") ? kind : null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return table(uri) == null ? 0 : db.delete(table(uri), selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
