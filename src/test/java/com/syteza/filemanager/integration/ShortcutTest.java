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
import android.widget.GridView;
import android.widget.ListView;

import com.syteza.filemanager.Launcher;
import com.syteza.filemanager.MainActivity;
import com.syteza.filemanager.R;
import com.syteza.filemanager.ShadowSecret;
import com.syteza.filemanager.ShortCutTransferActivity;
import com.syteza.filemanager.absstorage.FileInfo;
import com.syteza.filemanager.shortcut.ShortCutManager;
import com.syteza.filemanager.widget.fmBottomToolBar.FmBottomBarItem;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** F4: a folder is pinned to the home screen from the storage page's bar; its shortcut opens the folder in the main screen. */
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

        // the Local tab's storage page: long-press the folder, then the bar's More, Add to home screen
        MainActivity main = (MainActivity) Launcher.start(Launcher.first());
        Launcher.agree(main);
        main.gotoEmmc(folder.getParent(), false);
        Launcher.settle();
        GridView grid = main.findViewById(R.id.nav_host_fragment_container).findViewById(R.id.gridview);
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0);
        Launcher.settle();
        ((FmBottomBarItem) main.findViewById(R.id.fm_bottom_toolbar).findViewById(R.id.more)).setFocused(true);
        ListView more = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.popup_listView);
        for (int i = 0; i < more.getCount(); i++) {
            if (more.getItemIdAtPosition(i) == R.id.toolbar_item_shortcut) more.performItemClick(more.getAdapter().getView(i, null, more), i, R.id.toolbar_item_shortcut);
        }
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

    /** An apk that can't be read as a package is pinned too, with the icon of its name. */
    @Test
    public void unreadableApkIsPinned() throws Exception {
        Launcher.mountStorage();
        Context context = RuntimeEnvironment.getApplication();
        File apk = new File(Environment.getExternalStorageDirectory(), "Download/broken.apk");
        apk.getParentFile().mkdirs();
        Files.write(apk.toPath(), "not a package".getBytes(StandardCharsets.UTF_8));
        FileInfo info = new FileInfo(apk.getPath());
        info.setFileName(apk.getName());
        ShortCutManager.INSTANCE.pinShortcut(context, info);
        List<ShortcutInfo> pinned = context.getSystemService(ShortcutManager.class).getPinnedShortcuts();
        assertEquals(1, pinned.size());
        assertEquals(apk.getPath(), pinned.get(0).getId());
    }
}
