package com.syteza.filemanager.search;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.syteza.filemanager.BaseFileInfo;
import com.syteza.filemanager.Launcher;
import com.syteza.filemanager.ShadowSecret;
import com.syteza.filemanager.category.MediaTable;
import com.syteza.filemanager.cloud.SearchHistoryUtil;
import com.syteza.filemanager.widget.FmGridView;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** C1: keyword search from the global search link (filemanager://ptn/search.do), with its history shown and searched again. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSecret.class)
public class KeywordSearchTest {

    @Test
    public void keywordListsMatchingFilesAndIsRemembered() throws Exception {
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
        SearchHistoryUtil.saveKeywordToHistory(RuntimeEnvironment.getApplication(), "notes");
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("filemanager://ptn/search.do?pageType=0&keyword=Holiday"));
        Activity global = Launcher.start(link);
        Launcher.agree((FragmentActivity) global);
        Activity search = Launcher.start(shadowOf(global).getNextStartedActivity());
        Launcher.agree((FragmentActivity) search);
        for (int i = 0; i < 20 && results(search).isEmpty(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }

        // the matching file only, not the other one nor the one in a hidden folder
        assertEquals(Arrays.asList(plan.getAbsolutePath()), results(search));
        // its row reads the date and the size apart
        android.view.View date = find(search.findViewById(com.syteza.filemanager.R.id.detail_container)).findViewById(com.syteza.filemanager.R.id.file_item_date);
        assertTrue(date.getRight() < ((android.view.View) date.getParent()).findViewById(com.syteza.filemanager.R.id.file_item_size).getLeft());
        assertEquals("Holiday", SearchHistoryUtil.getAllHistoryKeywordList(search).get(0));

        // the page lists the keywords searched, newest first; a tap searches one again
        RecyclerView history = search.findViewById(com.syteza.filemanager.R.id.search_history_list);
        history.measure(0, 0);
        history.layout(0, 0, 1080, 1920);
        assertEquals(Arrays.asList("Holiday", "notes"), historyTitles(history));
        history.getChildAt(1).findViewById(com.syteza.filemanager.R.id.search_history_title).performClick();
        for (int i = 0; i < 20 && !results(search).contains(notes.getAbsolutePath()); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertEquals(Arrays.asList(notes.getAbsolutePath()), results(search));
        assertEquals("notes", SearchHistoryUtil.getAllHistoryKeywordList(search).get(0));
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

    private static List<String> historyTitles(RecyclerView history) {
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
            paths.add(((com.syteza.filemanager.absstorage.FileInfo) ((BaseFileInfo) adapter.getItem(i)).getFile()).filePath);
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
