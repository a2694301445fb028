package com.syteza.filemanager.ops;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;

import androidx.fragment.app.FragmentActivity;

import com.syteza.filemanager.Launcher;
import com.syteza.filemanager.PathSelectionsActivity;
import com.syteza.filemanager.R;
import com.syteza.filemanager.ShadowSecret;
import com.syteza.filemanager.absstorage.FileInfo;
import com.syteza.filemanager.controller.FilesClipboard;
import com.syteza.filemanager.pathBrowser.PathBrowserDetailFragment;
import com.syteza.filemanager.selectPathAndFile.selectPath.SelectFromPathBrowserActivity;
import com.syteza.filemanager.storage.PathBrowserTest;
import com.syteza.filemanager.storage.ShadowVolumes;
import com.syteza.filemanager.widget.fmBottomToolBar.FmBottomBarItem;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

// ShadowVolumes: the paste checks free space on the internal volume first.
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowSecret.class, ShadowVolumes.class}, qualifiers = "land")
public class CopyPasteTest {

    /**
     * Copy from the browser's tool bar: the file goes on the clipboard and the target picker opens in
     * paste mode; confirming the picker's folder (the storage root) copies the file there.
     */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void copyThenPasteWritesFileToPickedFolder() throws Exception {
        Launcher.mountStorage();
        File root = Environment.getExternalStorageDirectory();
        File dir = new File(root, "Work");
        dir.mkdirs();
        File a = write(new File(dir, "a.txt"), "hello");
        FragmentActivity browser = PathBrowserTest.open(dir);
        Intent picker = copy(browser, a);
        assertEquals(PathSelectionsActivity.class.getName(), picker.getComponent().getClassName());
        assertTrue(picker.getBooleanExtra("paster_ops", false));
        assertEquals(Collections.singletonList(a.getPath()), new ArrayList<>(FilesClipboard.getInstance().getPaths()));
        assertEquals(FilesClipboard.Type.COPY, FilesClipboard.getInstance().getType());

        FragmentActivity target = (FragmentActivity) Launcher.start(picker);
        Launcher.settle();
        // the picker's bar reads Confirm, whole and inside the window
        wholeInWindow(target, ((FmBottomBarItem) target.findViewById(R.id.confirm)).findViewById(R.id.bottombar_item_text), "Confirm");
        ((FmBottomBarItem) target.findViewById(R.id.confirm)).setFocused(true);
        // the paste's progress window wraps its words and button
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof com.syteza.filemanager.widget.ProgressDialog);
        assertEquals(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, ShadowDialog.getLatestDialog().getWindow().getAttributes().height);
        Launcher.settle();
        assertEquals("hello", new String(Files.readAllBytes(new File(root, "a.txt").toPath())));
        assertTrue(a.exists());
        assertTrue(target.isFinishing());
        // the picker's rows read their names: the storage root's Work folder
        android.widget.TextView work = fileName(target.getWindow().getDecorView(), "Work");
        assertTrue(String.valueOf(work), work != null && work.isShown() && work.getWidth() > 0);
    }

    /** The text reads the words and is drawn whole inside the window, its line not cut by the views around it. */
    public static void wholeInWindow(android.app.Activity activity, android.view.View view, String words) throws Exception {
        android.widget.TextView text = (android.widget.TextView) view;
        try (FileOutputStream out = new FileOutputStream("target/" + activity.getClass().getSimpleName() + ".png")) {
            Launcher.snapshot(activity.getWindow().getDecorView()).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        assertEquals(words, text.getText().toString());
        android.graphics.Rect seen = new android.graphics.Rect();
        assertTrue(text.isShown() && text.getGlobalVisibleRect(seen));
        assertEquals(new android.graphics.Rect(0, 0, text.getWidth(), text.getHeight()).toShortString(),
                new android.graphics.Rect(0, 0, seen.width(), seen.height()).toShortString());
        assertTrue(text.getHeight() >= text.getLineHeight() && text.getWidth() >= text.getLayout().getLineWidth(0));
    }

    /** A selection bar reads its actions: Copy whole inside the window, and every item (the More menu's rows too) has words. */
    public static void barReads(android.app.Activity activity, android.view.View bar, int copy) throws Exception {
        wholeInWindow(activity, bar.findViewById(copy).findViewById(R.id.bottombar_item_text), "Copy");
        for (int i = 0; i < ((android.view.ViewGroup) bar).getChildCount(); i++) {
            FmBottomBarItem item = (FmBottomBarItem) ((android.view.ViewGroup) bar).getChildAt(i);
            assertTrue(activity.getResources().getResourceEntryName(item.getId()), item.getText().length() > 0);
        }
    }

    /** The file_name view of a row that reads the given name. */
    private static android.widget.TextView fileName(android.view.View view, String name) {
        if (view.getId() == R.id.file_name && name.equals(((android.widget.TextView) view).getText().toString())) {
            return (android.widget.TextView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                android.widget.TextView found = fileName(((android.view.ViewGroup) view).getChildAt(i), name);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The target picker's New folder item refuses a name the folder holds and creates a new one there. */
    @Test
    public void pickerMenuNewFolderRefusesExistingName() throws Exception {
        Launcher.mountStorage();
        File root = Environment.getExternalStorageDirectory();
        File dir = new File(root, "Work");
        dir.mkdirs();
        File a = write(new File(dir, "a.txt"), "hello");
        FragmentActivity target = (FragmentActivity) Launcher.start(copy(PathBrowserTest.open(dir), a));
        PathBrowserTest.clickMenuItem(target, R.id.action_create_folder);
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        android.widget.EditText name = dialog.findViewById(R.id.name);
        name.setText("Work");
        assertFalse(dialog.getButton(android.app.Dialog.BUTTON_POSITIVE).isEnabled());
        name.setText("Made");
        dialog.getButton(android.app.Dialog.BUTTON_POSITIVE).performClick();
        Launcher.settle();
        assertTrue(new File(root, "Made").isDirectory());
    }

    /** A name taken in the target gets _1, then _2; a folder pasted into itself is refused. */
    @Test
    public void pasteRenamesOnConflictAndRefusesFolderIntoItself() throws Exception {
        Launcher.mountStorage();
        File root = Environment.getExternalStorageDirectory();
        File dir = new File(root, "Work");
        dir.mkdirs();
        File a = write(new File(root, "a.txt"), "one");
        FragmentActivity browser = PathBrowserTest.open(root);
        confirm(copy(browser, a));
        confirm(copy(browser, a));
        assertEquals("one", new String(Files.readAllBytes(new File(root, "a_1.txt").toPath())));
        assertTrue(new File(root, "a_2.txt").exists());
        assertEquals("one", new String(Files.readAllBytes(a.toPath())));

        // The storage root on the clipboard, pasted into the storage root.
        confirm(copy(browser, root));
        assertTrue(ShadowToast.showedToast(browser.getString(R.string.paste_file_failed_tips)));
        // and no success is reported after the refusal
        assertEquals(browser.getString(R.string.paste_file_failed_tips), ShadowToast.getTextOfLatestToast());
        assertFalse(new File(root, root.getName()).exists());
        assertEquals(3, root.listFiles(File::isFile).length);
    }

    /** A folder cut into another folder arrives once, with its subfolder and file, and leaves its old place. */
    @Test
    public void cutFolderArrivesOnceAndLeaves() throws Exception {
        Launcher.mountStorage();
        com.syteza.filemanager.category.MediaTable.install();
        File root = Environment.getExternalStorageDirectory();
        File dir = new File(root, "Work");
        File sub = new File(dir, "D/sub");
        sub.mkdirs();
        write(new File(sub, "b.txt"), "hello");
        FragmentActivity browser = PathBrowserTest.open(dir);
        FileInfo info = new FileInfo();
        info.setFilePath(sub.getParent());
        info.setFileName("D");
        info.isDir = true;
        PathBrowserTest.detail(browser).onFilesMoved(Collections.singletonList(info));
        confirm(shadowOf(browser).getNextStartedActivity());
        assertEquals("hello", new String(Files.readAllBytes(new File(root, "D/sub/b.txt").toPath())));
        assertEquals("[sub]", java.util.Arrays.toString(new File(root, "D").list()));
        assertFalse(new File(root, "D_1").exists() || sub.getParentFile().exists());
    }

    /** A file cut into an app's Android/data folder that cannot be written there stays in its old place. */
    @Test
    public void cutIntoAndroidDataKeepsFileWhenCopyFails() throws Exception {
        Launcher.mountStorage();
        File root = Environment.getExternalStorageDirectory();
        File dir = new File(root, "Work");
        dir.mkdirs();
        File a = write(new File(dir, "a.txt"), "hello");
        FragmentActivity browser = PathBrowserTest.open(dir);
        FileInfo info = new FileInfo();
        info.setFilePath(a.getPath());
        info.setFileName(a.getName());
        PathBrowserTest.detail(browser).onFilesMoved(Collections.singletonList(info));
        FragmentActivity target = (FragmentActivity) Launcher.start(shadowOf(browser).getNextStartedActivity());
        Launcher.settle();
        com.syteza.filemanager.selectPathAndFile.selectPath.SelectPathForPasteFragment paste =
                (com.syteza.filemanager.selectPathAndFile.selectPath.SelectPathForPasteFragment)
                        target.getSupportFragmentManager().findFragmentByTag("detailFragment");
        // no documents provider answers here, so the new document cannot be created
        paste.getOpController().paste(new File(root, "Android/data/com.example.app").getPath(), false);
        Launcher.settle();
        assertEquals("hello", new String(Files.readAllBytes(a.toPath())));
    }

    /** A progress dialog opened without a current line shows the one it is given later. */
    @Test
    public void progressDialogShowsCurrentTextGivenAfterItOpens() {
        android.app.Activity host = org.robolectric.Robolectric.setupActivity(android.app.Activity.class);
        com.syteza.filemanager.widget.ProgressDialog dialog = new com.syteza.filemanager.widget.ProgressDialog.Builder(host)
                .setTitleRes(R.string.extracting)
                .setCountProgress("0/0")
                .setSizeProgress("0B/0B")
                .create();
        dialog.show();
        dialog.setCurrentText("a.txt");
        assertEquals("a.txt", ((android.widget.TextView) dialog.findViewById(R.id.current_text)).getText().toString());
    }

    /** Rename from the browser's tool bar: the rename dialog takes the new name and the file moves to it. */
    @Test
    public void renameFromToolBarRenamesOnDisk() throws Exception {
        Launcher.mountStorage();
        File dir = new File(Environment.getExternalStorageDirectory(), "Work");
        dir.mkdirs();
        File a = write(new File(dir, "a.txt"), "hello");
        new File(dir, "keep.txt").createNewFile();
        FragmentActivity browser = PathBrowserTest.open(dir);
        FileInfo info = new FileInfo();
        info.setFilePath(a.getPath());
        info.setFileName(a.getName());
        PathBrowserTest.detail(browser).sendFileInfo(info);
        Launcher.settle();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((android.widget.EditText) dialog.findViewById(R.id.name)).setText("b.txt");
        ((androidx.appcompat.app.AlertDialog) dialog).getButton(android.app.Dialog.BUTTON_POSITIVE).performClick();
        Launcher.settle();
        assertFalse(a.exists());
        assertEquals("hello", new String(Files.readAllBytes(new File(dir, "b.txt").toPath())));
    }

    /** Details from the browser's tool bar: the dialog shows the file's folder, type and size; its checksum page compares a hash. */
    @Test
    public void detailsFromToolBarShowTheFile() throws Exception {
        Launcher.mountStorage();
        File dir = new File(Environment.getExternalStorageDirectory(), "Work");
        dir.mkdirs();
        File a = write(new File(dir, "a.txt"), "hello");
        FragmentActivity browser = PathBrowserTest.open(dir);
        FileInfo info = new FileInfo();
        info.setFilePath(a.getPath());
        info.setFileName(a.getName());
        info.fileSize = a.length();
        PathBrowserTest.detail(browser).deleteFileInfo(info);
        Launcher.settle();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        String path = ((android.widget.TextView) dialog.findViewById(R.id.path_content)).getText().toString();
        assertTrue(path, path.contains(dir.getPath()));
        String type = ((android.widget.TextView) dialog.findViewById(R.id.type_content)).getText().toString();
        assertTrue(type, type.contains("txt"));
        assertFalse(((android.widget.TextView) dialog.findViewById(R.id.size_content)).getText().toString().isEmpty());
        // its checksum entry opens the checksum page: a typed MD5 is compared on the first tap
        dialog.findViewById(R.id.checksum_execution_button).performClick();
        Launcher.settle();
        android.app.Dialog sums = ShadowDialog.getLatestDialog();
        Launcher.until(() -> sums.findViewById(R.id.md5_value).getTag() != null);
        ((android.widget.EditText) sums.findViewById(R.id.inputHash)).setText("5d41402abc4b2a76b9719d911017c592");
        sums.findViewById(R.id.compare).performClick();
        assertEquals("MD5 matches", ((android.widget.TextView) sums.findViewById(R.id.compare_result)).getText().toString());
    }

    private static File write(File file, String text) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes());
        }
        return file;
    }

    /** The browser tool bar's copy of one file; returns the picker intent it starts. */
    private static Intent copy(FragmentActivity browser, File file) {
        PathBrowserDetailFragment detail = PathBrowserTest.detail(browser);
        FileInfo info = new FileInfo();
        info.setFilePath(file.getPath());
        info.setFileName(file.getName());
        info.isDir = file.isDirectory();
        detail.onFilesCopied(Collections.singletonList(info));
        return shadowOf(browser).getNextStartedActivity();
    }

    /** Opens the picker (it goes straight to internal storage) and taps its confirm item. */
    private static FragmentActivity confirm(Intent picker) throws Exception {
        FragmentActivity target = (FragmentActivity) Launcher.start(picker);
        assertEquals(SelectFromPathBrowserActivity.class, target.getClass());
        Launcher.settle();
        ((FmBottomBarItem) target.findViewById(R.id.confirm)).setFocused(true);
        Launcher.settle();
        return target;
    }
}
