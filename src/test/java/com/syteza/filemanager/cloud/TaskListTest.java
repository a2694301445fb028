package com.syteza.filemanager.cloud;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.syteza.filemanager.Launcher;
import com.syteza.filemanager.R;
import com.syteza.filemanager.ShadowSecret;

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
        Activity host = Robolectric.setupActivity(Activity.class);
        NSimpleActivity.Companion.startTaskManager(host, null, null, null);
        FragmentActivity activity = (FragmentActivity) Launcher.start(shadowOf(host).getNextStartedActivity());
        Launcher.agree(activity);
        StringBuilder sb = new StringBuilder();
        Launcher.describe(activity.getWindow().getDecorView(), "", sb);
        System.out.println(sb);

        View empty = activity.findViewById(R.id.cloud_tasks_empty_view);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.cloud_tasks_content).getVisibility());
    }
}
