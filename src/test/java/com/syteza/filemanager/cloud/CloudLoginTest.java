package com.syteza.filemanager.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.syteza.filemanager.Launcher;
import com.syteza.filemanager.R;
import com.syteza.filemanager.ShadowSecret;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * D4: the cloud sign-in page. The account service is a stand-in that answers "not signed in", so
 * tapping sign-in shows the bind tip and the page stays open for another try.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSecret.class)
public class CloudLoginTest {

    @Test
    public void signInWithoutAccountServiceKeepsTheSignInPage() throws Exception {
        Intent intent = new Intent().setComponent(
                new ComponentName(RuntimeEnvironment.getApplication(), CloudLoginActivity.class));
        Launcher.mountStorage();
        FragmentActivity activity = (FragmentActivity) Launcher.start(intent);
        Launcher.agree(activity);
        View login = activity.findViewById(R.id.login_action);
        assertNotNull("the sign-in page shows its button", login);

        login.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.cp_login_auth_tip_gobind), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }
}
