package com.syteza.filemanager.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.syteza.filemanager.Launcher;
import com.syteza.filemanager.MainActivity;
import com.syteza.filemanager.R;
import com.syteza.filemanager.latest.AppSettingActivityNew;
import com.syteza.filemanager.latest.ShowAllQuickEntryActivity;
import com.syteza.filemanager.latest.util.ExpandableQuickEntry;
import com.syteza.filemanager.ShadowSecret;
import com.syteza.filemanager.category.MediaTable;
import com.syteza.filemanager.cloud.CloudDriveTest;
import com.syteza.filemanager.cloud.model.ShortUploadItem;
import com.syteza.filemanager.cloud.NSimpleActivity;
import com.syteza.filemanager.cloud.TaskManagerFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.ExecutorService;

/**
 * B2, A5: the home's app entry opens the page of the app's files (quick entry content); the main
 * screen hands a task notification to the generic host, which shows the task list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSecret.class)
public class QuickEntryTest {

    /** Puts a pdf that WeChat owns in the media index. */
    private static void wechatFile() throws Exception {
        File doc = new File(Environment.getExternalStorageDirectory(), "Download/WeiXin/plan.pdf");
        doc.getParentFile().mkdirs();
        Files.write(doc.toPath(), new byte[40 * 1024]);
        MediaTable.install();
        ContentValues row = new ContentValues();
        row.put("_data", doc.getAbsolutePath());
        row.put("_display_name", doc.getName());
        row.put("_size", doc.length());
        row.put("mime_type", "application/pdf");
        row.put("date_modified", doc.lastModified() / 1000);
        row.put("owner_package_name", "com.tencent.mm");
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Files.getContentUri("external"), row);
    }

    /** B2: the WeChat entry lists the files that WeChat owns in the media index; a long press selects one. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void wechatEntryListsTheFilesOfWechat() throws Exception {
        Launcher.mountStorage();
        wechatFile();
        MainActivity main = (MainActivity) Launcher.start(Launcher.first());
        Launcher.agree(main);
        main.findViewById(R.id.view_pager).findViewById(R.id.ll_wechat_backup).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        View page = main.findViewById(R.id.nav_host_fragment_container);
        // the app's files load on a worker thread, then the page adds its list and its rows
        java.util.ArrayList<View> name = new java.util.ArrayList<>();
        Launcher.until(() -> {
            page.findViewsWithText(name, "plan.pdf", View.FIND_VIEWS_WITH_TEXT);
            return !name.isEmpty();
        });
        assertEquals(View.VISIBLE, page.getVisibility());
        assertEquals("WeChat", ((TextView) page.findViewById(R.id.latest_second_tab_text_id)).getText().toString());
        StringBuilder tree = new StringBuilder();
        Launcher.describe(page, "", tree);
        assertTrue(tree.toString(), tree.toString().contains("#file_name_tv \"plan.pdf\""));
        // a long press selects the file; the selection bar reads its actions
        View cell = name.get(0);
        while (!cell.isLongClickable()) cell = (View) cell.getParent();
        cell.performLongClick();
        Launcher.settle();
        com.syteza.filemanager.ops.CopyPasteTest.barReads(main, page.findViewById(R.id.nb_bottom_tool_bar), R.id.action_copy);
        // back clears the selection first and keeps the page
        main.onBackPressed();
        Launcher.settle();
        assertEquals(View.VISIBLE, page.getVisibility());
        assertEquals("WeChat", ((TextView) page.findViewById(R.id.latest_second_tab_text_id)).getText().toString());
    }

    /** B2: leaving the WeChat entry's page ends the icon threads of its list. */
    @Test
    public void leavingTheEntryPageEndsTheThreadsOfItsList() throws Exception {
        Launcher.mountStorage();
        wechatFile();
        MainActivity main = (MainActivity) Launcher.start(Launcher.first());
        Launcher.agree(main);
        main.findViewById(R.id.view_pager).findViewById(R.id.ll_wechat_backup).performClick();
        View page = main.findViewById(R.id.nav_host_fragment_container);
        Launcher.until(() -> page.findViewById(R.id.fmFileList) != null && ((ExpandableListView) page.findViewById(R.id.fmFileList))
                .getExpandableListAdapter() instanceof app.lastlist.adapter.LatestFileAdapter);
        ExecutorService threads = ReflectionHelpers.getField(((ExpandableListView) page.findViewById(R.id.fmFileList)).getExpandableListAdapter(), "executor");
        main.onBackPressed();
        Launcher.settle();
        assertTrue(threads.isShutdown());
    }

    /**
     * B2: quick entries' full page, as the upload page's Apps entry opens it: a row for the documents
     * folder with its file count and latest time; the path bar names it, the back button closes it.
     */
    @Test
    public void fullPageListsTheFoldersWithTheirCountAndTime() throws Exception {
        Launcher.mountStorage();
        File docs = new File(Environment.getExternalStorageDirectory(), "MyDocuments");
        docs.mkdirs();
        Files.write(new File(docs, "a.txt").toPath(), new byte[10]);
        Files.write(new File(docs, "b.txt").toPath(), new byte[10]);
        long time = java.time.LocalDateTime.of(2024, 5, 6, 12, 30).atZone(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli();
        assertTrue(docs.setLastModified(time));
        MainActivity main = (MainActivity) Launcher.start(Launcher.first());
        Launcher.agree(main);
        Launcher.localServer();
        CloudDriveTest.signIn(main).findViewById(R.id.ic_cloud_upload).performClick();
        FragmentActivity picker = (FragmentActivity) Launcher.start(shadowOf(main).getNextStartedActivity());
        AbsListView entries = picker.findViewById(R.id.list);
        // the first quick entry, under its header, is the apps'
        Launcher.until(() -> entries.getAdapter().getCount() > 1 && entries.getAdapter().getItem(1) instanceof ShortUploadItem
                && ((ShortUploadItem) entries.getAdapter().getItem(1)).hasQuickFilesEntry());
        entries.getAdapter().getView(1, null, entries).findViewById(R.id.file_item_container).performClick();
        FragmentActivity page = (FragmentActivity) Launcher.start(shadowOf(picker).getNextStartedActivity());
        assertTrue(String.valueOf(page), page instanceof ShowAllQuickEntryActivity);
        ListView list = page.findViewById(R.id.list);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(page.getString(R.string.contains_files, 2), ((TextView) row.findViewById(R.id.file_info)).getText().toString());
        String date = ((TextView) row.findViewById(R.id.file_modified_time)).getText().toString();
        assertTrue(date, date.startsWith("2024"));
        StringBuilder tree = new StringBuilder();
        Launcher.describe(page.findViewById(R.id.path), "", tree);
        assertTrue(tree.toString(), tree.toString().contains("\"" + page.getString(R.string.quick_entry) + "\""));
        page.findViewById(R.id.back).performClick();
        assertTrue(page.isFinishing());
    }

    /** B2: the app folders' settings list WeChat's folder; switched off, it is still off when the page opens again. */
    @Test
    public void appSettingsKeepAFolderSwitchedOff() throws Exception {
        Launcher.mountStorage();
        wechatFile();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppSettingActivityNew.class);
        FragmentActivity page = (FragmentActivity) Launcher.start(intent);
        Launcher.agree(page);
        View wechat = folderRow(page);
        assertTrue(((CompoundButton) wechat.findViewById(android.R.id.switch_widget)).isChecked());
        wechat.performClick();
        page.onBackPressed();
        wechat = folderRow((FragmentActivity) Launcher.start(intent));
        assertFalse(((CompoundButton) wechat.findViewById(android.R.id.switch_widget)).isChecked());
    }

    /** B2: the expandable app folders' toggle, with no folder to show, leaves the grid empty and closed. */
    @Test
    public void expandableEntriesToggleWithNoFolders() {
        ExpandableQuickEntry entries = new ExpandableQuickEntry(RuntimeEnvironment.getApplication());
        GridView grid = entries.findViewById(R.id.apps_grid_view);
        View toggle = entries.findViewById(R.id.app_entry_expand_link_group);
        toggle.performClick();
        assertEquals(0, grid.getAdapter().getCount());
        assertEquals(0, grid.getLayoutParams().height);
        // the expanded flag is shared by every instance: toggle it back
        toggle.performClick();
    }

    /** The settings' one app folder row (under the category row). */
    private static View folderRow(FragmentActivity page) throws Exception {
        RecyclerView list = page.findViewById(R.id.recycler_view);
        Launcher.until(() -> list.getChildCount() == 2);
        assertEquals("WeChat", ((TextView) list.getChildAt(1).findViewById(android.R.id.title)).getText().toString());
        return list.getChildAt(1);
    }

    /** A5: a task notification's intent (as NotificationUtil builds it) brings the main screen, which opens the host with the task list. */
    @Test
    public void taskNotificationOpensTheHostWithTheTaskList() throws Exception {
        Launcher.mountStorage();
        Intent notification = new Intent().addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)
                .putExtra("com.syteza.filemanager.from", "Task_Notification")
                .putExtra("com.syteza.filemanager.task_manager_need_complete", true)
                .setClassName(RuntimeEnvironment.getApplication(), MainActivity.class.getName())
                .putExtra("task_manager", true);
        MainActivity main = (MainActivity) Launcher.start(notification);
        Launcher.agree(main);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(NSimpleActivity.class.getName(), intent.getComponent().getClassName());

        FragmentActivity host = (FragmentActivity) Launcher.start(intent);
        Launcher.agree(host);
        Fragment page = host.getSupportFragmentManager().findFragmentById(R.id.detail_container);
        assertTrue(String.valueOf(page), page instanceof TaskManagerFragment && page.isResumed());
    }
}
