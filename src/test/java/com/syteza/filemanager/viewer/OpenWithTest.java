package com.syteza.filemanager.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.GridView;

import androidx.fragment.app.FragmentActivity;

import com.syteza.filemanager.Launcher;
import com.syteza.filemanager.R;
import com.syteza.filemanager.ShadowSecret;
import com.syteza.filemanager.ShareProvider;
import com.syteza.filemanager.StorageDetailActivity;
import com.syteza.filemanager.absstorage.IStorage;
import com.syteza.filemanager.category.MediaTable;
import com.syteza.filemanager.controller.FileOpener;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowPackageManager;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;

/** F2: a tapped file goes to the app that views its type (ACTION_VIEW with the file's MIME type). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSecret.class)
public class OpenWithTest {

    private static File file(String path) throws Exception {
        File f = new File(Environment.getExternalStorageDirectory(), path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), new byte[512]);
        return f;
    }

    /** An app of the phone that views the given types, as the installer and a document viewer do. */
    public static void installViewer(String... types) throws Exception {
        ComponentName viewer = new ComponentName("com.example.viewer", "com.example.viewer.ViewActivity");
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addActivityIfNotPresent(viewer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("content");
        for (String type : types) filter.addDataType(type);
        pm.addIntentFilterForActivity(viewer, filter);
    }

    /**
     * Each test has its own storage folder, but ShareProvider (like FileProvider) keeps the roots it
     * read first for the whole process: forget them so the roots of this test's storage are read.
     */
    @Before
    public void forgetShareRoots() throws Exception {
        Field cache = ShareProvider.class.getDeclaredField("STRATEGY_CACHE");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    private static Activity category(IStorage.Name name) throws Exception {
        // as CategoryEntryFragment opens a category
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StorageDetailActivity.class);
        intent.putExtra("com.syteza.filemanager.storage_name", name);
        intent.putExtra("show_action_bar", true);
        Activity activity = Launcher.start(intent);
        Launcher.agree((FragmentActivity) activity);
        return activity;
    }

    @Test
    public void tappedPackageOpensWithTheInstaller() throws Exception {
        Launcher.mountStorage();
        File apk = file("Download/game.apk");
        MediaTable.install();
        MediaTable.add(MediaStore.Files.getContentUri("external"), apk, "application/vnd.android.package-archive");
        installViewer("application/vnd.android.package-archive");
        Activity activity = category(IStorage.Name.APK);

        GridView grid = activity.findViewById(R.id.gridview);
        assertEquals(1, grid.getCount());
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/vnd.android.package-archive", view.getType());
        assertTrue(view.getData().toString().endsWith("game.apk"));
        assertEquals(activity.getPackageName(), view.getStringExtra("from_package"));
    }

    @Test
    public void eachKindGoesToItsViewer() throws Exception {
        Launcher.mountStorage();
        installViewer("text/plain", "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
        Activity activity = category(IStorage.Name.VIDEO);
        FileOpener opener = FileOpener.getInstance();

        opener.openFileSimple(activity, file("Documents/report.pdf").getPath(), () -> { });
        Intent pdf = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.syteza.filemanager.pdf.PdfReaderActivity", pdf.getComponent().getClassName());
        // the reader opens with its pages and the file's tool bar
        FragmentActivity reader = (FragmentActivity) Launcher.start(pdf);
        Launcher.agree(reader);
        assertTrue(reader.findViewById(R.id.pdf_viewer) instanceof com.github.barteksc.pdfviewer.PDFView);
        assertTrue(reader.findViewById(R.id.file_op_toolbar).isShown());

        opener.openFileSimple(activity, file("Download/photos.zip").getPath(), () -> { });
        assertEquals("com.syteza.filemanager.archive.ArchiveActivity",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        opener.openFileSimple(activity, file("DCIM/beach.jpg").getPath(), () -> { });
        Intent image = shadowOf(activity).getNextStartedActivity();
        assertEquals("image/jpeg", image.getType());
        assertEquals("com.syteza.gallery", image.getComponent().getPackageName());

        opener.openFileSimple(activity, file("Documents/notes.txt").getPath(), () -> { });
        Intent text = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, text.getAction());
        assertEquals("text/plain", text.getType());

        opener.openFileSimple(activity, file("Documents/plan.docx").getPath(), () -> { });
        assertEquals("application/vnd.openxmlformats-officedocument.wordprocessingml.document",
                shadowOf(activity).getNextStartedActivity().getType());
    }
}
