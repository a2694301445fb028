package com.syteza.filemanager.cloud;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Environment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.syteza.filemanager.CloudRecycleFragment;
import com.syteza.filemanager.Launcher;
import com.syteza.filemanager.LocalRecycleFragment;
import com.syteza.filemanager.MainActivity;
import com.syteza.filemanager.R;
import com.syteza.filemanager.ShadowSecret;
import com.syteza.filemanager.category.MediaTable;
import com.syteza.filemanager.mirror.data.entities.RecycleFile;
import com.syteza.filemanager.pathBrowser.PathBrowserActivity;
import com.syteza.filemanager.storage.PathBrowserTest;
import com.syteza.filemanager.sync.LcgFile;
import com.syteza.filemanager.widget.fmBottomToolBar.FmBottomBarItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** B11: the cloud recycle bin in the hybrid bin, on the local server stand-in (stubs/localserver). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSecret.class)
public class CloudRecycleBinTest {

    @Test
    public void deleteTwoCloudFilesRestoreOneDeleteTheOtherAndEmptyTheBin() throws Exception {
        MainActivity main = CloudDriveTest.start();
        MediaTable.install();
        View cloud = CloudDriveTest.signIn(main);
        File dir = new File(Environment.getExternalStorageDirectory(), "Docs");
        dir.mkdirs();
        File a = CloudDriveTest.write(new File(dir, "a.txt"), 3000);
        File b = CloudDriveTest.write(new File(dir, "b.bin"), 5000);
        CloudDriveTest.upload(main, a, b);
        Launcher.until(() -> {
            main.findViewById(R.id.cloud_tab).performClick();
            return CloudDriveTest.names(cloud).size() == 2;
        });
        for (String name : new String[]{"a.txt", "b.bin"}) delete(main, cloud, name);
        // and a local file goes to the local bin
        PathBrowserActivity.Companion.start(main, dir.getPath(), true);
        FragmentActivity browser = (FragmentActivity) Launcher.start(shadowOf(main).getNextStartedActivity());
        PathBrowserTest.detail(browser).deleteFilesAndCheck(Arrays.asList(CloudDriveTest.info(b)), null, null,
                "PathBrowserDetailFragment", null, false, false, 0, false);
        CloudDriveTest.positive(ShadowDialog.getLatestDialog()).performClick();
        Launcher.until(() -> !b.exists());

        // the Recent tab's recycle bin entry opens the hybrid bin: its local tab, then its cloud tab
        FragmentActivity bin = openBin(main);
        LocalRecycleFragment local = page(bin, LocalRecycleFragment.class);
        Launcher.until(() -> names(local.requireView()).equals(Arrays.asList("b.bin")));
        CloudRecycleFragment page = page(bin, CloudRecycleFragment.class);
        View view = page.requireView();
        Launcher.until(() -> names(view).size() == 2);
        assertEquals(Arrays.asList("a.txt", "b.bin"), sorted(names(view)));

        // restore a.txt: it is back in the drive's root, which the Cloud tab lists again
        check(view, "a.txt");
        ((FmBottomBarItem) view.findViewById(R.id.cancel)).setFocused(true);
        Launcher.until(() -> names(view).equals(Arrays.asList("b.bin")));
        main.findViewById(R.id.cloud_tab).performClick();
        Launcher.until(() -> CloudDriveTest.names(cloud).equals(Arrays.asList("a.txt")));

        // delete b.bin for good (the titled sheet confirms on its left button)
        check(view, "b.bin");
        ((FmBottomBarItem) view.findViewById(R.id.item_select)).setFocused(true);
        Launcher.settle();
        CloudDriveTest.button(CloudDriveTest.dialog(bin), Dialog.BUTTON_NEGATIVE).performClick();
        Launcher.until(() -> names(view).isEmpty());

        // a.txt deleted again, then the bar's Empty action empties the bin
        delete(main, cloud, "a.txt");
        bin.finish();
        FragmentActivity again = openBin(main);
        View view2 = page(again, CloudRecycleFragment.class).requireView();
        Launcher.until(() -> names(view2).equals(Arrays.asList("a.txt")));
        again.findViewById(R.id.tv_text).performClick();
        Launcher.settle();
        CloudDriveTest.button(CloudDriveTest.dialog(again), Dialog.BUTTON_NEGATIVE).performClick();
        Launcher.until(() -> names(view2).isEmpty());
        assertEquals(View.VISIBLE, view2.findViewById(R.id.nstorage_emptypage_root).getVisibility());
    }

    /**
     * Restoring onto a name that its folder holds again keeps both: the restored one is renamed.
     * Through the cloud drive's own bin, which its browse page's "Recycle bin" item opens.
     */
    @Test
    public void restoreOntoATakenNameRenamesTheRestoredOne() throws Exception {
        MainActivity main = CloudDriveTest.start();
        View cloud = CloudDriveTest.signIn(main);
        newFolder(main, cloud, "Docs");
        delete(main, cloud, "Docs");
        newFolder(main, cloud, "Docs");
        NSimpleActivity.Companion.startRecycleBin(main, null, null);
        FragmentActivity bin = (FragmentActivity) Launcher.start(shadowOf(main).getNextStartedActivity());
        Launcher.until(() -> bin.findViewById(R.id.file_list_container) != null);
        assertEquals("Docs", ((TextView) bin.findViewById(R.id.file_name)).getText().toString());
        assertEquals("30 days left", ((TextView) bin.findViewById(R.id.recycle_item_group_deadline)).getText().toString());
        bin.findViewById(R.id.file_list_container).performClick();
        ((FmBottomBarItem) bin.findViewById(R.id.item_select)).setFocused(true);
        Launcher.until(() -> bin.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);
        main.findViewById(R.id.main_tab).performClick();
        main.findViewById(R.id.cloud_tab).performClick();
        Launcher.until(() -> sorted(CloudDriveTest.names(cloud)).equals(Arrays.asList("Docs", "Docs(1)")));
    }

    private static void newFolder(MainActivity main, View cloud, String name) throws Exception {
        shadowOf(main).clickMenuItem(R.id.action_add);
        Launcher.settle();
        Dialog dialog = CloudDriveTest.dialog(main);
        ((android.widget.EditText) dialog.findViewById(R.id.editText)).setText(name);
        CloudDriveTest.positive(dialog).performClick();
        Launcher.until(() -> CloudDriveTest.names(cloud).contains(name));
    }

    private static void delete(MainActivity main, View cloud, String name) throws Exception {
        CloudDriveTest.act(cloud, name, R.id.delete_all);
        CloudDriveTest.button(CloudDriveTest.dialog(main), Dialog.BUTTON_NEGATIVE).performClick();
        Launcher.until(() -> !CloudDriveTest.names(cloud).contains(name));
    }

    private static FragmentActivity openBin(MainActivity main) throws Exception {
        main.findViewById(R.id.main_tab).performClick();
        Launcher.settle();
        main.findViewById(R.id.ll_recycle).performClick();
        FragmentActivity bin = (FragmentActivity) Launcher.start(shadowOf(main).getNextStartedActivity());
        Launcher.settle();
        ((ViewPager) bin.findViewById(R.id.viewpager)).setCurrentItem(1);
        Launcher.settle();
        return bin;
    }

    private static <T extends Fragment> T page(FragmentActivity bin, Class<T> type) {
        for (Fragment f : CloudDriveTest.all(bin.getSupportFragmentManager())) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The names that a bin page lists. */
    private static List<String> names(View page) {
        ListAdapter adapter = ((AbsListView) page.findViewById(R.id.fragment_cloud_recyclebin_gridview)).getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof LcgFile) names.add(((LcgFile) item).getFileName());
            if (item instanceof RecycleFile) names.add(((RecycleFile) item).getOriFileName());
        }
        return names;
    }

    private static List<String> sorted(List<String> list) {
        List<String> copy = new ArrayList<>(list);
        java.util.Collections.sort(copy);
        return copy;
    }

    /** Taps the named row, which checks it. */
    private static void check(View page, String name) throws Exception {
        AbsListView list = page.findViewById(R.id.fragment_cloud_recyclebin_gridview);
        list.getChildAt(names(page).indexOf(name)).performClick();
        Launcher.settle();
    }
}
