package com.syteza.filemanager.privacy;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.lenovo.leos.cloud.lcp.safeBox.business.SafeBoxOperate;
import com.lenovo.leos.cloud.lcp.safeBox.data.db.SafeBoxDbManager;
import com.lenovo.leos.cloud.lcp.safeBox.data.entry.SecretFileInfo;
import com.syteza.filemanager.Launcher;
import com.syteza.filemanager.R;
import com.syteza.filemanager.ShadowSecret;
import com.syteza.filemanager.model.RequestModel;
import com.syteza.filemanager.privacySpace.PrivacySpaceAccessHelper;
import com.syteza.filemanager.privacySpace.PrivacySpaceActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;

/** B12: the password-locked privacy space, opened as the tools page opens it (MainActivity.openPrivacySpace). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSecret.class)
public class PrivacySpaceTest {

    private static Activity open(PrivacySpaceActivity.EnterType type) throws Exception {
        // the intent of PrivacySpaceActivity.start, which MainActivity.openPrivacySpace calls
        Application app = RuntimeEnvironment.getApplication();
        Activity activity = Launcher.start(new Intent(app, PrivacySpaceActivity.class).putExtra("enterType", type));
        Launcher.agree((FragmentActivity) activity);
        return activity;
    }

    private static void type(Activity a, int field, String text) {
        ((EditText) a.findViewById(field).findViewById(R.id.editText)).setText(text);
    }

    private static void idle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(50);
        }
    }

    @Test
    public void enteringTheSpaceAsksForThePasswordAndRefusesOneItCannotCheck() throws Exception {
        Launcher.mountStorage();
        Activity activity = open(PrivacySpaceActivity.EnterType.PRIVACY_SPACE);
        TextView error = activity.findViewById(R.id.errorTextView);
        assertNotNull(activity.findViewById(R.id.forgetPasswordTextView));
        // no password on the phone yet: the server checks it, and without a sign-in it refuses
        type(activity, R.id.editView, "abc123");
        activity.findViewById(R.id.nextTextView).performClick();
        idle();
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(activity.getString(R.string.toast_password_inconsistently), error.getText().toString());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void newPasswordMustMatchItsConfirmationAndTheFormat() throws Exception {
        Launcher.mountStorage();
        Activity activity = open(PrivacySpaceActivity.EnterType.SET_PASSWORD_FOR_ENTER_PRIVACY_SPACE);
        TextView error = activity.findViewById(R.id.errorTextView);
        type(activity, R.id.editView, "abc123");
        type(activity, R.id.confirmPasswordView, "abc124");
        activity.findViewById(R.id.confirmTextView).performClick();
        assertEquals(activity.getString(R.string.toast_password_inconsistently), error.getText().toString());
        for (String bad : new String[] {"abc12", "abc 123", "密码密码密码"}) {
            type(activity, R.id.editView, bad);
            type(activity, R.id.confirmPasswordView, bad);
            activity.findViewById(R.id.confirmTextView).performClick();
            assertEquals(bad, activity.getString(R.string.toast_privacy_space_password_format_mismatching), error.getText().toString());
        }
        // a good one goes to the server first; not signed in, it is refused and nothing is stored
        type(activity, R.id.editView, "Ab1!x_");
        type(activity, R.id.confirmPasswordView, "Ab1!x_");
        activity.findViewById(R.id.confirmTextView).performClick();
        idle();
        assertEquals(activity.getString(R.string.toast_privacy_space_set_password_failed), error.getText().toString());
        assertNull(PrivacySpaceAccessHelper.INSTANCE.getPassword());
    }

    @Test
    public void movingInHidesTheFileAndMovingOutRestoresIt() throws Exception {
        Launcher.mountStorage();
        // a phone storage with free room (the move-in checks it first)
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
        File folder = new File(Environment.getExternalStorageDirectory(), "Notes");
        File photo = new File(folder, "secret.txt");
        folder.mkdirs();
        Files.write(photo.toPath(), "my secret".getBytes(StandardCharsets.UTF_8));
        String space = SafeBoxOperate.Companion.getInstance().getEncodePath();
        new File(space).mkdirs();

        // what BaseFragment.requestTransfer hands on once signed in (the sign-in stand-in never is)
        RequestModel.INSTANCE.addToOrRemoveFromPrivacySpace(new ArrayList<>(Collections.singletonList(photo.getPath())), space, null, null, true);
        for (int i = 0; i < 50 && photo.exists(); i++) Thread.sleep(100);
        assertFalse(photo.exists());
        File[] inside = new File(space).listFiles();
        assertEquals(1, inside.length);
        assertNotEquals("secret.txt", inside[0].getName());
        assertFalse(new String(Files.readAllBytes(inside[0].toPath()), StandardCharsets.UTF_8).contains("my secret"));
        SecretFileInfo row = SafeBoxDbManager.Companion.getInstance().getSecretFileDao().getFileByPath(inside[0].getPath());
        assertEquals("secret.txt", row.getFileName());

        RequestModel.INSTANCE.addToOrRemoveFromPrivacySpace(new ArrayList<>(Collections.singletonList(inside[0].getPath())), folder.getPath(), null, null, false);
        for (int i = 0; i < 50 && inside[0].exists(); i++) Thread.sleep(100);
        assertEquals("my secret", new String(Files.readAllBytes(photo.toPath()), StandardCharsets.UTF_8));
        assertFalse(inside[0].exists());
        assertNull(SafeBoxDbManager.Companion.getInstance().getSecretFileDao().getFileByPath(inside[0].getPath()));
    }
}
