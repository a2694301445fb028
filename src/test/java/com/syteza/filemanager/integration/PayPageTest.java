package com.syteza.filemanager.integration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.syteza.filemanager.Launcher;
import com.syteza.filemanager.R;
import com.syteza.filemanager.ShadowSecret;
import com.syteza.filemanager.SpaceWebViewDialogActivity;
import com.syteza.filemanager.SpaceWebViewDialogFragment;
import com.syteza.filemanager.pay.PayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** G5: the membership page loads in PayActivity's web view; not signed in, it gets no sign-in key and stays unpaid. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSecret.class)
public class PayPageTest {

    private static PayActivity open(String url) throws Exception {
        Launcher.mountStorage();
        // on a device, building the page's WebView makes the cookie sync manager available
        CookieSyncManager.createInstance(RuntimeEnvironment.getApplication());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayActivity.class).putExtra("web.uri.key", url);
        PayActivity activity = (PayActivity) Launcher.start(intent);
        Launcher.agree(activity);
        // the cookies are synced on a worker thread before the first load
        for (int i = 0; i < 50 && shadowOf(webView(activity)).getLastLoadedUrl() == null
                && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    private static WebView webView(Activity activity) {
        return activity.findViewById(R.id.webView_content);
    }

    @Test
    public void membershipPageLoadsUnsignedAndClosesUnpaid() throws Exception {
        String url = "https://pay.vendor-mobile.example/vip/index.html";
        PayActivity activity = open(url);
        WebView webView = webView(activity);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        // not signed in: the page's sign-in key cookie is empty
        String cookies = CookieManager.getInstance().getCookie("https://pay.vendor-mobile.example");
        assertTrue(cookies, cookies.contains("lpsust=") && !cookies.matches(".*lpsust=[^;\\s].*"));

        PayActivity.PayJsBridge bridge = (PayActivity.PayJsBridge) shadowOf(webView).getJavascriptInterface("lesync");
        assertFalse(bridge.isUserLogin());
        // the page asks for a payment: the billing path does not pay
        bridge.startPay("app", "vip-month", "VIP", "one month", "https://pay.vendor-mobile.example/notify", 100, "");
        assertFalse(activity.isFinishing());
        // the page closes with a failed payment: the caller gets no OK
        bridge.quitBackup("{\"resultCode\":1,\"resultInfo\":\"unpaid\"}");
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    /** The space sheet's page, gone on to the pay page, ends with a failed payment: the sheet shows the result and closes, and its host with it. */
    @Test
    public void spaceSheetGetsThePayResultAndCloses() throws Exception {
        Launcher.mountStorage();
        FragmentActivity activity = (FragmentActivity) Launcher.start(
                new Intent(RuntimeEnvironment.getApplication(), SpaceWebViewDialogActivity.class));
        Launcher.agree(activity);
        Fragment sheet = activity.getSupportFragmentManager().findFragmentByTag(SpaceWebViewDialogFragment.class.getSimpleName());
        // the sheet is a page-sized sheet across the phone, not a dot
        android.view.View decor = ((androidx.fragment.app.DialogFragment) sheet).requireDialog().getWindow().getDecorView();
        float dp = activity.getResources().getDisplayMetrics().density;
        assertTrue(decor.getWidth() + "x" + decor.getHeight(), decor.getWidth() >= 300 * dp && decor.getHeight() >= 300 * dp);
        WebView webView = sheet.getChildFragmentManager().findFragmentById(R.id.webview_container).requireView().findViewById(R.id.webView_content);
        shadowOf(webView).getWebViewClient().onPageStarted(webView, "https://pay.vendor-mobile.example/vip/index.html", null);
        Object bridge = shadowOf(webView).getJavascriptInterface("lesync");
        java.lang.reflect.Method quitBackup = bridge.getClass().getMethod("quitBackup", String.class);
        quitBackup.setAccessible(true);
        quitBackup.invoke(bridge, "{\"resultCode\":1,\"resultInfo\":\"unpaid\"}");
        Launcher.settle();
        assertEquals(activity.getString(R.string.pay_error), ShadowToast.getTextOfLatestToast());
        assertFalse(sheet.isAdded());
        // the see-through host goes with its sheet, leaving no blank screen
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pageOutsideTheWhitelistIsNotLoaded() throws Exception {
        PayActivity activity = open("https://pay.example.org/vip/index.html");
        assertNull(shadowOf(webView(activity)).getLastLoadedUrl());
        assertEquals("Domain name verification failed", ShadowToast.getTextOfLatestToast());
    }

    /** A host that Java can't parse (it has an underscore) is refused like one outside the list, the page's bridge calls too. */
    @Test
    public void pageWithAnUnparsedHostIsRefused() throws Exception {
        PayActivity activity = open("https://pay_h5.vendor-mobile.example/vip/index.html");
        assertEquals("Domain name verification failed", ShadowToast.getTextOfLatestToast());
        ((PayActivity.PayJsBridge) shadowOf(webView(activity)).getJavascriptInterface("lesync")).quitBackup("");
        assertFalse(activity.isFinishing());
    }
}
