package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Stand-in for the device's media store (authority "media"), which Robolectric lacks. It is the
 * host's part: the start and the tests register it, not the app's manifest. Its rows (what a
 * device's media scanner would add) are inserted by whoever runs it; it keeps them in SQLite and
 * answers queries and deletes of .../<id> for every media URI as one table of files; as on a
 * device, a delete through the images or video URIs takes only a row of that media type.
 */
public class MediaProvider extends ContentProvider {
    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, duration INTEGER,"
                        + " _size INTEGER, media_type INTEGER, date_added INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return helper.getReadableDatabase().query("files", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, helper.getWritableDatabase().insert("files", null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String kind = uri.getPathSegments().get(1);
        String id = uri.getLastPathSegment();
        if (kind.equals("images") || kind.equals("video")) {
            int type = kind.equals("images") ? MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE
                    : MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
            return helper.getWritableDatabase().delete("files", "_id = ? AND media_type = ?",
                    new String[]{id, String.valueOf(type)});
        }
        return helper.getWritableDatabase().delete("files", "_id = ?", new String[]{id});
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // update ignores its arguments and changes no row, whereas the platform's media provider
        // updates the matching rows.
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        // getType gives null for every URI here, unlike the platform provider, which reports a
        // MIME type for media URIs.
        return null;
    }
}
