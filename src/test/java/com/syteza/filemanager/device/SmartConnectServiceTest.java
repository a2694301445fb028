package com.syteza.filemanager.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.ComponentName;
import android.os.Process;
import android.content.Intent;

import com.alvonor.smartconnect.plugin.IResultCallback;
import com.alvonor.smartconnect.plugin.ISmartConnectIotRemoteAIApi;
import com.syteza.filemanager.Launcher;
import com.syteza.filemanager.ShadowSecret;
import com.syteza.filemanager.smartconnect.service.SmartConnectService;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * E2: the smart-connect service that the host binds to: it names the app's three local search
 * capabilities, refuses plugins it does not serve, and answers a search without file access with
 * the no-permission result.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSecret.class)
public class SmartConnectServiceTest {

    @Test
    public void serviceNamesItsCapabilitiesAndAnswersByPlugin() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the AI file service app that the service binds to on start is not installed here
        shadowOf(app).declareComponentUnbindable(new ComponentName(
                "com.lenovo.aifileservice", "com.lenovo.aifileservice.externalInterface.search.AiFileSearchService"));
        Launcher.mountStorage();
        // no all-files access granted
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        SmartConnectService service = Robolectric.buildService(SmartConnectService.class).create().get();
        ISmartConnectIotRemoteAIApi api = ISmartConnectIotRemoteAIApi.Stub.asInterface(service.onBind(new Intent()));

        String info = api.getAiCapabilityInfo();
        assertTrue(info, info.contains("304") && info.contains("305") && info.contains("306"));
        assertTrue(info, info.contains(service.getPackageName()));

        List<String> answers = new ArrayList<>();
        IResultCallback callback = new IResultCallback.Stub() {
            @Override
            public void onResultCallback(long requestId, int aiPluginId, String input, String result) {
                answers.add(requestId + ":" + aiPluginId + ":" + result);
            }
        };
        api.callAiCapabilityFunction(1, 999, "s", "{}", callback);
        api.callAiCapabilityFunction(2, 304, "s", "{}", callback);

        assertEquals(2, answers.size());
        assertTrue(answers.get(0), answers.get(0).startsWith("1:999:") && answers.get(0).contains("Not support this pluginId: 999"));
        assertTrue(answers.get(1), answers.get(1).startsWith("2:304:") && answers.get(1).contains("No file permission for pluginId: 304"));
    }
}
