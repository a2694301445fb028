package com.syteza.filemanager.integration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ExpandableListView;

import aidl.ILatestFileManager;

import com.syteza.filemanager.Launcher;
import com.syteza.filemanager.MainActivity;
import com.syteza.filemanager.R;
import com.syteza.filemanager.ShadowSecret;
import com.syteza.filemanager.category.MediaTable;
import com.syteza.filemanager.latest.aidl.service.LatestFileManagerService;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

/** F5: what other apps reach: the latest-files service over its AIDL binder, the search provider. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSecret.class)
public class OtherAppsServiceTest {

    @After
    public void stopKoin() {
        org.koin.core.context.ContextFunctionsKt.stopKoin();
    }

    @Test
    public void latestFileServiceAnswersOverItsBinder() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ServiceController<LatestFileManagerService> controller = Robolectric.buildService(LatestFileManagerService.class).create();
        IBinder binder = controller.get().onBind(new Intent(context, LatestFileManagerService.class));
        ILatestFileManager latest = ILatestFileManager.Stub.asInterface(binder);
        assertFalse(latest.hasLatestFile());
        // Recent lists a song of the media index: the service tells other apps there are recent files
        Launcher.mountStorage();
        File song = new File(Environment.getExternalStorageDirectory(), "Music/song.mp3");
        assertTrue(song.getParentFile().mkdirs());
        Files.write(song.toPath(), new byte[2048]);
        MediaTable.install();
        MediaTable.add(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song, "audio/mpeg");
        MainActivity main = (MainActivity) Launcher.start(Launcher.first());
        Launcher.agree(main);
        ExpandableListView list = main.findViewById(R.id.last_list);
        Launcher.until(() -> list.getVisibility() == View.VISIBLE);
        assertTrue(latest.hasLatestFile());
        controller.destroy();
    }

    @Test
    public void searchProviderAnswersWithItsColumnsAndRows() throws Exception {
        Launcher.mountStorage();
        File report = new File(Environment.getExternalStorageDirectory(), "Documents/report.pdf");
        assertTrue(report.getParentFile().mkdirs() && report.createNewFile());
        MediaTable.install();
        MediaTable.index(report);
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri local = Uri.parse("content://com.syteza.filemanager.option/search/local?key=report");
        assertEquals("vnd.android.cursor.item/vnd.file.search.item", resolver.getType(local));
        assertEquals("vnd.android.cursor.item/vnd.file.search", resolver.getType(Uri.parse("content://com.syteza.filemanager.option/search")));
        try (Cursor cursor = resolver.query(local, null, null, null, null)) {
            assertNotNull(cursor);
            assertEquals(9, cursor.getColumnCount());
            assertEquals(2, cursor.getColumnIndex("data"));
            // the rows found are in the cursor the caller gets
            assertTrue(cursor.moveToFirst());
            assertEquals(report.getAbsolutePath(), cursor.getString(2));
            assertEquals(1, cursor.getCount());
        }
        try {
            resolver.query(Uri.parse("content://com.syteza.filemanager.option/other"), null, null, null, null);
            fail("an unknown path is refused");
        } catch (IllegalArgumentException expected) {
        }
    }
}
