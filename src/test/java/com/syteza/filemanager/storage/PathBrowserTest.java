package com.syteza.filemanager.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.ActionMenuItemView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.syteza.filemanager.Launcher;
import com.syteza.filemanager.MainActivity;
import com.syteza.filemanager.R;
import com.syteza.filemanager.ShadowSecret;
import com.syteza.filemanager.ShareProvider;
import com.syteza.filemanager.absstorage.IStorage;
import com.syteza.filemanager.cloud.CloudDriveTest;
import com.syteza.filemanager.widget.PathNaviBar;
import com.syteza.filemanager.widget.fmBottomToolBar.FmBottomBarItem;
import com.syteza.filemanager.pathBrowser.PathBrowserActivity;
import com.syteza.filemanager.pathBrowser.PathBrowserDetailFragment;
import com.syteza.filemanager.sort.Sort;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSecret.class)
public class PathBrowserTest {

    /** ShareProvider keeps the roots it read first for the whole process; each test has its own storage. */
    @Before
    public void forgetShareRoots() throws Exception {
        java.lang.reflect.Field cache = ShareProvider.class.getDeclaredField("STRATEGY_CACHE");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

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
        // the app bar's up arrow shows; a tap on it leaves the page
        View up = browser.findViewById(R.id.iconImageView);
        assertTrue(up.isShown() && up.getWidth() > 0);
        up.performClick();
        Launcher.settle();
        assertTrue(browser.isFinishing());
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

    /** The bar's New folder item proposes a free name, refuses an existing one and creates the folder; an empty folder shows the empty view. */
    @Test
    public void menuNewFolderRefusesExistingNameAndEmptyFolderShowsEmptyView() throws Exception {
        Launcher.mountStorage();
        File dir = new File(Environment.getExternalStorageDirectory(), "Empty");
        dir.mkdirs();
        FragmentActivity browser = open(dir);
        Launcher.settle();
        TextView empty = browser.findViewById(R.id.emptyTitleTextView);
        assertEquals("No files", empty.getText().toString());
        assertTrue(empty.isShown());

        new File(dir, "Old").mkdir();
        clickMenuItem(browser, R.id.menu_folder_add);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.name);
        name.setText("Old");
        assertFalse(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        name.setText("Fresh");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Launcher.settle();
        assertTrue(new File(dir, "Fresh").isDirectory());
    }

    /** Taps a menu item the way a user does: its view in the bar (an action button, or an action view with the item's id). */
    public static void clickMenuItem(android.app.Activity activity, int id) throws Exception {
        Launcher.settle();
        View item = findMenuItem(activity.getWindow().getDecorView(), id);
        assertNotNull(activity.getResources().getResourceEntryName(id) + " not in the bar", item);
        item.performClick();
        Launcher.settle();
    }

    private static View findMenuItem(View view, int id) {
        if (view instanceof ActionMenuItemView ? ((ActionMenuItemView) view).getItemData().getItemId() == id : view.getId() == id) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findMenuItem(((ViewGroup) view).getChildAt(i), id);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The path browser at the storage root: a long press selects the item and the page goes on. */
    @Test
    public void longPressAtTheRootSelects() throws Exception {
        Launcher.mountStorage();
        File root = Environment.getExternalStorageDirectory();
        new File(root, "a.txt").createNewFile();
        FragmentActivity browser = open(root);
        Launcher.settle();
        ViewGroup list = browser.findViewById(R.id.gridListView);
        list.getChildAt(0).performLongClick();
        Launcher.settle();
        assertEquals(1, detail(browser).getSelectedCount());
    }

    /** The SD card entry of the main screen lists the card's folder, not the phone's storage. */
    @Test
    public void sdCardPageListsTheCard() throws Exception {
        Launcher.mountStorage();
        new File(Environment.getExternalStorageDirectory(), "phone.txt").createNewFile();
        File card = Files.createTempDirectory("sdcard").toFile();
        new File(card, "card.txt").createNewFile();
        MainActivity main = (MainActivity) Launcher.start(Launcher.first());
        Launcher.agree(main);
        main.gotoTfCard(IStorage.Name.TFCARD, card.getPath(), null, false, false, null, false);
        Launcher.settle();
        assertEquals(Arrays.asList("card.txt"), gridNames(main));
    }

    /** The SD card page's path bar names the card at its root, not the phone's storage. */
    @Test
    public void sdCardPathBarNamesTheCard() throws Exception {
        Launcher.mountStorage();
        File card = Files.createTempDirectory("sdcard").toFile();
        MainActivity main = (MainActivity) Launcher.start(Launcher.first());
        Launcher.agree(main);
        main.gotoTfCard(IStorage.Name.TFCARD, card.getPath(), null, false, false, null, false);
        Launcher.settle();
        PathNaviBar bar = main.findViewById(R.id.nav_host_fragment_container).findViewById(R.id.pathNaviBar);
        assertEquals("SD card", bar.getItems()[0]);
    }

    /**
     * The phone's storage page: a folder opens on a tap, Back goes up one folder and keeps the page;
     * a long press checks the item and shows the bottom tool bar.
     */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void storagePageBackGoesUpAndLongPressSelects() throws Exception {
        Launcher.mountStorage();
        File work = new File(Environment.getExternalStorageDirectory(), "Work");
        work.mkdirs();
        new File(work, "a.txt").createNewFile();
        MainActivity main = (MainActivity) Launcher.start(Launcher.first());
        Launcher.agree(main);
        main.gotoEmmc("", false);
        Launcher.settle();
        GridView grid = main.findViewById(R.id.nav_host_fragment_container).findViewById(R.id.gridview);
        int position = gridNames(main).indexOf("Work");
        grid.performItemClick(grid.getChildAt(position), position, position);
        Launcher.settle();
        assertEquals(Arrays.asList("a.txt"), gridNames(main));

        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Launcher.settle();
        assertTrue(gridNames(main).toString(), gridNames(main).contains("Work"));

        position = gridNames(main).indexOf("Work");
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(position), position, position);
        assertEquals(1, grid.getCheckedItemCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.fm_bottom_toolbar).getVisibility());
        Launcher.settle();
        // the bar reads its actions, Copy first
        com.syteza.filemanager.ops.CopyPasteTest.wholeInWindow(main,
                main.findViewById(R.id.fm_bottom_toolbar).findViewById(R.id.toolbar_item_copy).findViewById(R.id.bottombar_item_text), "Copy");
        // back leaves the selection first: nothing checked, the bar gone, the page's title back
        main.onBackPressed();
        Launcher.settle();
        assertEquals(0, grid.getCheckedItemCount());
        assertEquals(View.GONE, main.findViewById(R.id.fm_bottom_toolbar).getVisibility());
        assertEquals(main.getString(R.string.device_local_storage), main.getTitle().toString());
    }

    /**
     * The Local tab's storage page: its selection bar extracts a zip (the unzip picker opens), cuts
     * (pasted at the picker's folder; the page lists its folder again when back), renames, shows the
     * details, shares, compresses and deletes the checked file.
     */
    @Test
    @Config(shadows = ShadowVolumes.class)
    public void storagePageBarActsOnTheCheckedFile() throws Exception {
        Launcher.mountStorage();
        File root = Environment.getExternalStorageDirectory();
        File work = new File(root, "Work");
        work.mkdirs();
        Files.write(new File(work, "a.txt").toPath(), "hello".getBytes());
        Files.write(new File(work, "c.zip").toPath(), "zip".getBytes());
        MainActivity main = (MainActivity) Launcher.start(Launcher.first());
        Launcher.agree(main);
        main.gotoEmmc(work.getPath(), false);
        Launcher.settle();

        assertTrue(bar(main, "c.zip", R.id.toolbar_item_extract).getBooleanExtra("unzip_select_path", false));
        FragmentActivity picker = (FragmentActivity) Launcher.start(bar(main, "c.zip", R.id.toolbar_item_cut));
        Launcher.settle();
        // the picker's folder rows read their counts: Work holds two items
        TextView count = ((ViewGroup) picker.findViewById(R.id.gridListView)).getChildAt(names(picker).indexOf("Work")).findViewById(R.id.file_info);
        Launcher.until(() -> count.getText().toString().equals("Items: 2"));
        ((FmBottomBarItem) picker.findViewById(R.id.confirm)).setFocused(true);
        Launcher.until(picker::isFinishing);
        assertEquals("zip", new String(Files.readAllBytes(new File(root, "c.zip").toPath())));
        Launcher.CONTROLLERS.get(main).pause().resume();
        Launcher.until(() -> gridNames(main).equals(Arrays.asList("a.txt")));
        // the title no longer counts a selection
        assertFalse("1 selected".contentEquals(main.getTitle()));

        bar(main, "a.txt", R.id.toolbar_item_rename);
        AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.name)).setText("b.txt");
        rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Launcher.until(() -> gridNames(main).equals(Arrays.asList("b.txt")));

        bar(main, "b.txt", R.id.toolbar_item_details);
        TextView path = ShadowDialog.getLatestDialog().findViewById(R.id.path_content);
        // laid out, the path wraps at the dialog's width and keeps every letter
        Launcher.until(() -> path.getMovementMethod() != null);
        assertTrue(path.getText().toString(), path.getText().toString().replace("\n", "").contains(work.getPath()));
        assertEquals(Intent.ACTION_CHOOSER, bar(main, "b.txt", R.id.toolbar_item_share).getAction());

        bar(main, "b.txt", R.id.toolbar_item_zip);
        Fragment zip = FragmentManager.findFragment(main.findViewById(R.id.nav_host_fragment_container).findViewById(R.id.gridview)).getChildFragmentManager().findFragmentByTag("zip");
        ((DialogFragment) zip.getChildFragmentManager().findFragmentByTag("fragment")).getDialog().findViewById(android.R.id.button1).performClick();
        Launcher.settle();
        assertTrue(shadowOf(main).getNextStartedActivity().getBooleanExtra("zip_select_path", false));

        bar(main, "b.txt", R.id.toolbar_item_delete);
        CloudDriveTest.positive(CloudDriveTest.dialog(main)).performClick();
        Launcher.until(() -> gridNames(main).isEmpty() && !new File(work, "b.txt").exists());
        assertEquals(View.GONE, main.findViewById(R.id.fm_bottom_toolbar).getVisibility());
    }

    /** The rename dialog of the storage page: a typed new name still can be confirmed after the page was paused. */
    @Test
    @Config(shadows = ShadowVolumes.class)
    public void renameTakesTheTypedNameAfterAPause() throws Exception {
        Launcher.mountStorage();
        File work = new File(Environment.getExternalStorageDirectory(), "Work");
        work.mkdirs();
        Files.write(new File(work, "a.txt").toPath(), "hello".getBytes());
        MainActivity main = (MainActivity) Launcher.start(Launcher.first());
        Launcher.agree(main);
        main.gotoEmmc(work.getPath(), false);
        Launcher.settle();

        bar(main, "a.txt", R.id.toolbar_item_rename);
        AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.name)).setText("b.txt");
        Launcher.CONTROLLERS.get(main).pause().resume();
        Launcher.settle();
        assertTrue(rename.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Launcher.until(() -> gridNames(main).equals(Arrays.asList("b.txt")));
    }

    /** The Local tab's Phone storage page: its bar's New folder refuses a taken and an empty name, then makes the folder and lists it. */
    @Test
    public void storagePageMakesANewFolder() throws Exception {
        Launcher.mountStorage();
        // the phone's MediaStore, which enters the new folder
        com.syteza.filemanager.category.MediaTable.install();
        File root = Environment.getExternalStorageDirectory();
        new File(root, "Old").mkdirs();
        MainActivity main = (MainActivity) Launcher.start(Launcher.first());
        Launcher.agree(main);
        main.findViewById(R.id.main_tab).performClick();
        Launcher.settle();
        main.findViewById(R.id.entry_emmc).performClick();
        FragmentActivity page = (FragmentActivity) Launcher.start(shadowOf(main).getNextStartedActivity());
        assertEquals(main.getString(R.string.device_local_storage), page.getTitle().toString());
        clickMenuItem(page, R.id.menu_folder_add);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.name);
        for (String refused : new String[] {"Old", ""}) {
            name.setText(refused);
            assertFalse(refused, dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        }
        name.setText("Fresh");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        GridView grid = page.findViewById(R.id.gridview);
        // the folder is made and the page lists it
        Launcher.until(() -> java.util.stream.IntStream.range(0, grid.getCount())
                .anyMatch(i -> "Fresh".equals(((com.syteza.filemanager.absstorage.FileInfo) grid.getItemAtPosition(i)).fileName)));
    }

    /** The Local tab's Archives page: a tapped zip opens under its name; a checked zip's Extract extracts it at the picker's folder; with two checked, Rename is off. */
    @Test
    @Config(shadows = ShadowVolumes.class)
    public void archivesPageExtractsTheCheckedZip() throws Exception {
        Launcher.mountStorage();
        com.syteza.filemanager.category.MediaTable.install();
        File root = Environment.getExternalStorageDirectory();
        File zip = new File(root, "c.zip");
        try (java.util.zip.ZipOutputStream out = new java.util.zip.ZipOutputStream(Files.newOutputStream(zip.toPath()))) {
            out.putNextEntry(new java.util.zip.ZipEntry("in.txt"));
            out.write("in".getBytes());
        }
        com.syteza.filemanager.category.MediaTable.index(zip, Files.copy(zip.toPath(), new File(root, "d.zip").toPath()).toFile());
        MainActivity main = (MainActivity) Launcher.start(Launcher.first());
        Launcher.agree(main);
        main.findViewById(R.id.main_tab).performClick();
        Launcher.settle();
        GridView entries = main.findViewById(R.id.view_pager).findViewById(R.id.category_grid);
        int zips = java.util.stream.IntStream.range(0, entries.getCount()).filter(i -> ((com.syteza.filemanager.entry.CategoryEntry)
                entries.getItemAtPosition(i)).getStorageName() == IStorage.Name.ZIP).findFirst().getAsInt();
        entries.getAdapter().getView(zips, null, entries).findViewById(R.id.show_more).performClick();
        FragmentActivity page = (FragmentActivity) Launcher.start(shadowOf(main).getNextStartedActivity());
        Launcher.settle();

        // a tapped zip opens with its name on a bar above its entries
        int c = gridNames(page).indexOf("c.zip");
        grid(page).performItemClick(grid(page).getChildAt(c), c, c);
        Activity archive = Launcher.start(shadowOf(page).getNextStartedActivity());
        ListView list = (ListView) ((ViewGroup) ((ViewGroup) archive.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        Launcher.until(() -> list.getCount() == 1);
        ArrayList<View> title = new ArrayList<>();
        archive.getWindow().getDecorView().findViewsWithText(title, "c.zip", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, title.size());
        assertTrue(title.get(0).isShown());
        // the list starts below the bar that holds the name
        View bar = (View) title.get(0).getParent();
        int[] at = new int[2];
        bar.getLocationInWindow(at);
        int bottom = at[1] + bar.getHeight();
        list.getLocationInWindow(at);
        assertTrue(at[1] >= bottom);

        FragmentActivity picker = (FragmentActivity) Launcher.start(bar(page, "c.zip", R.id.toolbar_item_extract));
        ((FmBottomBarItem) picker.findViewById(R.id.menu_option_select_current_path_for_extract)).setFocused(true);
        Launcher.until(() -> new File(root, "in.txt").exists());

        for (String name : new String[] {"c.zip", "d.zip"}) {
            int position = gridNames(page).indexOf(name);
            grid(page).getOnItemLongClickListener().onItemLongClick(grid(page), grid(page).getChildAt(position), position, position);
        }
        assertFalse(page.findViewById(R.id.fm_bottom_toolbar).findViewById(R.id.toolbar_item_rename).isEnabled());
    }

    /** Long-presses the named row of the storage page (unless it is checked) and taps the bar's item (in More's list when it is there); returns what that starts. */
    private static Intent bar(FragmentActivity main, String name, int item) throws Exception {
        GridView grid = grid(main);
        int position = gridNames(main).indexOf(name);
        if (!grid.isItemChecked(position)) {
            grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(position), position, position);
        }
        Launcher.settle();
        View bar = main.findViewById(R.id.fm_bottom_toolbar);
        if (bar.findViewById(item).isShown() && bar.findViewById(item).getWidth() > 0) {
            ((FmBottomBarItem) bar.findViewById(item)).setFocused(true);
        } else {
            ((FmBottomBarItem) bar.findViewById(R.id.more)).setFocused(true);
            ListView more = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.popup_listView);
            for (int i = 0; i < more.getCount(); i++) {
                if (more.getItemIdAtPosition(i) == item) more.performItemClick(more.getAdapter().getView(i, null, more), i, item);
            }
        }
        Launcher.settle();
        return shadowOf(main).getNextStartedActivity();
    }

    /** The file names the storage page of the main screen shows, top to bottom. */
    private static List<String> gridNames(FragmentActivity main) {
        GridView grid = grid(main);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            names.add(((TextView) grid.getChildAt(i).findViewById(R.id.file_name)).getText().toString());
        }
        return names;
    }

    /** The storage page's grid: in the main screen's page host, or the storage activity's own. */
    private static GridView grid(FragmentActivity main) {
        View host = main.findViewById(R.id.nav_host_fragment_container);
        return (host != null ? host : main.getWindow().getDecorView()).findViewById(R.id.gridview);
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
            TextView name = list.getChildAt(i).findViewById(R.id.file_name);
            assertTrue(name.isShown());
            names.add(name.getText().toString());
        }
        return names;
    }
}
