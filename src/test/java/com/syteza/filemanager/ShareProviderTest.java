package com.syteza.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** F3: a file is shared as a content URI of the manifest's ShareProvider (roots of res/xml/share_paths). */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ShareProviderTest {

    @Test
    public void sharedFileIsDescribedThroughItsUri() {
        Context context = RuntimeEnvironment.getApplication();
        Uri uri = ShareProvider.getUriForFile2(context, context.getPackageName(), new File("/storage/1234-ABCD/DCIM/a b.jpg"));
        assertEquals("content://com.syteza.filemanager/micro/1234-ABCD/DCIM/a%20b.jpg", uri.toString());
        Uri otg = ShareProvider.getUriForFile2(context, context.getPackageName(), new File("/mnt/media_rw/USB/x.txt"));
        assertEquals("content://com.syteza.filemanager/otg/USB/x.txt", otg.toString());

        ContentResolver resolver = context.getContentResolver();
        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("a b.jpg", cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME)));
            assertEquals("/storage/1234-ABCD/DCIM/a b.jpg", cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA)));
        }
        assertEquals("image/jpeg", resolver.getType(uri));
    }

    @Test
    public void pathsOutsideTheRootsAreRefused() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        try {
            ShareProvider.getUriForFile2(context, context.getPackageName(), new File("/etc/passwd"));
            fail("a file outside every root has no URI");
        } catch (IllegalArgumentException expected) {
        }
        Uri escape = Uri.parse("content://com.syteza.filemanager/otg/..%2F..%2Fetc/passwd");
        try {
            context.getContentResolver().query(escape, null, null, null, null);
            fail("a path that climbs out of its root is refused");
        } catch (SecurityException expected) {
        }
        try {
            context.getContentResolver().openFileDescriptor(Uri.parse("content://com.syteza.filemanager/otg/USB/x.txt"), "x");
            fail("an unknown mode is refused");
        } catch (IllegalArgumentException expected) {
        }
    }
}
