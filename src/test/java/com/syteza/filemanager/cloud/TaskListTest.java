package com.syteza.filemanager.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.lenovo.leos.cloud.lcp.dao.PersistentTask;
import com.lenovo.leos.cloud.lcp.dao.TaskPersistentManager;
import com.lenovo.leos.cloud.lcp.msgcenter.inter.MessageCenter;
import com.lenovo.leos.cloud.lcp.taskcenter.inter.TaskHolder;
import com.syteza.filemanager.Launcher;
import com.syteza.filemanager.R;
import com.syteza.filemanager.ShadowSecret;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * D2: the transfer task list, opened as the app opens it (NSimpleActivity.startTaskManager).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSecret.class)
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
