package com.syteza.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;

import org.robolectric.RuntimeEnvironment;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.robolectric.Shadows.shadowOf;

/** F5: other apps browse the app's files through the documents provider of the manifest. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DocProviderTest {
    private static final String AUTHORITY = "com.syteza.filemanager.documents";

    @Test
    public void listsAndCreatesDocumentsOnceMediaMayBeRead() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ContentResolver resolver = app.getContentResolver();
        File dir = new File(app.getFilesDir(), "docs");
        new File(dir, "sub").mkdirs();
        new File(dir, ".hidden").createNewFile();
        new File(dir, "photo.jpg").createNewFile();
        Uri children = DocumentsContract.buildChildDocumentsUri(AUTHORITY, dir.getPath());

        // without a media permission nothing is listed
        assertNull(resolver.query(children, null, (Bundle) null, null));

        shadowOf(app).grantPermissions("android.permission.READ_MEDIA_IMAGES");
        try (Cursor cursor = resolver.query(children, null, (Bundle) null, null)) {
            assertEquals(2, cursor.getCount());
            while (cursor.moveToNext()) {
                String name = cursor.getString(cursor.getColumnIndexOrThrow("_display_name"));
                String mime = cursor.getString(cursor.getColumnIndexOrThrow("mime_type"));
                int flags = cursor.getInt(cursor.getColumnIndexOrThrow("flags"));
                if (name.equals("sub")) {
                    assertEquals(DocumentsContract.Document.MIME_TYPE_DIR, mime);
                    assertTrue((flags & DocumentsContract.Document.FLAG_DIR_SUPPORTS_CREATE) != 0);
                } else {
                    assertEquals("photo.jpg", name);
                    assertEquals("image/jpeg", mime);
                    assertTrue((flags & DocumentsContract.Document.FLAG_SUPPORTS_THUMBNAIL) != 0);
                }
            }
        }

        // a picker lists the provider by its one root, the shared storage
        try (Cursor roots = resolver.query(DocumentsContract.buildRootsUri(AUTHORITY), null, (Bundle) null, null)) {
            assertEquals(1, roots.getCount());
            roots.moveToFirst();
            assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath(),
                    roots.getString(roots.getColumnIndexOrThrow(DocumentsContract.Root.COLUMN_DOCUMENT_ID)));
            assertTrue((roots.getInt(roots.getColumnIndexOrThrow(DocumentsContract.Root.COLUMN_FLAGS))
                    & DocumentsContract.Root.FLAG_SUPPORTS_CREATE) != 0);
        }

        Uri parent = DocumentsContract.buildDocumentUri(AUTHORITY, dir.getPath());
        Uri created = DocumentsContract.createDocument(resolver, parent, "text/plain", "note.txt");
        assertEquals(new File(dir, "note.txt").getPath(), DocumentsContract.getDocumentId(created));
        assertTrue(new File(dir, "note.txt").isFile());
    }

    /** F5: a picker's new folder is made as a folder. */
    @Test
    public void createsAFolder() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File dir = new File(app.getFilesDir(), "docs");
        dir.mkdirs();
        Uri parent = DocumentsContract.buildDocumentUri(AUTHORITY, dir.getPath());
        Uri created = DocumentsContract.createDocument(app.getContentResolver(), parent,
                DocumentsContract.Document.MIME_TYPE_DIR, "album");
        assertEquals(new File(dir, "album").getPath(), DocumentsContract.getDocumentId(created));
        assertTrue(new File(dir, "album").isDirectory());
    }
}
