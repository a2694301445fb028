package com.syteza.filemanager.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.syteza.filemanager.ShadowSecret;
import com.syteza.filemanager.upgrade.SelfUpdateConstants;
import com.syteza.filemanager.upgrade.SelfUpdateMaster;
import com.syteza.filemanager.upgrade.SelfUpgradeInfo;
import com.syteza.filemanager.upgrade.SelfUpgradeResponse;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * G4: the upgrade check. Its server address is fixed in the code and no network is reachable here
 * (the HTTP client also holds calls without a sign-in token), so the check answers "no new version";
 * the server's answer is read as the check reads it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSecret.class)
public class SelfUpgradeTest {

    @After
    public void stopKoin() {
        org.koin.core.context.ContextFunctionsKt.stopKoin();
    }

    @Test
    public void checkWithoutServerFindsNoNewVersion() {
        SelfUpgradeInfo info = SelfUpdateMaster.queryUpdate(SelfUpdateConstants.Source.CustomerRequest);
        assertNull(info);
        assertFalse(SelfUpdateMaster.hasNewVersion(info));
    }

    @Test
    public void serverAnswerIsRead() {
        SelfUpgradeResponse yes = new SelfUpgradeResponse("{\"result\":true,\"data\":{\"upgrade\":true,\"pkg\":\"com.syteza.filemanager\","
                + "\"versionCode\":\"120\",\"versionName\":\"1.2.0\",\"dldUrl\":\"http://localhost/fm.apk\",\"description\":\"fixes\"}}");
        assertTrue(yes.getResult());
        SelfUpgradeInfo info = new SelfUpgradeInfo(yes.getData());
        assertTrue(SelfUpdateMaster.hasNewVersion(info));
        assertEquals(120, info.getVersionCode());
        assertEquals("1.2.0", info.getVersionName());
        assertEquals("http://localhost/fm.apk", info.getDownloadUrl());

        assertFalse(new SelfUpgradeResponse("{\"result\":false}").getResult());
        assertFalse(SelfUpdateMaster.hasNewVersion(new SelfUpgradeInfo(new SelfUpgradeResponse("{\"result\":true,\"data\":{\"upgrade\":false}}").getData())));
    }
}
