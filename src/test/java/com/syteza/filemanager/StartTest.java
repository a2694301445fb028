package com.syteza.filemanager;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.syteza.filemanager.dialog.CommonMotoStyleDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A1-A3: the app starts as Android starts it (application, splash, main screen); on the first run
 * the consent sheet comes first, and agreeing without its check box keeps it and the screen empty.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSecret.class)
public class StartTest {

    private static CommonMotoStyleDialog consent(FragmentActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof CommonMotoStyleDialog) {
                return (CommonMotoStyleDialog) fragment;
            }
        }
        return null;
    }

    @Test
    public void firstStartAsksForConsentOnTheMainScreen() throws Exception {
        Activity activity = Launcher.start(Launcher.first());
        assertTrue(activity instanceof MainActivity);
        MainActivity main = (MainActivity) activity;
        CommonMotoStyleDialog sheet = consent(main);
        assertNotNull("the consent sheet comes first", sheet);
        View sheetView = sheet.requireView();

        // agreeing without the check box keeps the sheet
        sheetView.findViewById(R.id.positive_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(consent(main));
        assertTrue(main.findViewById(R.id.fragment_container) == null);
    }
}
