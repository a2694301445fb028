package com.syteza.filemanager.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.widget.TextView;
import android.os.Looper;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.lenovo.leos.cloud.biz.trans.PTCaptureActivity;
import com.syteza.filemanager.Launcher;
import com.syteza.filemanager.MainActivity;
import com.syteza.filemanager.R;
import com.syteza.filemanager.ShadowSecret;
import com.syteza.filemanager.adapter.TabAdapter;
import com.syteza.filemanager.cloud.CloudDriveTest;
import com.syteza.filemanager.latest.LastFragment;
import com.syteza.filemanager.latest.adapter.DevicesInfoAdapter;
import com.syteza.filemanager.mirror.model.DeviceInfo;
import com.syteza.filemanager.mirror.websocket.WebSocketClientService;
import com.syteza.filemanager.ImagePre.ImagePreActivity;
import com.syteza.filemanager.remoteDevice.RemoteDeviceDocumentFragment;
import com.syteza.filemanager.remoteDevice.RemoteFileListAdapter;
import com.syteza.filemanager.widget.fmBottomToolBar.FmBottomBarItem;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog.CompatDialog;
import com.syteza.filemanager.category.MediaTable;
import org.json.JSONObject;
import localserver.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Remote devices on the local server stand-in: the phone, signed in, scans the QR text of the
 * stand-in's PC from the transfer icon (a wrong text is refused with the server's code), is bound,
 * lists the PC and its files, and fetches one over the PC's LAN file server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSecret.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class RemoteDeviceTest {

    private static String get(LocalServer server, String path) throws Exception {
        try (InputStream in = new URL(server.base() + path).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Writes the screen to target/NAME.png, to be looked at. */
    static void png(View root, String name) throws Exception {
        try (java.io.FileOutputStream out = new java.io.FileOutputStream("target/" + name + ".png")) {
            Launcher.snapshot(root).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Scans the text as the transfer icon's scan page does with a decoded QR code. */
    private static void scan(String text) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PTCaptureActivity.class);
        PTCaptureActivity scan = Robolectric.buildActivity(PTCaptureActivity.class, intent).setup().get();
        scan.handleDecode(new Result(text, null, null, BarcodeFormat.QR_CODE), null, 1f);
        Launcher.settle();
    }

    private MainActivity main;
    private LocalServer server;

    /**
     * Starts the app, signed in on the local server, on the PC's Wi-Fi network (127.0.0.1/8); a wrong QR
     * text is refused, the PC's is accepted, and the bound phone starts its remote service when it comes back.
     */
    private void startAndBind() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        main = (MainActivity) Launcher.start(Launcher.first());
        Launcher.agree(main);
        server = Launcher.localServer();
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = 0x0100007f; // the first octet in the lowest byte
        dhcp.netmask = 0x000000ff;
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
        CloudDriveTest.signIn(main);
        main.findViewById(R.id.local_tab).performClick();
        Launcher.settle();

        scan("not-a-session");
        assertEquals("QR_SESSION_NOT_EXIST", ShadowToast.getTextOfLatestToast());

        scan(get(server, "/standin/pc/qrSession"));
        CompatDialog ask = (CompatDialog) ShadowDialog.getLatestDialog();
        // the page asks, in words, to connect the device whose session was scanned
        assertEquals("Connect to PC?", ((TextView) ask.findViewById(R.id.tv_desc)).getText().toString());
        ask.getButton(CompatDialog.BUTTON_POSITIVE).performClick();
        Launcher.settle();
        Launcher.settle();
        // the user leaves the app and comes back: the bound phone starts its remote service, which the system runs
        Launcher.CONTROLLERS.get(main).pause().stop().restart().start().resume();
        for (Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService(); service != null;
                service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) {
            if (service.getComponent() != null && WebSocketClientService.class.getName().equals(service.getComponent().getClassName())) {
                Robolectric.buildService(WebSocketClientService.class, service).create().startCommand(0, 1);
            }
        }
        Launcher.settle();
    }

    @Test
    public void scanBindsThePhoneThenThePcIsListedAndItsFileFetched() throws Exception {
        Launcher.mountStorage();
        startAndBind();
        File pcFolder = new File(server.folder(), "pc");
        byte[] bytes = new byte[100_000];
        new java.util.Random(7).nextBytes(bytes);
        Files.write(new File(pcFolder, "report.pdf").toPath(), bytes);
        // and a picture beside it, a second older
        File picture = picture(new File(pcFolder, "photo.jpg"), 64, 48, 0xff3366cc, android.graphics.Bitmap.CompressFormat.JPEG);
        picture.setLastModified(new File(pcFolder, "report.pdf").lastModified() - 1000);
        // and a second picture, a red PNG, older than the first
        File second = picture(new File(pcFolder, "sunset.png"), 48, 64, 0xffcc3333, android.graphics.Bitmap.CompressFormat.PNG);
        second.setLastModified((picture.lastModified() + new File(pcFolder, "Welcome.txt").lastModified()) / 2);

        LastFragment last = (LastFragment) main.getSupportFragmentManager().findFragmentByTag(TabAdapter.tagFor(0));
        RecyclerView strip = last.requireView().findViewById(R.id.rv_all_folder);
        DevicesInfoAdapter cards = (DevicesInfoAdapter) strip.getAdapter();
        int pc = -1;
        for (int i = 0; i < cards.getItems().size(); i++) {
            DeviceInfo device = cards.getItems().get(i).getDeviceInfo();
            if (device != null && "PC".equals(device.getDeviceName())) pc = i;
        }
        assertTrue("the PC is on the Recent tab's strip", pc >= 0);
        strip.scrollToPosition(pc);
        Launcher.settle();
        png(main.getWindow().getDecorView(), "remote-recent");

        // the PC's card opens its page, which settles and lists its files
        strip.findViewHolderForAdapterPosition(pc).itemView.performClick();
        Launcher.settle();
        NavHostFragment host = (NavHostFragment) main.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment_container);
        Fragment page = host.getChildFragmentManager().getPrimaryNavigationFragment();
        Launcher.settle();
        RecyclerView files = list(page);
        List<String> names = new ArrayList<>();
        View report = null;
        for (int i = 0; files != null && i < files.getAdapter().getItemCount(); i++) {
            files.scrollToPosition(i);
            Launcher.settle();
            TextView name = files.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.file_name);
            if (name == null) continue;
            names.add(name.getText().toString());
            if ("report.pdf".contentEquals(name.getText())) report = files.findViewHolderForAdapterPosition(i).itemView;
        }
        assertEquals(Arrays.asList("report.pdf", "photo.jpg", "sunset.png", "Welcome.txt"), names);
        png(main.getWindow().getDecorView(), "remote-device");
        // the Documents tab lists the PC's document too, and Recent lists it again when it comes back
        com.google.android.material.tabs.TabLayout tabs = page.requireView().findViewById(R.id.tabLayout);
        tabs.getTabAt(4).select();
        Launcher.until(() -> shown(page).contains("report.pdf"));
        tabs.getTabAt(0).select();
        Launcher.until(() -> shown(page).contains("report.pdf"));

        // a tap fetches the file over the PC's LAN file server (the phone is on the PC's LAN, 127.0.0.1/8)
        report.performClick();
        Launcher.settle();
        File[] fetched = new File[1];
        Launcher.until(() -> (fetched[0] = find(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "report.pdf")) != null
                && fetched[0].length() == bytes.length);
        assertArrayEquals(bytes, Files.readAllBytes(fetched[0].toPath()));

        // the Pictures tab lists the pictures alone, as grid cells that show their thumbnails; a tap previews the
        // picture, whose Download fetches it
        tabs.getTabAt(1).select();
        Launcher.until(() -> list(page) != null && list(page).getChildCount() == 3);
        RecyclerView grid = list(page);
        assertEquals("photo.jpg", ((RemoteFileListAdapter) grid.getAdapter()).getAllFiles().get(0).getName());
        assertEquals(2, ((RemoteFileListAdapter) grid.getAdapter()).getAllFiles().size());
        Launcher.until(() -> shows(grid.getChildAt(1).findViewById(R.id.imageView), 0xff3366cc)
                && shows(grid.getChildAt(2).findViewById(R.id.imageView), 0xffcc3333));
        png(main.getWindow().getDecorView(), "remote-pictures");
        grid.getChildAt(2).performClick();
        Launcher.settle();
        Activity sunset = Launcher.start(shadowOf(main).getNextStartedActivity());
        Launcher.until(() -> shows(sunset.getWindow().getDecorView(), 0xffcc3333));
        Launcher.CONTROLLERS.get(sunset).pause().stop().destroy();
        grid.getChildAt(1).performClick();
        Launcher.settle();
        Activity preview = Launcher.start(shadowOf(main).getNextStartedActivity());
        assertTrue(String.valueOf(preview), preview instanceof ImagePreActivity);
        View shown = preview.getWindow().getDecorView();
        Launcher.until(() -> shows(shown, 0xff3366cc));
        png(shown, "remote-preview");
        ((FmBottomBarItem) preview.findViewById(R.id.toolbar_item_download)).setFocused(true);
        Launcher.until(() -> (fetched[0] = find(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "photo.jpg")) != null
                && fetched[0].length() == picture.length());
        assertArrayEquals(Files.readAllBytes(picture.toPath()), Files.readAllBytes(fetched[0].toPath()));
    }

    /** The PC asks, over the relay, for a file of the bound phone's index: the phone serves it on its LAN file server. */
    @Test
    public void thePcFetchesAPhoneFile() throws Exception {
        Launcher.mountStorage();
        MediaTable.install();
        File notes = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "notes.pdf");
        notes.getParentFile().mkdirs();
        byte[] bytes = new byte[50_000];
        new java.util.Random(3).nextBytes(bytes);
        Files.write(notes.toPath(), bytes);
        MediaTable.index(notes);
        startAndBind();

        // the bound phone uploads its file index, which names notes.pdf to the PC
        File devices = new File(server.folder(), "devices.json");
        String[] phone = new String[1];
        Launcher.until(() -> (phone[0] = indexedBy(devices, "notes.pdf")) != null);
        JSONObject answer = new JSONObject(get(server, "/standin/pc/fetch?deRegId=" + phone[0] + "&name=notes.pdf"));
        assertTrue(answer.toString(), answer.getBoolean("result"));
        assertArrayEquals(bytes, Files.readAllBytes(new File(server.folder(), "pc/notes.pdf").toPath()));
    }

    /**
     * The index sync of a signed-in phone whose media store is empty marks the account's indexed
     * files as gone, to be sent as deletions, and leaves another account's index alone.
     */
    @Test
    public void emptyMediaStoreMarksTheAccountsIndexDeletedAndKeepsAnotherAccounts() throws Exception {
        MediaTable.install();
        MainActivity main = CloudDriveTest.start();
        CloudDriveTest.signIn(main);
        Context context = RuntimeEnvironment.getApplication();
        long user = Long.parseLong(com.syteza.filemanager.resources.LsfWrapper.fetchUserIdFromServer(context));
        com.syteza.filemanager.mirror.data.FileIndexDBManager db =
                com.syteza.filemanager.mirror.data.FileIndexDBManager.Companion.getInstance(context);
        String mine = new File(Environment.getExternalStorageDirectory(), "DCIM/mine.jpg").getPath();
        String others = new File(Environment.getExternalStorageDirectory(), "DCIM/others.jpg").getPath();
        for (String path : new String[] {mine, others}) {
            app.taskdb.model.FileIndex index = new app.taskdb.model.FileIndex();
            index.setFilePath(path);
            index.setFileName(new File(path).getName());
            index.setUserId(path.equals(mine) ? user : 42L);
            index.setFileStatus(1);
            db.getFileIndexDao().insertEntity(index);
        }

        db.scheduleInitTask();
        Launcher.until(() -> db.getFileIndexDao().findByFilePath(mine, user) == null
                || db.getFileIndexDao().findByFilePath(mine, user).getFileStatus() == 0);
        app.taskdb.model.FileIndex gone = db.getFileIndexDao().findByFilePath(mine, user);
        assertTrue("the account's row is marked deleted", gone != null && gone.getFileStatus() == 0);
        app.taskdb.model.FileIndex kept = db.getFileIndexDao().findByFilePath(others, 42L);
        assertTrue("another account's row stays", kept != null && kept.getFileStatus() == 1);
    }

    /** Whether the view, drawn, shows the colour at its centre (a picture's, give or take its JPEG). */
    private static boolean shows(View view, int colour) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        int centre = Launcher.snapshot(view).getPixel(view.getWidth() / 2, view.getHeight() / 2);
        for (int shift = 0; shift < 24; shift += 8) {
            if (Math.abs((centre >> shift & 0xff) - (colour >> shift & 0xff)) > 24) return false;
        }
        return true;
    }

    /** The list of the device page's tab on screen, or null. */
    private static RecyclerView list(Fragment page) {
        for (Fragment child : page.getChildFragmentManager().getFragments()) {
            if (child instanceof RemoteDeviceDocumentFragment && child.isResumed()) return child.requireView().findViewById(R.id.recycler_view);
        }
        return null;
    }

    /** The file names that the device page's list on screen shows. */
    private static List<String> shown(Fragment page) {
        List<String> names = new ArrayList<>();
        RecyclerView list = list(page);
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.file_name);
            if (name != null) names.add(name.getText().toString());
        }
        return names;
    }

    /** The deRegId of the device whose uploaded index holds a file of that name, or null. */
    private static String indexedBy(File devicesJson, String name) {
        try {
            JSONObject devices = new JSONObject(new String(Files.readAllBytes(devicesJson.toPath()), StandardCharsets.UTF_8)).getJSONObject("devices");
            for (java.util.Iterator<String> keys = devices.keys(); keys.hasNext(); ) {
                JSONObject device = devices.getJSONObject(keys.next());
                JSONObject files = device.optJSONObject("files");
                if (files != null && files.toString().contains("\"name\":\"" + name + "\"")) return device.getString("deRegId");
            }
        } catch (Exception notYet) {
            // not written yet
        }
        return null;
    }

    private static File find(File dir, String name) {
        File[] children = dir.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            if (children[i].getName().equals(name)) return children[i];
            File found = children[i].isDirectory() ? find(children[i], name) : null;
            if (found != null) return found;
        }
        return null;
    }

    /** A picture of one colour, written to the file. */
    private static File picture(File file, int width, int height, int color, android.graphics.Bitmap.CompressFormat format) throws Exception {
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(width, height, android.graphics.Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        bitmap.compress(format, 90, bytes);
        Files.write(file.toPath(), bytes.toByteArray());
        return file;
    }
}
