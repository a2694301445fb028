package com.syteza.filemanager.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.upgrade.SelfUpgrader;

import com.syteza.filemanager.Launcher;
import com.syteza.filemanager.MainActivity;
import com.syteza.filemanager.R;
import com.syteza.filemanager.ShadowSecret;
import com.syteza.filemanager.upgrade.SelfUpdateConstants;
import com.syteza.filemanager.upgrade.SelfUpdateMaster;
import com.syteza.filemanager.upgrade.SelfUpgradeInfo;
import com.syteza.filemanager.upgrade.SelfUpgradeResponse;
import com.syteza.filemanager.upgrade.UpdateDialogFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import localserver.LocalServer;

/**
 * G4: the upgrade check. From About on the local server stand-in: a newer package in its folder opens
 * the update dialog and its download fetches the package; with none the app says it is the latest.
 * Without a server the check answers "no new version"; the server's answer is read as the check reads it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSecret.class)
public class SelfUpgradeTest {

    private LocalServer server;

    @After
    public void stopKoin() {
        if (server != null) server.stop();
        org.koin.core.context.ContextFunctionsKt.stopKoin();
    }


    /** Main menu, About, then its check for update (the logo). */
    private static MainActivity checkFromAbout() throws Exception {
        Launcher.mountStorage();
        MainActivity main = (MainActivity) Launcher.start(Launcher.first());
        Launcher.agree(main);
        Fragment about = Launcher.menuPage(main, 3);
        about.requireView().findViewById(R.id.open_drawer_button_land2).performClick();
        return main;
    }

    /** Puts a newer package (version 9.9.9) on the local server; returns its bytes. */
    private byte[] serverOffersNewerPackage() throws Exception {
        server = Launcher.localServer();
        File packages = new File(server.folder(), "packages");
        byte[] apk;
        try (InputStream in = getClass().getResourceAsStream("/upgrade/fm.apk")) {
            apk = in.readAllBytes();
        }
        Files.write(new File(packages, "fm.apk").toPath(), apk);
        Files.writeString(new File(packages, "fm.properties").toPath(), "versionCode=999999\nversionName=9.9.9\ndescription=Faster lists\n");
        return apk;
    }

    /** The update dialog, once the check has shown it. */
    private static View updateDialog(MainActivity main) throws Exception {
        Launcher.until(() -> main.getSupportFragmentManager().findFragmentByTag("upd") != null);
        return ((UpdateDialogFragment) main.getSupportFragmentManager().findFragmentByTag("upd")).requireView();
    }

    @Test
    public void newerPackageOnTheServerOpensTheDialogAndIsDownloaded() throws Exception {
        byte[] apk = serverOffersNewerPackage();
        MainActivity main = checkFromAbout();
        View dialog = updateDialog(main);
        assertEquals(main.getString(R.string.new_version, "9.9.9"), ((TextView) dialog.findViewById(R.id.newVersionTextView)).getText().toString());
        assertEquals("Faster lists", ((TextView) dialog.findViewById(R.id.updateDescTextView)).getText().toString());
        // the dialog takes its width, so its Update button is laid out
        assertTrue(dialog.findViewById(R.id.updateTextView).getWidth() > 0);

        dialog.findViewById(R.id.updateTextView).performClick();
        Launcher.until(() -> SelfUpgrader.INSTANCE.loadFileInfo().getFileName() != null
                && new File(SelfUpgrader.INSTANCE.loadFileInfo().getFileName()).length() == apk.length);
        assertArrayEquals(apk, Files.readAllBytes(new File(SelfUpgrader.INSTANCE.loadFileInfo().getFileName()).toPath()));
    }

    /** With no external storage the package goes to the app's own files, and is downloaded there all the same. */
    @Test
    public void withoutExternalStorageThePackageIsDownloadedIntoTheAppsFiles() throws Exception {
        byte[] apk = serverOffersNewerPackage();
        MainActivity main = checkFromAbout();
        View dialog = updateDialog(main);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);

        dialog.findViewById(R.id.updateTextView).performClick();
        Launcher.until(() -> SelfUpgrader.INSTANCE.loadFileInfo().getFileName() != null
                && new File(SelfUpgrader.INSTANCE.loadFileInfo().getFileName()).length() == apk.length);
        File saved = new File(SelfUpgrader.INSTANCE.loadFileInfo().getFileName());
        assertEquals(main.getFilesDir(), saved.getParentFile());
        assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void noNewerPackageOnTheServerSaysLatest() throws Exception {
        server = Launcher.localServer();
        MainActivity main = checkFromAbout();
        String latest = main.getString(R.string.app_already_latest);
        Launcher.until(() -> latest.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertNull(main.getSupportFragmentManager().findFragmentByTag("upd"));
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
