package com.syteza.filemanager.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;
import android.widget.Button;
import android.widget.GridView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.syteza.filemanager.Launcher;
import com.syteza.filemanager.R;
import com.syteza.filemanager.ShadowSecret;
import com.syteza.filemanager.absstorage.FileInfo;
import com.syteza.filemanager.category.MediaTable;
import com.syteza.filemanager.cloud.NSimpleActivity;
import com.syteza.filemanager.cloud.view.LocalRecycleFilesAdapter;
import com.syteza.filemanager.mirror.data.entities.RecycleFile;
import com.syteza.filemanager.pathBrowser.PathBrowserDetailFragment;
import com.syteza.filemanager.widget.fmBottomToolBar.FmBottomBarItem;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowSecret.class, ShadowVolumes.class})
public class RecycleBinTest {

    /**
     * Delete from the browser moves the files to the local recycle bin; the bin lists them, restores
     * one and deletes the other for good, after which it no longer lists it.
     */
    @Test
    public void deletedFileGoesToBinAndRestores() throws Exception {
        Launcher.mountStorage();
        MediaTable.install();
        File dir = new File(Environment.getExternalStorageDirectory(), "Work");
        dir.mkdirs();
        File a = new File(dir, "a.txt");
        try (FileOutputStream out = new FileOutputStream(a)) {
            out.write("hello".getBytes());
        }
        File c = new File(dir, "c.txt");
        try (FileOutputStream out = new FileOutputStream(c)) {
            out.write("hello".getBytes());
        }
        File e = new File(dir, "e.txt");
        try (FileOutputStream out = new FileOutputStream(e)) {
            out.write("hello".getBytes());
        }
        FragmentActivity browser = PathBrowserTest.open(dir);
        PathBrowserDetailFragment detail = PathBrowserTest.detail(browser);
        List<FileInfo> infos = new ArrayList<>();
        for (File f : new File[] {a, c, e}) {
            FileInfo info = new FileInfo();
            info.setFilePath(f.getPath());
            info.setFileName(f.getName());
            infos.add(info);
        }
        detail.deleteFilesAndCheck(infos, null, null,
                "PathBrowserDetailFragment", null, false, false, 0, false);
        positive(ShadowDialog.getLatestDialog()).performClick();
        Launcher.settle();
        assertFalse(a.exists() || c.exists() || e.exists());
        assertTrue(browser.findViewById(R.id.emptyTitleTextView).isShown());

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        NSimpleActivity.Companion.openRecycleBin(host);
        FragmentActivity bin = (FragmentActivity) Launcher.start(shadowOf(host).getNextStartedActivity());
        Launcher.agree(bin);
        Launcher.settle();
        GridView list = bin.findViewById(R.id.fragment_cloud_recyclebin_gridview);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("5B", ((TextView) list.getChildAt(0).findViewById(R.id.file_item_size)).getText().toString());
        // the row's date and size read apart, the days left under them
        View row = list.getChildAt(0);
        View date = row.findViewById(R.id.file_item_date);
        assertTrue(date.getRight() < row.findViewById(R.id.file_item_size).getLeft());
        assertTrue(((View) date.getParent()).getBottom() <= row.findViewById(R.id.file_desc).getTop());
        File restored = new File(dir, ((RecycleFile) list.getAdapter().getItem(0)).getOriFileName());
        list.getChildAt(0).performClick();
        Launcher.settle();
        // the bar that a selection shows: Restore, then Delete
        ((FmBottomBarItem) bin.findViewById(R.id.cancel)).setFocused(true);
        Launcher.settle();
        assertEquals("hello", new String(Files.readAllBytes(restored.toPath())));
        assertEquals(2, list.getAdapter().getCount());

        // delete for good: the dialog warns about the selected item, not the whole bin
        list.getChildAt(0).performClick();
        Launcher.settle();
        ((FmBottomBarItem) bin.findViewById(R.id.item_select)).setFocused(true);
        Launcher.settle();
        assertEquals("The selected items will be deleted for good.",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.top_line_one)).getText().toString());
        positive(ShadowDialog.getLatestDialog()).performClick();
        Launcher.settle();
        // the phone's media provider reports the removed file, as it does for every delete on the storage
        bin.getContentResolver().notifyChange(MediaStore.Files.getContentUri("external"), null);
        Launcher.settle();
        assertEquals(1, list.getAdapter().getCount());
        assertFalse(a.exists() && c.exists());

        // the bar's Empty action asks, then deletes the rest for good
        TextView empty = bin.findViewById(R.id.tv_text);
        assertEquals("Empty", empty.getText().toString());
        Dialog before = ShadowDialog.getLatestDialog();
        empty.performClick();
        Launcher.settle();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm != before && confirm.isShowing());
        positive(confirm).performClick();
        Launcher.settle();
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(1, dir.list().length);
    }

    /**
     * A check kept across a recreation of the bin is applied once: once the user unchecks the file,
     * a later reload of the bin leaves it unchecked.
     */
    @Test
    public void keptCheckIsAppliedOnce() throws Exception {
        Launcher.mountStorage();
        MediaTable.install();
        File dir = new File(Environment.getExternalStorageDirectory(), "Work");
        dir.mkdirs();
        List<FileInfo> infos = new ArrayList<>();
        for (String name : new String[] {"a.txt", "c.txt"}) {
            File f = new File(dir, name);
            Files.write(f.toPath(), "hello".getBytes());
            FileInfo info = new FileInfo();
            info.setFilePath(f.getPath());
            info.setFileName(f.getName());
            infos.add(info);
        }
        FragmentActivity browser = PathBrowserTest.open(dir);
        PathBrowserTest.detail(browser).deleteFilesAndCheck(infos, null, null,
                "PathBrowserDetailFragment", null, false, false, 0, false);
        positive(ShadowDialog.getLatestDialog()).performClick();
        Launcher.settle();

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        NSimpleActivity.Companion.openRecycleBin(host);
        FragmentActivity bin = (FragmentActivity) Launcher.start(shadowOf(host).getNextStartedActivity());
        Launcher.agree(bin);
        Launcher.settle();
        ((GridView) bin.findViewById(R.id.fragment_cloud_recyclebin_gridview)).getChildAt(0).performClick();
        Launcher.settle();
        // the bin is recreated, as on a rotation, and keeps the check
        bin = (FragmentActivity) Launcher.CONTROLLERS.get(bin).recreate().get();
        Launcher.settle();
        GridView list = bin.findViewById(R.id.fragment_cloud_recyclebin_gridview);
        LocalRecycleFilesAdapter adapter = (LocalRecycleFilesAdapter) list.getAdapter();
        assertEquals(1, adapter.getSelectedFiles().size());
        list.getChildAt(0).performClick();
        Launcher.settle();
        assertTrue(adapter.getSelectedFiles().isEmpty());
        // the phone's media provider reports a change, and the bin lists its files again
        bin.getContentResolver().notifyChange(MediaStore.Files.getContentUri("external"), null);
        Launcher.settle();
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(adapter.getSelectedFiles().isEmpty());
        // the bar's Empty action leaves the bin empty again
        bin.findViewById(R.id.tv_text).performClick();
        Launcher.settle();
        positive(ShadowDialog.getLatestDialog()).performClick();
        Launcher.settle();
        assertEquals(0, list.getAdapter().getCount());
    }

    /** The bin's page, its view made again while the page lives on (as when it comes back from the back stack), keeps its two tabs. */
    @Test
    public void binKeepsItsTwoTabsWhenItsViewIsMadeAgain() throws Exception {
        Launcher.mountStorage();
        MediaTable.install();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        NSimpleActivity.Companion.openRecycleBin(host);
        FragmentActivity bin = (FragmentActivity) Launcher.start(shadowOf(host).getNextStartedActivity());
        Launcher.agree(bin);
        Launcher.settle();
        Fragment page = bin.getSupportFragmentManager().findFragmentByTag("hybrid_recycler");
        bin.getSupportFragmentManager().beginTransaction().detach(page).commitNow();
        bin.getSupportFragmentManager().beginTransaction().attach(page).commitNow();
        Launcher.settle();
        assertEquals(2, ((ViewPager) page.requireView().findViewById(R.id.viewpager)).getAdapter().getCount());
    }

    /** Delete for good from the browser removes a folder together with the file in it. */
    @Test
    public void deleteForGoodRemovesFolderWithItsFile() throws Exception {
        Launcher.mountStorage();
        MediaTable.install();
        File dir = new File(Environment.getExternalStorageDirectory(), "Work");
        File d = new File(dir, "D");
        d.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(d, "b.txt"))) {
            out.write("hello".getBytes());
        }
        FragmentActivity browser = PathBrowserTest.open(dir);
        FileInfo info = new FileInfo();
        info.setFilePath(d.getPath());
        info.setFileName(d.getName());
        info.isDir = true;
        List<FileInfo> infos = new ArrayList<>();
        infos.add(info);
        PathBrowserTest.detail(browser).deleteFilesAndCheck(infos, null, null,
                "PathBrowserDetailFragment", null, true, false, 0, false);
        positive(ShadowDialog.getLatestDialog()).performClick();
        Launcher.settle();
        assertFalse(d.exists());
    }

    static Button positive(Dialog dialog) {
        return dialog instanceof app.dialog.CompatDialog
                ? ((app.dialog.CompatDialog) dialog).getButton(Dialog.BUTTON_POSITIVE)
                : ((zui.app.MessageDialog) dialog).getButton(Dialog.BUTTON_POSITIVE);
    }
}
