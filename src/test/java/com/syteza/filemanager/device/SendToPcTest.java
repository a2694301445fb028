package com.syteza.filemanager.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import app.share.ShareExtras;
import app.share.ShareIntents;

import com.syteza.filemanager.R;
import com.syteza.filemanager.ShadowSecret;
import com.syteza.lenovoone.ui.LenovoOneSendActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * E3: the send-to-PC screen, opened with the intent the share helper builds, names the PC and the
 * number of files, plays its send animation and returns OK when it ends (the transfer itself goes
 * to the system's transfer service, a device).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSecret.class)
public class SendToPcTest {

    @Test
    public void sendScreenNamesThePcAndReturnsOkAfterItsAnimation() {
        String[] uris = {"content://media/external/file/1", "content://media/external/file/2"};
        LenovoOneSendActivity activity = Robolectric.buildActivity(LenovoOneSendActivity.class,
                ShareIntents.toIntent(RuntimeEnvironment.getApplication(), new ShareExtras("Desk PC", null, uris))).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Desk PC", ((TextView) activity.findViewById(R.id.pcNameTxt)).getText().toString());
        assertEquals("Files: 2",
                ((TextView) activity.findViewById(R.id.descriptionTxt)).getText().toString());
        // the number of files reads under the PC's name, not over it
        assertTrue(activity.findViewById(R.id.pcNameTxt).getBottom() <= activity.findViewById(R.id.descriptionTxt).getTop());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    /** The home's device entry opens the tools page; its device connect opens the add-device page, whose web page fills it. */
    @Test
    public void addDevicePageOpensFromTheHomeWithItsWebPage() throws Exception {
        com.syteza.filemanager.Launcher.mountStorage();
        com.syteza.filemanager.MainActivity main = (com.syteza.filemanager.MainActivity) com.syteza.filemanager.Launcher.start(com.syteza.filemanager.Launcher.first());
        com.syteza.filemanager.Launcher.agree(main);
        main.findViewById(R.id.view_pager).findViewById(R.id.ll_find_device).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // the tools page's first file source is as wide on screen as its name (not cut by its grid cell)
        TextView source = main.findViewById(R.id.nav_host_fragment_container).findViewById(R.id.app_name);
        android.graphics.Rect seen = new android.graphics.Rect();
        assertTrue(source.getGlobalVisibleRect(seen) && seen.width() == source.getWidth() && source.getWidth() >= source.getLayout().getLineWidth(0));
        main.findViewById(R.id.nav_host_fragment_container).findViewById(R.id.tool_device_connect_layout).performClick();
        androidx.fragment.app.FragmentActivity page = (androidx.fragment.app.FragmentActivity) com.syteza.filemanager.Launcher.start(shadowOf(main).getNextStartedActivity());
        assertTrue(String.valueOf(page), page instanceof com.syteza.filemanager.BindDeviceActivity);
        com.syteza.filemanager.Launcher.agree(page);
        assertTrue(page.getSupportFragmentManager().findFragmentById(R.id.addDevice) instanceof com.syteza.filemanager.webview.WebViewFragment);
        assertTrue(page.findViewById(R.id.addDevice).findViewById(R.id.webView_content) instanceof android.webkit.WebView);
    }
}
