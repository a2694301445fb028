package com.syteza.filemanager.integration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.syteza.filemanager.Launcher;
import com.syteza.filemanager.R;
import com.syteza.filemanager.ShadowSecret;
import com.syteza.filemanager.SpaceWebViewDialogActivity;
import com.syteza.filemanager.SpaceWebViewDialogFragment;
import com.syteza.filemanager.webview.AppStoreJsInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** G6: the space-shortage page opens its web view with the "lesync" JS bridge, which answers the page's calls. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSecret.class)
public class WebBridgeTest {

    @Test
    public void spacePageBridgeAnswersCalls() throws Exception {
        Launcher.mountStorage();
        FragmentActivity activity = (FragmentActivity) Launcher.start(
                new Intent(RuntimeEnvironment.getApplication(), SpaceWebViewDialogActivity.class));
        Launcher.agree(activity);
        Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag(SpaceWebViewDialogFragment.class.getSimpleName());
        assertNotNull(dialog);
        Fragment page = dialog.getChildFragmentManager().findFragmentById(R.id.webview_container);
        WebView webView = page.requireView().findViewById(R.id.webView_content);

        AppStoreJsInterface bridge = (AppStoreJsInterface) shadowOf(webView).getJavascriptInterface("lesync");
        assertEquals(1, bridge.getApiLevel());
        assertFalse("not signed in", bridge.isUserLogin());
        // the starting page is outside the bridge's whitelist here, so it is refused with a toast
        assertEquals("Domain name verification failed", ShadowToast.getTextOfLatestToast());
    }
}
