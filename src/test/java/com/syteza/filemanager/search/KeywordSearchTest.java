package com.syteza.filemanager.search;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.graphics.Bitmap;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.syteza.filemanager.BaseFileInfo;
import com.syteza.filemanager.Launcher;
import com.syteza.filemanager.MainActivity;
import com.syteza.filemanager.R;
import com.syteza.filemanager.adapter.TabAdapter;
import com.syteza.filemanager.cloud.CloudDriveTest;
import com.syteza.filemanager.storage.ShadowVolumes;
import com.syteza.filemanager.sync.LcgFile;
import com.syteza.filemanager.ShadowSecret;
import com.syteza.filemanager.category.MediaTable;
import com.syteza.filemanager.cloud.SearchHistoryUtil;
import com.syteza.filemanager.widget.FmGridView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** C1: keyword search from the main screen's search line: the word typed in the box, its history, clearing it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowSecret.class, ShadowVolumes.class})
public class KeywordSearchTest {

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void typedWordFindsLocalAndCloudFilesHistoryClearsAndNoMatchSaysSo() throws Exception {
        Launcher.mountStorage();
        File root = Environment.getExternalStorageDirectory();
        File plan = new File(root, "Documents/holiday-plan.txt");
        File notes = new File(root, "Documents/notes.txt");
        File hidden = new File(root, ".cache/holiday-old.txt");
        assertTrue(plan.getParentFile().mkdirs() && hidden.getParentFile().mkdirs());
        assertTrue(plan.createNewFile() && notes.createNewFile() && hidden.createNewFile());
        MediaTable.install();
        MediaTable.index(plan, notes, hidden);
        SearchHistoryUtil.clearHistory(RuntimeEnvironment.getApplication());

        // signed in on the local server, with a file on the cloud drive only
        MainActivity main = CloudDriveTest.start();
        View cloudPage = CloudDriveTest.signIn(main);
        File trip = CloudDriveTest.uploaded(main, cloudPage, CloudDriveTest.write(new File(root, "Holiday-trip.txt"), 100));
        assertTrue(trip.delete());

        // the main screen's search line opens the search page, its box empty
        Activity search = openSearch(main);
        EditText box = search.findViewById(R.id.common_search_bar).findViewById(R.id.fm_search_edit_text);
        assertEquals("", box.getText().toString());
        // the box stands in the toolbar in the title's place
        assertEquals(R.id.toolbar, ((View) search.findViewById(R.id.common_search_bar).getParent()).getId());
        assertFalse(search.findViewById(R.id.action_bar_title).isShown());
        // its Cancel beside the box reads whole, clear of the screen's right edge
        TextView cancel = search.findViewById(R.id.search_cancel);
        assertEquals(search.getString(android.R.string.cancel), cancel.getText().toString());
        assertTrue(cancel.getWidth() >= cancel.getLayout().getLineWidth(0) && cancel.getRight() < ((View) cancel.getParent()).getWidth());

        // a typed word, submitted, lists the matching files of the phone (not the hidden one) and of the cloud drive
        submit(search, box, "notes");
        waitFor(() -> results(search).equals(Arrays.asList(notes.getAbsolutePath())));
        submit(search, box, "holiday");
        waitFor(() -> results(search).contains("cloud:Holiday-trip.txt"));
        assertEquals(Arrays.asList(plan.getAbsolutePath(), "cloud:Holiday-trip.txt"), results(search));
        assertEquals(View.GONE, search.findViewById(R.id.search_history_list).getVisibility());
        // the count line over them reads for any count
        java.util.ArrayList<View> count = new java.util.ArrayList<>();
        search.findViewById(R.id.detail_container).findViewsWithText(count, "Results: 2", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, count.size());
        // its row reads the date and the size apart
        android.view.View date = find(search.findViewById(com.syteza.filemanager.R.id.detail_container)).findViewById(com.syteza.filemanager.R.id.file_item_date);
        assertTrue(date.getRight() < ((android.view.View) date.getParent()).findViewById(com.syteza.filemanager.R.id.file_item_size).getLeft());
        writeScreen(search, "target/search-results.png");

        // the box emptied shows the keywords searched, newest first; a tap searches one again
        search.findViewById(R.id.fm_edit_clear).performClick();
        RecyclerView history = search.findViewById(R.id.search_history_list);
        assertEquals(Arrays.asList("holiday", "notes"), historyTitles(history));
        writeScreen(search, "target/search-history.png");
        history.getChildAt(1).findViewById(R.id.search_history_title).performClick();
        assertEquals("notes", box.getText().toString());
        waitFor(() -> results(search).equals(Arrays.asList(notes.getAbsolutePath())));
        assertEquals("notes", SearchHistoryUtil.getAllHistoryKeywordList(search).get(0));

        // the clear-history control empties the history and goes
        search.findViewById(R.id.fm_edit_clear).performClick();
        View clear = search.findViewById(R.id.clear_history);
        assertEquals(View.VISIBLE, clear.getVisibility());
        clear.performClick();
        assertEquals(Collections.emptyList(), SearchHistoryUtil.getAllHistoryKeywordList(search));
        assertEquals(Collections.emptyList(), historyTitles(history));
        assertEquals(View.GONE, clear.getVisibility());

        // a word that matches nothing says so
        submit(search, box, "zebra");
        TextView empty = search.findViewById(R.id.search_empty);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(Collections.emptyList(), results(search));
        assertEquals(search.getString(R.string.no_file), empty.getText().toString());
        writeScreen(search, "target/search-empty.png");
    }

    /** A drive's result opens as the Cloud tab's tap opens it: a picture in the cloud preview, a text file by its download, then its copy; a folder in its own page. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void driveResultsOpenAsInTheCloudTab() throws Exception {
        MainActivity main = CloudDriveTest.start();
        MediaTable.install();
        View cloudPage = CloudDriveTest.signIn(main);
        File root = Environment.getExternalStorageDirectory();
        Bitmap red = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        red.eraseColor(android.graphics.Color.RED);
        File photo = new File(root, "trip-photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        File notes = CloudDriveTest.write(new File(root, "trip-notes.txt"), 100);
        CloudDriveTest.uploaded(main, cloudPage, photo);
        CloudDriveTest.uploaded(main, cloudPage, notes);
        com.syteza.filemanager.viewer.OpenWithTest.installViewer("text/plain");
        Activity search = openSearch(main);
        submit(search, search.findViewById(R.id.common_search_bar).findViewById(R.id.fm_search_edit_text), "trip");
        waitFor(() -> results(search).size() == 2);

        // the picture opens in the cloud preview, which shows it
        row(search, "cloud:trip-photo.png").performClick();
        Activity preview = Launcher.start(shadowOf(search).getNextStartedActivity());
        com.syteza.filemanager.widget.subscaleview.PhotoView view = preview.findViewById(R.id.photo_view);
        Launcher.until(() -> view.getSWidth() > 0);

        // the text file downloads to the drive's folder, as the Cloud tab's tap does; a tap then opens the copy
        row(search, "cloud:trip-notes.txt").performClick();
        for (int i = 0; i < 40 && (downloaded(root) == null || downloaded(root).length() < notes.length()); i++) Launcher.settle();
        assertArrayEquals(java.nio.file.Files.readAllBytes(notes.toPath()), java.nio.file.Files.readAllBytes(downloaded(root).toPath()));
        assertNull(CloudDriveTest.dialog((FragmentActivity) search));
        row(search, "cloud:trip-notes.txt").performClick();
        Launcher.until(() -> shadowOf(search).peekNextStartedActivity() != null);
        Intent open = shadowOf(search).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertTrue(open.getData().getPath().endsWith("LeDrive/" + downloaded(root).getName()));

        // a folder (made in the Cloud tab, with a folder in it) opens in its own page; a long press there shows its edit bar, which reads its actions
        main.findViewById(R.id.cloud_tab).performClick();
        newFolder(main, "album");
        android.widget.AbsListView grid = cloudPage.findViewById(R.id.cloud_main_gv);
        int at = CloudDriveTest.names(cloudPage).indexOf("album");
        grid.performItemClick(grid.getChildAt(at), at, at);
        Launcher.settle();
        newFolder(main, "inner");
        submit(search, search.findViewById(R.id.common_search_bar).findViewById(R.id.fm_search_edit_text), "album");
        waitFor(() -> results(search).equals(Arrays.asList("cloud:album")));
        row(search, "cloud:album").performClick();
        Activity folder = Launcher.start(shadowOf(search).getNextStartedActivity());
        android.widget.AbsListView list = folder.findViewById(R.id.fragment_cloud_scan_gv);
        Launcher.until(() -> list.getChildCount() == 1);
        View inner = list.getChildAt(0);
        long t = android.os.SystemClock.uptimeMillis();
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, inner.getX() + 10, inner.getY() + 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 2000, android.view.MotionEvent.ACTION_UP, inner.getX() + 10, inner.getY() + 10, 0));
        Launcher.settle();
        android.view.ViewGroup bar = folder.findViewById(R.id.menu);
        com.syteza.filemanager.ops.CopyPasteTest.wholeInWindow(folder, bar.findViewById(R.id.download_all).findViewById(R.id.bottombar_item_text), "Download");
        List<String> words = new java.util.ArrayList<>();
        for (int i = 0; i < bar.getChildCount(); i++) words.add(String.valueOf(((com.syteza.filemanager.widget.fmBottomToolBar.FmBottomBarItem) bar.getChildAt(i)).getText()));
        assertEquals(Arrays.asList("Upload", "Download", "Delete", "More"), words);
        com.syteza.filemanager.ops.CopyPasteTest.wholeInWindow(folder, folder.findViewById(R.id.selectAll), "Deselect all");
    }

    /** The Cloud tab's new folder, made in the folder that the tab shows. */
    private static void newFolder(MainActivity main, String name) throws Exception {
        shadowOf(main).clickMenuItem(R.id.action_add);
        Launcher.settle();
        ((EditText) CloudDriveTest.dialog(main).findViewById(R.id.editText)).setText(name);
        CloudDriveTest.positive(CloudDriveTest.dialog(main)).performClick();
        Launcher.settle();
    }

    /** The drive's download of trip-notes.txt (its name carries the file's id). */
    private static File downloaded(File root) {
        File[] files = new File(root, "LeCloudDownload/LeDrive").listFiles((dir, name) -> name.startsWith("trip-notes"));
        return files == null || files.length == 0 ? null : files[0];
    }

    /** The laid-out row of the result of that name (as results() names it). */
    private static View row(Activity search, String name) {
        FmGridView grid = find(search.findViewById(R.id.detail_container));
        View root = grid.getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        return grid.getChildAt(results(search).indexOf(name));
    }

    /** The main screen's search line opens the search page. */
    private static Activity openSearch(MainActivity main) throws Exception {
        main.findViewById(R.id.local_tab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.getSupportFragmentManager().findFragmentByTag(TabAdapter.tagFor(1)).requireView().findViewById(R.id.search_tips).performClick();
        Activity search = Launcher.start(shadowOf(main).getNextStartedActivity());
        Launcher.agree((FragmentActivity) search);
        return search;
    }

    /** Types the word in the box and presses the keyboard's search key. */
    private static void submit(Activity search, EditText box, String word) {
        box.setText(word);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 30 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertTrue(done.getAsBoolean());
    }

    private static void writeScreen(Activity activity, String path) throws Exception {
        try (FileOutputStream out = new FileOutputStream(path)) {
            Launcher.snapshot(activity.getWindow().getDecorView()).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** C3: the voice assistant's query, already parsed (filemanager://ptn/xiaotianSearch.do), is searched by its keyword. */
    @Test
    public void assistantQueryIsSearched() throws Exception {
        Launcher.mountStorage();
        File notes = new File(Environment.getExternalStorageDirectory(), "Documents/notes.txt");
        assertTrue(notes.getParentFile().mkdirs() && notes.createNewFile());
        MediaTable.install();
        MediaTable.index(notes);

        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("filemanager://ptn/xiaotianSearch.do?pageType=0"))
                .putExtra("keywords", "{\"keyword\":\"notes\"}");
        // the assistant asks once the user has agreed to the app's terms
        Launcher.agree((FragmentActivity) Launcher.start(Launcher.first()));
        Activity search = Launcher.start(link);
        for (int i = 0; i < 20 && results(search).isEmpty(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertEquals(Arrays.asList(notes.getAbsolutePath()), results(search));
    }

    /** The assistant's query for one kind of document, word files, lists that kind only. */
    @Test
    public void assistantQueryForWordFilesListsOnlyThem() throws Exception {
        Launcher.mountStorage();
        File word = new File(Environment.getExternalStorageDirectory(), "Documents/report.docx");
        File pdf = new File(Environment.getExternalStorageDirectory(), "Documents/report.pdf");
        assertTrue(word.getParentFile().mkdirs() && word.createNewFile() && pdf.createNewFile());
        MediaTable.install();
        MediaTable.index(word, pdf);

        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("filemanager://ptn/xiaotianSearch.do?pageType=0"))
                .putExtra("keywords", "{\"keyword\":\"report\",\"type\":4,\"subType\":40}");
        Launcher.agree((FragmentActivity) Launcher.start(Launcher.first()));
        Activity search = Launcher.start(link);
        for (int i = 0; i < 20 && results(search).isEmpty(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertEquals(Arrays.asList(word.getAbsolutePath()), results(search));
    }

    /** A search box outside a toolbar searches a word put in it, and the next word once the first one's results are in. */
    @Test
    public void searchBoxOutsideToolbarTakesNextWordAfterResults() {
        Activity host = org.robolectric.Robolectric.setupActivity(Activity.class);
        com.syteza.filemanager.widget.FmSearchView box = new com.syteza.filemanager.widget.FmSearchView(host);
        List<String> submitted = new java.util.ArrayList<>();
        box.setOnQueryTextListener(new com.syteza.filemanager.widget.FmSearchView.SearchQueryListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                submitted.add(query);
                return true;
            }
        });
        box.setQuery("notes", true);
        box.resetSearching();
        box.setQuery("holiday", true);
        assertEquals(Arrays.asList("notes", "holiday"), submitted);
    }

    private static List<String> historyTitles(RecyclerView history) {
        View root = history.getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        List<String> titles = new java.util.ArrayList<>();
        for (int i = 0; i < history.getChildCount(); i++) {
            titles.add(((TextView) history.getChildAt(i).findViewById(com.syteza.filemanager.R.id.search_history_title)).getText().toString());
        }
        return titles;
    }

    static List<String> results(Activity search) {
        List<String> paths = new java.util.ArrayList<>();
        android.view.ViewGroup container = search.findViewById(com.syteza.filemanager.R.id.detail_container);
        FmGridView view = find(container);
        ListAdapter adapter = view == null ? null : view.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object file = ((BaseFileInfo) adapter.getItem(i)).getFile();
            paths.add(file instanceof LcgFile ? "cloud:" + ((LcgFile) file).getFileName() : ((com.syteza.filemanager.absstorage.FileInfo) file).filePath);
        }
        return paths;
    }

    private static FmGridView find(android.view.View v) {
        if (v instanceof FmGridView) return (FmGridView) v;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                FmGridView f = find(g.getChildAt(i));
                if (f != null) return f;
            }
        }
        return null;
    }

    @Test
    public void historyKeepsNewestFirstWithoutCaseDuplicatesAndCapsAtSixteen() {
        Context context = RuntimeEnvironment.getApplication();
        SearchHistoryUtil.clearHistory(context);
        SearchHistoryUtil.saveKeywordToHistory(context, "report");
        SearchHistoryUtil.saveKeywordToHistory(context, "photo");
        SearchHistoryUtil.saveKeywordToHistory(context, "REPORT");
        SearchHistoryUtil.saveKeywordToHistory(context, "   ");
        assertEquals(Arrays.asList("REPORT", "photo"), SearchHistoryUtil.getAllHistoryKeywordList(context));
        for (int i = 0; i < 20; i++) SearchHistoryUtil.saveKeywordToHistory(context, "k" + i);
        List<String> all = SearchHistoryUtil.getAllHistoryKeywordList(context);
        assertEquals(16, all.size());
        assertEquals("k19", all.get(0));
        assertFalse(all.contains("REPORT"));
    }
}
