package com.syteza.filemanager.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.taskdb.model.Task2;

import com.lenovo.leos.cloud.lcp.dao.PersistentTask;
import com.lenovo.leos.cloud.lcp.dao.TaskPersistentManager;
import com.lenovo.leos.cloud.lcp.msgcenter.inter.MessageCenter;
import com.lenovo.leos.cloud.lcp.taskcenter.inter.TaskHolder;
import com.lenovo.leos.cloud.lcp.ui.FileTasks;
import com.syteza.filemanager.Launcher;
import com.syteza.filemanager.MainActivity;
import com.syteza.filemanager.R;
import com.syteza.filemanager.ShadowSecret;
import com.syteza.filemanager.cloud.view.TaskViewHolder;
import com.syteza.filemanager.mirror.data.FileIndexDBManager;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.locks.LockSupport;

import localserver.CloudDriveApi;
import localserver.LocalHosts;
import localserver.LocalServer;

import org.json.JSONObject;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * D2: the transfer task list, opened as the app opens it (NSimpleActivity.startTaskManager).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSecret.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TaskListTest {

    @Test
    public void taskListWithNoTasksShowsEmpty() throws Exception {
        Launcher.mountStorage();
        FragmentActivity activity = openTaskManager();

        View empty = activity.findViewById(R.id.cloud_tasks_empty_view);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.cloud_tasks_content).getVisibility());
    }

    /** A finished upload that the task center recorded in the app's task store is a row of the upload tab. */
    @Test
    public void recordedUploadShowsAsRow() throws Exception {
        Launcher.mountStorage();
        File file = new File(Environment.getExternalStorageDirectory(), "Docs/report.txt");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[2048]);
        }
        // The record the task center writes when an upload ends well (status 4, result 0); the
        // extra is FileBackupTask's: source@*@dest@*@parentDir@*@op@*@initDir.
        String extra = Uri.fromFile(file) + "@*@@*@/@*@null@*@";
        TaskPersistentManager.getInstance().persistTask(new Recorded(extra));
        for (int i = 0; i < 50 && TaskPersistentManager.getInstance().syncQueryCacheCompleteTasks(
                MessageCenter.HolderType.FILE, TaskHolder.TaskType.BACK, null, 1).length == 0; i++) {
            Thread.sleep(100);
        }

        FragmentActivity activity = openTaskManager();
        ViewPager pager = activity.findViewById(R.id.viewPager);
        pager.setCurrentItem(1);
        Launcher.settle();

        View page = uploadPage(activity);
        assertEquals(View.VISIBLE, page.findViewById(R.id.cloud_tasks_content).getVisibility());
        RecyclerView list = page.findViewById(R.id.recycler_view);
        assertEquals(2, list.getAdapter().getItemCount());
        // the group's header says what it holds: the finished upload, which went well
        assertEquals("Finished backups (1)",
                ((TextView) list.getChildAt(0).findViewById(R.id.cloud_task_manager_layout)).getText().toString());
        View row = list.getChildAt(1);
        assertEquals("report.txt", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        String size = ((TextView) row.findViewById(R.id.btn_error_retry)).getText().toString();
        assertTrue(size, size.startsWith("2"));
        // size and date stand apart
        assertTrue(row.findViewById(R.id.backup_time).getLeft() > row.findViewById(R.id.btn_error_retry).getRight());
        assertEquals(View.GONE, row.findViewById(R.id.iv_delete).getVisibility());
        // The finished row's view, bound again to a running upload as the adapter binds
        // rows (all share one layout), shows its delete icon
        ((TaskViewHolder) list.getChildViewHolder(row)).bind(new FileTasks("p", "u2", null, false, null,
                MessageCenter.HolderType.FILE.ordinal(), 40, 2, PersistentTask.RUNNING_STATUS,
                TaskHolder.TaskType.BACK.ordinal(), 0, "1KB/2KB", 0, extra), 1, 0, 1, 0, 10);
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_delete).getVisibility());
    }

    private static volatile boolean holdUploads = true;

    /**
     * The running group's Pause opens the failed-task page in the list's place; back returns.
     * Runs last: its uploads' records stay in the task store, which outlives each test.
     */
    @Test
    public void uploadsPauseOpensTheFailedTasksPageAndBackReturns() throws Exception {
        Launcher.mountStorage();
        MainActivity main = (MainActivity) Launcher.start(Launcher.first());
        Launcher.agree(main);
        File folder = Files.createTempDirectory("localserver").toFile();
        // the server refuses c.txt's upload and holds the others' bytes until the end
        LocalHosts.route(new LocalServer(folder).add(call -> {
            if (call.path.equals("/clouddiskapi/v3/backupInit") && call.json().optString("fileName").equals("c.txt")) {
                call.sendJson(new JSONObject().put("result", false).put("errcode", "10001"));
                return true;
            }
            while (holdUploads && call.path.startsWith("/lenovows/upload/")) LockSupport.parkNanos(100_000_000L);
            return false;
        }).add(new CloudDriveApi(folder)).start());
        CloudDriveTest.signIn(main);
        File dir = new File(Environment.getExternalStorageDirectory(), "Docs");
        dir.mkdirs();
        CloudDriveTest.upload(main, CloudDriveTest.write(new File(dir, "c.txt"), 3000), CloudDriveTest.write(new File(dir, "big.bin"), 1 << 20));
        shadowOf(main).clickMenuItem(R.id.action_cloud_tasks);
        FragmentActivity tasks = (FragmentActivity) Launcher.start(shadowOf(main).getNextStartedActivity());
        ((ViewPager) tasks.findViewById(R.id.viewPager)).setCurrentItem(1);
        Launcher.settle();
        View header = ((RecyclerView) uploadPage(tasks).findViewById(R.id.recycler_view)).getChildAt(0);
        assertEquals("Tasks running: 1", ((TextView) header.findViewById(R.id.cloud_task_manager_layout)).getText().toString());

        header.findViewById(R.id.cloud_task_header_left).performClick();
        Launcher.settle();
        RecyclerView failed = tasks.findViewById(R.id.task_list);
        assertTrue(failed.isShown());
        assertFalse(tasks.findViewById(R.id.viewPager).isShown());
        assertEquals("Tasks queued: 1", ((TextView) failed.getChildAt(0).findViewById(R.id.cloud_task_manager_layout)).getText().toString());
        assertEquals("Resume", ((TextView) failed.getChildAt(0).findViewById(R.id.cloud_task_header_left)).getText().toString());
        assertEquals("c.txt", ((TextView) failed.getChildAt(1).findViewById(R.id.tv_title)).getText().toString());
        // The state words leave the size its room
        assertTrue(failed.getChildAt(1).findViewById(R.id.tv_desc).getWidth() > 0);

        tasks.findViewById(R.id.backImageView).performClick();
        Launcher.settle();
        assertTrue(tasks.findViewById(R.id.viewPager).isShown());
        assertTrue(header.isShown());
        // The failed row's delete icon shows, and a tap removes the task
        RecyclerView list = uploadPage(tasks).findViewById(R.id.recycler_view);
        ImageView delete = list.getChildAt(3).findViewById(R.id.iv_delete);
        assertTrue(delete.getDrawable() != null && delete.getWidth() > 0);
        delete.performClick();
        Launcher.settle();
        assertEquals(2, list.getAdapter().getItemCount());
        holdUploads = false;
    }

    /**
     * The clean-up that runs when the task list is cleared keeps this account's newest
     * finished remote tasks; another account's finished task is none of its business and stays.
     */
    @Test
    public void finishedRemoteTaskOfAnotherAccountOutlivesTheCleanup() {
        FileIndexDBManager db = FileIndexDBManager.Companion.getInstance(RuntimeEnvironment.getApplication());
        Task2 other = new Task2();
        other.setUserId(42L);
        other.setRemoteTaskId("r-other");
        other.setStatus(2);
        other.setResult(0);
        other.setTaskType(1);
        other.setCreateTime(System.currentTimeMillis());
        db.getTaskDao().insertEntity(other);

        db.cleanupRemoteTasks();

        assertEquals(1, db.getTaskDao().findSucceeded1(1, 42L).size());
        db.getTaskDao().delete(db.getTaskDao().findSucceeded1(1, 42L));
    }

    private static FragmentActivity openTaskManager() throws Exception {
        Activity host = Robolectric.setupActivity(Activity.class);
        NSimpleActivity.Companion.startTaskManager(host, null, null, null);
        FragmentActivity activity = (FragmentActivity) Launcher.start(shadowOf(host).getNextStartedActivity());
        Launcher.agree(activity);
        Launcher.settle();
        return activity;
    }


    static View uploadPage(FragmentActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (!(f instanceof TaskManagerFragment)) continue;
            for (Fragment page : f.getChildFragmentManager().getFragments()) {
                if (page.getArguments() != null
                        && page.getArguments().getInt("task_type") == TaskHolder.TaskType.BACK.ordinal()) {
                    return page.getView();
                }
            }
        }
        throw new AssertionError("no upload page");
    }

    private static final class Recorded implements PersistentTask {
        private final String extra;
        Recorded(String extra) { this.extra = extra; }
        public String getGroup() { return ""; }
        public String getUUID() { return "u1"; }
        public int getHolderType() { return MessageCenter.HolderType.FILE.Index(); }
        public int getTaskType() { return TaskHolder.TaskType.BACK.ordinal(); }
        public String getParentUUID() { return "center1"; }
        public String getTrackEvent() { return null; }
        public int getResult() { return 0; }
        public int getTaskId() { return 1; }
        public boolean isAuto() { return false; }
        public boolean needPersisted() { return true; }
        public int getCurrentStatus() { return FINISH_STATUS; }
        public String getExtra() { return extra; }
        public boolean changeStatus(int expected, int current) { return true; }
    }
}
