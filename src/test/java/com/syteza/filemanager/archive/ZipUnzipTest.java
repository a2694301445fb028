package com.syteza.filemanager.archive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.syteza.filemanager.Launcher;
import com.syteza.filemanager.R;
import com.syteza.filemanager.ShadowSecret;
import com.syteza.filemanager.absstorage.FileInfo;
import com.syteza.filemanager.category.MediaTable;
import com.syteza.filemanager.pathBrowser.PathBrowserDetailFragment;
import com.syteza.filemanager.storage.PathBrowserTest;
import com.syteza.filemanager.storage.ShadowVolumes;
import com.syteza.filemanager.widget.fmBottomToolBar.FmBottomBarItem;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.FileHeader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowSecret.class, ShadowVolumes.class}, qualifiers = "land")
public class ZipUnzipTest {

    /**
     * The browser's zip: the config dialog's default name, the picker's folder as the target, the
     * archive written there; then the browser's unzip of that archive gives the files back.
     */
    @Test
    public void zipFolderFromBrowserThenUnzipIt() throws Exception {
        Launcher.mountStorage();
        MediaTable.install();
        File root = Environment.getExternalStorageDirectory();
        File docs = new File(root, "Docs");
        new File(docs, "inner").mkdirs();
        write(new File(docs, "a.txt"), "alpha");
        write(new File(docs, "inner/b.txt"), "beta");
        FragmentActivity browser = PathBrowserTest.open(root);
        PathBrowserDetailFragment detail = PathBrowserTest.detail(browser);

        FileInfo info = new FileInfo();
        info.setFilePath(docs.getPath());
        info.setFileName(docs.getName());
        info.isDir = true;
        detail.zipFiles(Collections.singletonList(info));
        Launcher.settle();
        Fragment host = detail.getChildFragmentManager().findFragmentByTag("zip");
        Dialog config = ((DialogFragment) host.getChildFragmentManager().findFragmentByTag("fragment")).getDialog();
        // the password field's show/hide toggle sits beside its text, not over it
        View password = config.findViewById(R.id.passwordView);
        assertTrue(password.findViewById(R.id.hideShowCheckBox).getLeft() >= password.findViewById(R.id.editText).getRight());
        config.findViewById(android.R.id.button1).performClick();
        Launcher.settle();

        // The zip target picker opens on internal storage; its confirm picks the storage root.
        Intent picker = shadowOf(browser).getNextStartedActivity();
        assertTrue(picker.getBooleanExtra("zip_select_path", false));
        FragmentActivity select = (FragmentActivity) Launcher.start(picker);
        Launcher.settle();
        ((FmBottomBarItem) select.findViewById(R.id.menu_option_select_current_path_for_zip)).setFocused(true);
        Launcher.settle();

        File zip = new File(root, "Docs.zip");
        List<String> names = new ArrayList<>();
        for (FileHeader header : new ZipFile(zip).getFileHeaders()) {
            names.add(header.getFileName());
        }
        Collections.sort(names);
        assertEquals("[Docs/a.txt, Docs/inner/b.txt]", names.toString());

        File out = new File(root, "Out");
        detail.unzipFile(zip.getPath(), out.getPath());
        Launcher.settle();
        assertEquals("alpha", new String(Files.readAllBytes(new File(out, "Docs/a.txt").toPath())));
        assertEquals("beta", new String(Files.readAllBytes(new File(out, "Docs/inner/b.txt").toPath())));
    }

    private static void write(File file, String text) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes());
        }
    }
}
