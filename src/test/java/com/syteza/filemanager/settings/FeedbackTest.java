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

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.syteza.filemanager.FeedbackDetailFragment;
import com.syteza.filemanager.FeedbackEditorActivity;
import com.syteza.filemanager.FeedbackHistoryFragment;
import com.syteza.filemanager.Launcher;
import com.syteza.filemanager.R;
import com.syteza.filemanager.ShadowSecret;
import com.syteza.filemanager.cloud.NSimpleActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** G3: from a feedback's detail page the editor opens and composes a note; with no feedback service reachable the send ends in the failure toast. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSecret.class)
public class FeedbackTest {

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
        detail.findViewById(R.id.action_layout_id).performClick();
        Intent intent = shadowOf(detail).getNextStartedActivity();
        assertEquals(7L, intent.getLongExtra("recordId", 0));
        FragmentActivity editor = (FragmentActivity) Launcher.start(intent);
        assertTrue(editor instanceof FeedbackEditorActivity);
        Launcher.agree(editor);

        EditText text = editor.findViewById(R.id.feedback_editor_content_edittext);
        Button submit = editor.findViewById(R.id.feedback_submit);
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
        assertEquals(0, ((RecyclerView) page.requireView().findViewById(R.id.recyclerview)).getAdapter().getItemCount());
    }
}
