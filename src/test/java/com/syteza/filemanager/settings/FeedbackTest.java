package com.syteza.filemanager.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.syteza.filemanager.FeedbackDetailFragment;
import com.syteza.filemanager.FeedbackEditorActivity;
import com.syteza.filemanager.FeedbackFragmentV2;
import com.syteza.filemanager.FeedbackHistoryFragment;
import com.syteza.filemanager.Launcher;
import com.syteza.filemanager.MainActivity;
import com.syteza.filemanager.R;
import com.syteza.filemanager.ShadowSecret;
import com.syteza.filemanager.cloud.NSimpleActivity;
import com.syteza.filemanager.fileCategory.pic.MediaPickerFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;


import localserver.LocalServer;

/** G3: feedback sent to the local server stand-in and read back; from a feedback's detail page the editor opens and composes a note; with no feedback service reachable the send ends in the failure toast. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSecret.class)
public class FeedbackTest {
    private LocalServer server;

    @After
    public void stopServer() {
        if (server != null) server.stop();
    }


    /** Main menu, Feedback: pick a type, write, submit; the feedback is in the history and its detail opens. */
    @Test
    public void submittedFeedbackIsListedInTheHistoryAndItsDetailOpens() throws Exception {
        Launcher.mountStorage();
        server = Launcher.localServer();
        MainActivity main = (MainActivity) Launcher.start(Launcher.first());
        Launcher.agree(main);
        Fragment page = Launcher.menuPage(main, 2);
        assertTrue(String.valueOf(page), page instanceof FeedbackFragmentV2);
        RecyclerView types = page.requireView().findViewById(R.id.dicts);
        EditText text = page.requireView().findViewById(R.id.feedback_content);
        Button submit = page.requireView().findViewById(R.id.submit_button);
        Launcher.until(() -> types.getChildCount() == 3);

        types.getChildAt(1).performClick();
        text.setText("   ");
        assertFalse("blank text cannot be sent", submit.isEnabled());
        String note = "The recent list misses my downloads";
        text.setText(note);
        assertTrue(submit.isEnabled());
        submit.performClick();
        // a sent feedback leads to the history
        Intent[] next = new Intent[1];
        Launcher.until(() -> (next[0] = shadowOf(main).getNextStartedActivity()) != null);
        FragmentActivity history = (FragmentActivity) Launcher.start(next[0]);
        Fragment list = history.getSupportFragmentManager().findFragmentById(R.id.detail_container);
        assertTrue(String.valueOf(list), list instanceof FeedbackHistoryFragment);
        RecyclerView records = list.requireView().findViewById(R.id.recyclerview);
        Launcher.until(() -> records.getChildCount() == 1);
        assertEquals(note, ((TextView) records.getChildAt(0).findViewById(R.id.title)).getText().toString());

        records.getChildAt(0).performClick();
        FragmentActivity detail = (FragmentActivity) Launcher.start(shadowOf(history).getNextStartedActivity());
        Fragment record = detail.getSupportFragmentManager().findFragmentById(R.id.detail_container);
        assertTrue(String.valueOf(record), record instanceof FeedbackDetailFragment);
        RecyclerView messages = record.requireView().findViewById(R.id.RecyclerView);
        Launcher.until(() -> messages.getChildCount() == 1);
        assertEquals(note, ((TextView) messages.getChildAt(0).findViewById(R.id.content_ll)).getText().toString());
    }

    @Test
    public void composedFeedbackThatCannotBeSentStaysOpenWithTheFailure() throws Exception {
        Launcher.mountStorage();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // a feedback's detail page (as its notification opens it); its comment bar opens the editor
        Bundle arg = new Bundle();
        arg.putLong("id", 7L);
        NSimpleActivity.Companion.startFeedbackDetail(host, null, null, arg);
        FragmentActivity detail = (FragmentActivity) Launcher.start(shadowOf(host).getNextStartedActivity());
        Launcher.agree(detail);
        assertTrue(detail.getSupportFragmentManager().findFragmentById(R.id.detail_container) instanceof FeedbackDetailFragment);
        // the comment bar's field and count sit 16dp in from the screen's edges, as the history rows do
        int edge = Math.round(16 * detail.getResources().getDisplayMetrics().density);
        int[] at = new int[2];
        detail.findViewById(R.id.add_comment_et).getLocationOnScreen(at);
        assertEquals(edge, at[0]);
        View count = detail.findViewById(R.id.word_count_tv_id);
        count.getLocationOnScreen(at);
        assertEquals(edge, detail.getResources().getDisplayMetrics().widthPixels - at[0] - count.getWidth());
        detail.findViewById(R.id.action_layout_id).performClick();
        Intent intent = shadowOf(detail).getNextStartedActivity();
        assertEquals(7L, intent.getLongExtra("recordId", 0));
        FragmentActivity editor = (FragmentActivity) Launcher.start(intent);
        assertTrue(editor instanceof FeedbackEditorActivity);
        Launcher.agree(editor);
        editor.findViewById(R.id.window_feedback_content_editor_counter).getLocationOnScreen(at);
        assertEquals("the editor's counter sits 16dp in", edge, at[0]);

        // its add button opens the picture picker for the attachments
        editor.findViewById(R.id.feedback_attach_selected_add).performClick();
        FragmentActivity picker = (FragmentActivity) Launcher.start(shadowOf(editor).getNextStartedActivity());
        assertTrue(picker.getSupportFragmentManager().findFragmentById(R.id.detail_container) instanceof MediaPickerFragment);

        EditText text = editor.findViewById(R.id.feedback_editor_content_edittext);
        Button submit = editor.findViewById(R.id.feedback_submit);
        assertEquals(editor.getString(R.string.feedback_submit), submit.getText().toString());
        text.setText("   ");
        assertFalse("blank text cannot be sent", submit.isEnabled());
        text.setText("The recent list misses my downloads");
        assertTrue(submit.isEnabled());

        submit.performClick();
        String failed = editor.getString(R.string.permission_window_feedback_send_failed);
        for (int i = 0; i < 100 && !String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(failed); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()), String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(failed));
        assertFalse(editor.isFinishing());
    }

    /** The feedback list: with no feedback service reachable it shows its empty view. */
    @Test
    public void historyWithoutTheServiceShowsEmpty() throws Exception {
        Launcher.mountStorage();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // where the feedback page's history item and a sent feedback lead
        NSimpleActivity.Companion.startFeedbackEntry(host);
        FragmentActivity activity = (FragmentActivity) Launcher.start(shadowOf(host).getNextStartedActivity());
        Launcher.agree(activity);
        Fragment page = activity.getSupportFragmentManager().findFragmentById(R.id.detail_container);
        assertTrue(String.valueOf(page), page instanceof FeedbackHistoryFragment);
        View empty = page.requireView().findViewById(R.id.empty);
        for (int i = 0; i < 50 && empty.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals("Nothing here", ((android.widget.TextView) empty).getText().toString());
        assertEquals(0, ((RecyclerView) page.requireView().findViewById(R.id.recyclerview)).getAdapter().getItemCount());
    }
}
