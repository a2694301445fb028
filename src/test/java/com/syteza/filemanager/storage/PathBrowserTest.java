package com.syteza.filemanager.storage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.syteza.filemanager.Launcher;
import com.syteza.filemanager.R;
import com.syteza.filemanager.ShadowSecret;
import com.syteza.filemanager.pathBrowser.PathBrowserActivity;
import com.syteza.filemanager.pathBrowser.PathBrowserDetailFragment;
import com.syteza.filemanager.sort.Sort;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSecret.class)
public class PathBrowserTest {

    /** Opens a folder as the app does (PathBrowserActivity.start), lists it and sorts it by name. */
    @Test
    public void browserListsFolderSortedByName() throws Exception {
        Launcher.mountStorage();
        File dir = new File(Environment.getExternalStorageDirectory(), "Docs");
        dir.mkdirs();
        new File(dir, "b.txt").createNewFile();
        new File(dir, "a.txt").createNewFile();
        new File(dir, "sub").mkdir();

        FragmentActivity browser = open(dir);
        PathBrowserDetailFragment detail = detail(browser);
        detail.onSortChanged2(Sort.SortType.NAME, Sort.OrderType.ASCEND);
        Launcher.settle();
        assertEquals(Arrays.asList("sub", "a.txt", "b.txt"), names(browser));

        detail.onSortChanged2(Sort.SortType.NAME, Sort.OrderType.DESCEND);
        Launcher.settle();
        assertEquals(Arrays.asList("sub", "b.txt", "a.txt"), names(browser));
    }

    /** The sort control's popup: by size, ascending, by time, then by name descending, as a user picks them. */
    @Test
    public void sortPopupOrdersBySizeAndTime() throws Exception {
        Launcher.mountStorage();
        File dir = new File(Environment.getExternalStorageDirectory(), "Sizes");
        dir.mkdirs();
        File big = new File(dir, "big.bin");
        Files.write(big.toPath(), new byte[3000]);
        big.setLastModified(1_000_000_000_000L);
        File small = new File(dir, "small.bin");
        Files.write(small.toPath(), new byte[10]);
        small.setLastModified(1_600_000_000_000L);
        new File(dir, "sub").mkdir();

        FragmentActivity browser = open(dir);
        for (int i = 0; i < 10 && names(browser).size() < 3; i++) Launcher.settle();
        pick(browser, browser.getString(R.string.by_size));
        pick(browser, browser.getString(R.string.ascend));
        assertEquals(Arrays.asList("sub", "small.bin", "big.bin"), names(browser));
        pick(browser, browser.getString(R.string.by_time));
        assertEquals(Arrays.asList("sub", "big.bin", "small.bin"), names(browser));
        pick(browser, browser.getString(R.string.by_name));
        pick(browser, browser.getString(R.string.descend));
        assertEquals(Arrays.asList("sub", "small.bin", "big.bin"), names(browser));
    }

    /** Opens the sort popup from its control and taps the row with the given title. */
    private static void pick(FragmentActivity browser, String title) throws Exception {
        browser.findViewById(R.id.sortTextView).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = popup.getContentView().findViewById(R.id.popMenuListView);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (title.equals(list.getAdapter().getItem(i))) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                Launcher.settle();
                return;
            }
        }
        throw new AssertionError(title + " not in the sort popup");
    }

    public static FragmentActivity open(File dir) throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PathBrowserActivity.Companion.start(host, dir.getPath(), true);
        Intent intent = shadowOf(host).getNextStartedActivity();
        FragmentActivity browser = (FragmentActivity) Launcher.start(intent);
        Launcher.agree(browser);
        return browser;
    }

    public static PathBrowserDetailFragment detail(FragmentActivity browser) {
        Fragment outer = browser.getSupportFragmentManager().findFragmentByTag("content");
        return (PathBrowserDetailFragment) outer.getChildFragmentManager().findFragmentByTag("PathBrowserDetailFragment");
    }

    /** The file names the list shows, top to bottom. */
    public static List<String> names(FragmentActivity browser) {
        ViewGroup list = browser.findViewById(R.id.gridListView);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View item = list.getChildAt(i);
            names.add(((TextView) item.findViewById(R.id.file_name)).getText().toString());
        }
        return names;
    }
}
