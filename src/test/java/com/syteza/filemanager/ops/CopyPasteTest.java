package com.syteza.filemanager.ops;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;

import androidx.fragment.app.FragmentActivity;

import com.syteza.filemanager.Launcher;
import com.syteza.filemanager.PathSelectionsActivity;
import com.syteza.filemanager.ShadowSecret;
import com.syteza.filemanager.absstorage.FileInfo;
import com.syteza.filemanager.controller.FilesClipboard;
import com.syteza.filemanager.pathBrowser.PathBrowserDetailFragment;
import com.syteza.filemanager.storage.PathBrowserTest;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSecret.class, qualifiers = "land")
public class CopyPasteTest {

    /** Copy from the browser's tool bar: the file goes on the clipboard and the target picker opens in paste mode. */
    @Test
    public void copyPutsFileOnClipboardAndOpensPastePicker() throws Exception {
        Launcher.mountStorage();
        File dir = new File(Environment.getExternalStorageDirectory(), "Work");
        dir.mkdirs();
        File a = new File(dir, "a.txt");
        try (FileOutputStream out = new FileOutputStream(a)) {
            out.write("hello".getBytes());
        }
        FragmentActivity browser = PathBrowserTest.open(dir);
        PathBrowserDetailFragment detail = PathBrowserTest.detail(browser);
        FileInfo info = new FileInfo();
        info.setFilePath(a.getPath());
        info.setFileName(a.getName());
        detail.onFilesCopied(Collections.singletonList(info));
        Intent picker = shadowOf(browser).getNextStartedActivity();
        assertEquals(PathSelectionsActivity.class.getName(), picker.getComponent().getClassName());
        assertTrue(picker.getBooleanExtra("paster_ops", false));
        assertEquals(Collections.singletonList(a.getPath()), new ArrayList<>(FilesClipboard.getInstance().getPaths()));
        assertEquals(FilesClipboard.Type.COPY, FilesClipboard.getInstance().getType());
        // The paste itself (FileOperationDialogFragment op 14 through StorageViewModel.paste) does not
        // finish here yet: the run stops in its progress dialog; see in-STORAGE.txt.
    }
}
