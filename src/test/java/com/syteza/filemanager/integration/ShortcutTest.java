package com.syteza.filemanager.integration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.os.Environment;

import com.syteza.filemanager.Launcher;
import com.syteza.filemanager.MainActivity;
import com.syteza.filemanager.R;
import com.syteza.filemanager.ShadowSecret;
import com.syteza.filemanager.ShortCutTransferActivity;
import com.syteza.filemanager.absstorage.FileInfo;
import com.syteza.filemanager.shortcut.ShortCutManager;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** F4: a folder is pinned to the home screen; its shortcut opens the folder in the main screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSecret.class)
public class ShortcutTest {

    @Test
    public void pinnedFolderShortcutOpensTheFolder() throws Exception {
        Launcher.mountStorage();
        Context context = RuntimeEnvironment.getApplication();
        File folder = new File(Environment.getExternalStorageDirectory(), "Download/Work");
        assertTrue(folder.mkdirs());
        FileInfo info = new FileInfo(folder.getPath());
        info.setFileName(folder.getName());
        info.setFolder(true);

        ShortCutManager.INSTANCE.pinShortcut(context, info);
        List<ShortcutInfo> pinned = context.getSystemService(ShortcutManager.class).getPinnedShortcuts();
        assertEquals(1, pinned.size());
        assertEquals(folder.getPath(), pinned.get(0).getId());
        assertEquals("Work", pinned.get(0).getShortLabel().toString());

        Activity transfer = Robolectric.buildActivity(ShortCutTransferActivity.class, pinned.get(0).getIntent()).setup().get();
        Intent browse = shadowOf(transfer).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), browse.getComponent().getClassName());
        assertEquals("com.syteza.filemanager.BROWSE", browse.getAction());
        assertEquals(folder.getPath(), browse.getStringExtra("com.syteza.filemanager.begin_path"));
        assertTrue(transfer.isFinishing());

        // the same path is pinned once; a shortcut whose folder is gone only tells so
        ShortCutManager.INSTANCE.pinShortcut(context, info);
        assertEquals(1, context.getSystemService(ShortcutManager.class).getPinnedShortcuts().size());
        assertEquals(context.getString(R.string.pin_has_been_fixed), ShadowToast.getTextOfLatestToast());
        assertTrue(folder.delete());
        Activity gone = Robolectric.buildActivity(ShortCutTransferActivity.class, pinned.get(0).getIntent()).setup().get();
        assertNull(shadowOf(gone).getNextStartedActivity());
        assertEquals(context.getString(R.string.file_not_found), ShadowToast.getTextOfLatestToast());
    }
}
