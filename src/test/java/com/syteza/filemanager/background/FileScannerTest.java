package com.syteza.filemanager.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.syteza.filemanager.Launcher;
import com.syteza.filemanager.ShadowSecret;
import com.syteza.filemanager.absstorage.FileInfo;
import com.syteza.filemanager.latest.provider.LatestEntry;
import com.syteza.filemanager.latest.scanner.FileScannerService;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import latest.scan.RecentFileWalker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

/** G8: the recent-file scanner walks the mounted storage's public folders and stops itself when done. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSecret.class)
public class FileScannerTest {

    @After
    public void stopKoin() {
        org.koin.core.context.ContextFunctionsKt.stopKoin();
    }

    private static File write(File dir, String name, int bytes) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[bytes]);
        }
        return file;
    }

    @Test
    public void scannerServiceScansAndStops() throws Exception {
        Launcher.mountStorage();
        Context context = RuntimeEnvironment.getApplication();
        write(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "report.pdf", 10);

        Intent start = new Intent(context, FileScannerService.class).setAction("com.syteza.filemanager.newest.action.START_SCANNER");
        ServiceController<FileScannerService> controller = Robolectric.buildService(FileScannerService.class, start).create().startCommand(0, 1);
        for (int i = 0; i < 50 && !shadowOf(controller.get()).isStoppedBySelf(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("the scan finished and the service stopped itself", shadowOf(controller.get()).isStoppedBySelf());
    }

    @Test
    public void walkerKeepsRecentVisibleKnownFilesWithinDepth() throws Exception {
        Launcher.mountStorage();
        Context context = RuntimeEnvironment.getApplication();
        File root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
        write(root, "report.pdf", 10);
        write(new File(root, "a"), "photo.jpg", 10);
        write(new File(root, "a/b/c/d/e"), "deep.jpg", 10);
        write(root, "empty.pdf", 0);
        write(root, ".hidden.pdf", 10);
        write(root, "notes.unknownext", 10);
        File old = write(root, "old.pdf", 10);
        assertTrue(old.setLastModified(System.currentTimeMillis() - 400L * 24 * 3600 * 1000));

        List<String> names = new ArrayList<>();
        for (LatestEntry entry : RecentFileWalker.create(context, 4).scan(root.getPath())) {
            names.add(((FileInfo) entry).getFileName());
        }
        Collections.sort(names);
        assertEquals(List.of("photo.jpg", "report.pdf"), names);
    }
}
