package com.syteza.filemanager.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.syteza.filemanager.Launcher;
import com.syteza.filemanager.R;
import com.syteza.filemanager.ShadowSecret;
import com.syteza.filemanager.resources.LsfWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * D4: the cloud sign-in page. The account service is a stand-in (stubs/com/lenovo/lsf) that signs a
 * local user in, so tapping sign-in signs in and the page ends with its OK result.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSecret.class)
public class CloudLoginTest {

    @Test
    public void signInEndsThePageSignedIn() throws Exception {
        Intent intent = new Intent().setComponent(
                new ComponentName(RuntimeEnvironment.getApplication(), CloudLoginActivity.class));
        Launcher.mountStorage();
        FragmentActivity activity = (FragmentActivity) Launcher.start(intent);
        Launcher.agree(activity);
        View login = activity.findViewById(R.id.login_action);
        assertNotNull("the sign-in page shows its button", login);

        assertFalse(LsfWrapper.isOnline(activity));

        login.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(LsfWrapper.isOnline(activity));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
