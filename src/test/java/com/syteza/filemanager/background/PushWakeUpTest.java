package com.syteza.filemanager.background;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.sun.net.httpserver.HttpServer;
import com.syteza.filemanager.Launcher;
import com.syteza.filemanager.ShadowSecret;
import com.syteza.filemanager.cloud.NSimpleActivity;

import java.net.InetSocketAddress;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/**
 * G7: a push message arrives as the broadcast the manifest registers; after consent an "activateClient"
 * wake-up calls its callback URL (a local server here) through the app's HTTP client, which holds the
 * call back for want of a sign-in token (sign-in stays in force). Before consent the message is ignored.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSecret.class)
public class PushWakeUpTest {

    @Test
    public void activateClientPushCallsBackAfterConsent() throws Exception {
        LinkedBlockingQueue<String> calls = new LinkedBlockingQueue<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            calls.add(exchange.getRequestURI().toString());
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("ok".getBytes());
            exchange.close();
        });
        server.start();
        try {
            Context context = RuntimeEnvironment.getApplication();
            String url = "http://localhost:" + server.getAddress().getPort() + "/cb?msg=m1";
            Intent push = new Intent("com.lenovo.upssdk.internal.message").setPackage(context.getPackageName())
                    .putExtra("message", "{\"module\":\"superFile\",\"method\":\"activateClient\",\"data\":{\"cburl\":\"" + url
                            + "\",\"msgId\":\"m1\",\"msgTs\":\"" + System.currentTimeMillis() + "\"}}");
            context.sendBroadcast(push);
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            assertNull("ignored before consent", calls.poll(1, TimeUnit.SECONDS));
            assertTrue(ShadowLog.getLogsForTag("OkHttpFacade").isEmpty());

            Launcher.mountStorage();
            FragmentActivity activity = (FragmentActivity) Launcher.start(new Intent(context, NSimpleActivity.class).putExtra("setting", true));
            Launcher.agree(activity);
            context.sendBroadcast(push);
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            String refused = null;
            for (int i = 0; i < 100 && refused == null; i++) {
                Thread.sleep(100);
                for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("OkHttpFacade")) {
                    if (item.msg.contains("can not find token")) refused = item.msg;
                }
            }
            assertTrue("the callback was tried and held back without sign-in", refused != null);
            assertNull(calls.poll(1, TimeUnit.SECONDS));
        } finally {
            server.stop(0);
        }
    }
}
