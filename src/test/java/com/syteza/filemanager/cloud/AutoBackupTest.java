package com.syteza.filemanager.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import com.syteza.filemanager.Launcher;
import com.syteza.filemanager.MainActivity;
import com.syteza.filemanager.R;
import com.syteza.filemanager.ShadowSecret;
import com.syteza.filemanager.absstorage.AppFile;
import com.syteza.filemanager.category.MediaTable;
import com.syteza.filemanager.latest.SyncSettingFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import localserver.LocalServer;

/**
 * D3: auto backup of a folder, turned on from the Settings page's backup row, on the local server
 * stand-in: the folder's files go to the cloud folder the app backs up into; files already stored are skipped.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSecret.class)
public class AutoBackupTest {
    private static final String FOLDER = "/我的移动设备/来自：My documents/";

    private File folder;
    private LocalServer server;
    private ListView list;

    @Test
    public void turningOnAFolderUploadsItsTwoFiles() throws Exception {
        openBackupPage();
        tapFolder(true);
        Launcher.until(() -> stored().size() == 2);
        assertEquals(new TreeSet<>(Arrays.asList(FOLDER + "a.txt", FOLDER + "b.pdf")), stored());
    }

    @Test
    public void aNextRunSkipsTheFilesAlreadyStored() throws Exception {
        openBackupPage();
        tapFolder(true);
        Launcher.until(() -> stored().size() == 2 && backedUp() == 2);
        MediaTable.index(CloudDriveTest.write(new File(folder, "c.txt"), 2000));
        // off and on again: turning the folder on starts a run
        tapFolder(false);
        tapFolder(true);
        Launcher.until(() -> stored().size() == 3 && backedUp() == 3);
        Launcher.settle();
        assertEquals(new TreeSet<>(Arrays.asList(FOLDER + "a.txt", FOLDER + "b.pdf", FOLDER + "c.txt")), stored());
    }

    /** MyDocuments holds two files; from the start, signed in: the main menu's Settings, then its backup row. */
    private void openBackupPage() throws Exception {
        Launcher.mountStorage();
        folder = new File(Environment.getExternalStorageDirectory(), "MyDocuments");
        folder.mkdirs();
        MediaTable.install();
        MediaTable.index(CloudDriveTest.write(new File(folder, "a.txt"), 3000), CloudDriveTest.write(new File(folder, "b.pdf"), 5000));
        // the phone is online: its network is validated, which WorkManager waits for
        ConnectivityManager net = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(net).setNetworkCapabilities(net.getActiveNetwork(), caps);
        MainActivity main = (MainActivity) Launcher.start(Launcher.first());
        Launcher.agree(main);
        server = Launcher.localServer();
        CloudDriveTest.signIn(main);

        Launcher.menuPage(main, 1).requireView().findViewById(R.id.backupView).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        NavHostFragment host = (NavHostFragment) main.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment_container);
        Fragment sync = host.getChildFragmentManager().getPrimaryNavigationFragment();
        assertTrue(String.valueOf(sync), sync instanceof SyncSettingFragment);
        list = sync.requireView().findViewById(R.id.sync_setting_list);
        Launcher.until(() -> list.getAdapter().getCount() == 3);
    }

    /** Taps the folder's row; its switch turns on or off. */
    private void tapFolder(boolean on) throws InterruptedException {
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Launcher.until(() -> ((AppFile) list.getAdapter().getItem(0)).isSelected() == on);
    }

    /** The rows of the app's backup history. */
    private static int backedUp() {
        try (Cursor rows = RuntimeEnvironment.getApplication().getContentResolver()
                .query(Uri.parse("content://com.syteza.filemanager.SYNC/history"), null, null, null, null)) {
            return rows.getCount();
        }
    }

    /** The paths of the files that the server keeps (not in the bin). */
    private Set<String> stored() {
        Set<String> names = new TreeSet<>();
        try {
            File index = new File(server.folder(), "index.json");
            if (!index.exists()) return names;
            JSONObject files = new JSONObject(new String(Files.readAllBytes(index.toPath()), "UTF-8")).getJSONObject("files");
            for (Iterator<String> keys = files.keys(); keys.hasNext(); ) {
                JSONObject file = files.getJSONObject(keys.next());
                if (file.getInt("fileType") == 0 || file.optInt("fileStatus") != 0) continue;
                String path = "/" + file.getString("fileName");
                for (JSONObject dir = files.optJSONObject(file.getString("parentId")); dir != null; dir = files.optJSONObject(dir.getString("parentId"))) {
                    path = "/" + dir.getString("fileName") + path;
                }
                names.add(path);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return names;
    }
}
