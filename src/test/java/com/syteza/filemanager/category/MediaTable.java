package com.syteza.filemanager.category;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * The phone's MediaStore (authority "media"), which Robolectric lacks: one SQLite table of files;
 * rows inserted under .../images/..., .../audio/..., .../video/... get that media type, and queries
 * on those URIs see only their type. Selections and sort orders are the caller's own.
 */
public class MediaTable extends ContentProvider {
    private SQLiteDatabase db;

    public static MediaTable install() {
        return Robolectric.setupContentProvider(MediaTable.class, "media");
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("create table files (_id integer primary key, _data text, _display_name text, title text,"
                + " date_modified integer, date_added integer, datetaken integer, _size integer, width integer,"
                + " height integer, orientation integer, mime_type text, media_type integer, bucket_id text,"
                + " bucket_display_name text, duration integer, is_pending integer default 0,"
                + " is_trashed integer default 0, relative_path text, owner_package_name text, parent integer, format integer default 0)");
        return true;
    }

    /** Adds a row for the file as the media scanner would, under the given media collection. */
    public static void add(Uri collection, File file, String mimeType) {
        ContentValues row = new ContentValues();
        row.put("_data", file.getAbsolutePath());
        row.put("_display_name", file.getName());
        row.put("title", file.getName());
        row.put("_size", file.length());
        row.put("mime_type", mimeType);
        row.put("date_modified", file.lastModified() / 1000);
        row.put("date_added", file.lastModified() / 1000);
        row.put("bucket_id", String.valueOf(file.getParent().toLowerCase().hashCode()));
        row.put("bucket_display_name", file.getParentFile().getName());
        if (mimeType != null && mimeType.startsWith("image/")) {
            android.graphics.BitmapFactory.Options bounds = new android.graphics.BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            android.graphics.BitmapFactory.decodeFile(file.getAbsolutePath(), bounds);
            row.put("width", bounds.outWidth);
            row.put("height", bounds.outHeight);
        }
        RuntimeEnvironment.getApplication().getContentResolver().insert(collection, row);
    }

    /** Adds a row for each file to the files collection, its MIME type from its extension. */
    public static void index(File... files) {
        for (File file : files) {
            String ext = MimeTypeMap.getFileExtensionFromUrl(file.getName());
            add(MediaStore.Files.getContentUri("external"), file,
                    file.isDirectory() ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext));
        }
    }

    private static int mediaType(Uri uri) {
        String path = uri.getPath();
        if (path.contains("/images/")) return 1;
        if (path.contains("/audio/")) return 2;
        if (path.contains("/video/")) return 3;
        return -1;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        int type = mediaType(uri);
        String where = type < 0 ? selection : "media_type = " + type + (selection == null || selection.isEmpty() ? "" : " and (" + selection + ")");
        return db.query("files", projection, where, args, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) { return null; }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        if (mediaType(uri) > 0) row.put("media_type", mediaType(uri));
        return ContentUris.withAppendedId(uri, db.insert("files", null, row));
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) { return db.delete("files", selection, args); }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update("files", values, selection, args);
    }
}
