package com.syteza.filemanager.cloud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.os.Bundle;
import android.os.Environment;
import android.os.Process;
import android.os.Looper;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import android.view.View;

import android.app.Dialog;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicInteger;

import app.dialog.CompatDialog;
import localserver.CloudDriveApi;
import localserver.LocalHosts;
import localserver.LocalServer;
import zui.app.BaseDialog;

import com.lenovo.leos.cloud.lcp.TaskCenterManager;
import com.lenovo.leos.cloud.lcp.common.ProcessListener;
import com.lenovo.leos.cloud.lcp.common.TaskParams;
import com.lenovo.leos.cloud.lcp.dao.vo.TaskInfo;
import com.syteza.filemanager.Launcher;
import com.syteza.filemanager.MainActivity;
import com.syteza.filemanager.R;
import com.syteza.filemanager.ShadowSecret;
import com.syteza.filemanager.absstorage.FileInfo;
import com.syteza.filemanager.adapter.TabAdapter;
import com.syteza.filemanager.cloud.model.ShortUploadItem;
import com.syteza.filemanager.model.PrivacySpaceRepository;
import com.syteza.filemanager.pathBrowser.PathBrowserActivity;
import com.syteza.filemanager.pathBrowser.PathBrowserDetailFragment;
import com.syteza.filemanager.storage.PathBrowserTest;
import com.syteza.filemanager.storage.ShadowVolumes;
import com.syteza.filemanager.resources.LsfWrapper;
import com.syteza.filemanager.SpaceWebViewDialogFragment;
import com.syteza.filemanager.search.config.PasswordEncoder;
import com.syteza.filemanager.selectPathAndFile.selectFile.SelectFileFromPathBrowserActivity;
import com.syteza.filemanager.sync.LcgFile;
import com.syteza.filemanager.sync.SyncHolder;
import com.syteza.filemanager.widget.fmBottomToolBar.FmBottomBarItem;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowStatFs;

/**
 * D1, D4: the cloud drive from the Cloud tab, on the local server stand-in (stubs/localserver).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowSecret.class, ShadowVolumes.class})
public class CloudDriveTest {

    @Test
    public void signInFromTheTabThenMakeOpenRenameDeleteAFolderAndSignOut() throws Exception {
        MainActivity main = start();
        View view = signIn(main);
        assertEquals(View.GONE, view.findViewById(R.id.cloud_file_offline).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.cloud_main_file_empty).getVisibility());

        shadowOf(main).clickMenuItem(R.id.action_add);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = dialog(main);
        EditText name = dialog.findViewById(R.id.editText);
        name.setText("  ");
        assertFalse(positive(dialog).isEnabled());
        name.setText("Quarterly reports 2026");
        positive(dialog).performClick();
        Launcher.settle();
        assertEquals(Arrays.asList("Quarterly reports 2026"), names(view));

        // the header's list/grid button shows the files as a grid
        AbsListView grid = view.findViewById(R.id.cloud_main_gv);
        view.findViewById(R.id.change_btn).performClick();
        Launcher.settle();
        TextView cell = grid.getChildAt(0).findViewById(R.id.txt_name);
        assertEquals("Quarterly reports 2026", cell.getText().toString());
        assertTrue(cell.isShown());

        // open it: an empty folder
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Launcher.settle();
        assertEquals(View.VISIBLE, view.findViewById(R.id.cloud_sub_file_empty).getVisibility());
        assertEquals("No files", ((TextView) view.findViewById(R.id.cloud_sub_file_empty)).getText().toString());
        // the bar's title, the folder's long name, ends before the bar's icons
        assertTrue(main.findViewById(R.id.action_bar_title).getRight() <= main.findViewById(R.id.transfer_icon).getLeft());
        ((CloudMainFragment) page(main)).onBackClick();
        Launcher.settle();

        act(view, "Quarterly reports 2026", R.id.rename);
        dialog = dialog(main);
        ((EditText) dialog.findViewById(R.id.editText)).setText("Papers");
        positive(dialog).performClick();
        for (int i = 0; i < 3 && !names(view).contains("Papers"); i++) Launcher.settle();
        assertEquals(Arrays.asList("Papers"), names(view));
        // the grid cell reads the whole name, not its tail ("...ers")
        Launcher.settle();
        assertEquals("Papers", ((TextView) grid.getChildAt(0).findViewById(R.id.txt_name)).getText().toString());

        act(view, "Papers", R.id.delete_all);
        // the sheet wraps its words and buttons
        assertEquals(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, dialog(main).getWindow().getAttributes().height);
        // the delete sheet confirms on its left (negative) button
        button(dialog(main), Dialog.BUTTON_NEGATIVE).performClick();
        for (int i = 0; i < 3 && !names(view).isEmpty(); i++) Launcher.settle();
        assertEquals(Arrays.asList(), names(view));

        // the account page of the sign-in service signs out: the tab shows its offline card again
        LsfWrapper.showLoginPage(main, "contact.cloud.lps.lenovo.com");
        main.findViewById(R.id.main_tab).performClick();
        main.findViewById(R.id.cloud_tab).performClick();
        Launcher.settle();
        assertEquals(View.VISIBLE, view.findViewById(R.id.cloud_file_offline).getVisibility());
    }

    /** A token that the server no longer knows gets 401: the client signs in again and the request goes through. */
    @Test
    public void unknownTokenIsAnsweredByANewSignInAndARetry() throws Exception {
        MainActivity main = start();
        View view = signIn(main);
        com.syteza.filemanager.lcpsdklsf4_2_x.LsfWrapper.LsfPreference.setGotToken("contact.cloud.lps.lenovo.com", "expired-token");
        newFolder(main, "Docs");
        assertEquals(Arrays.asList("Docs"), names(view));
    }

    @Test
    public void uploadTwoLocalFilesThenDownloadOneBack() throws Exception {
        MainActivity main = start();
        View view = signIn(main);
        File dir = new File(Environment.getExternalStorageDirectory(), "Docs");
        dir.mkdirs();
        File a = write(new File(dir, "a.txt"), 3000);
        // b is bigger than one download piece (5 MB): its download comes in pieces beside the first request
        File b = write(new File(dir, "b.bin"), (5 << 20) + 5000);

        upload(main, a, b);
        for (int i = 0; i < 10 && names(view).size() < 2; i++) {
            Launcher.settle();
            main.findViewById(R.id.cloud_tab).performClick();
        }
        assertEquals(new TreeSet<>(Arrays.asList("a.txt", "b.bin")), new TreeSet<>(names(view)));

        act(view, "b.bin", R.id.download_all);
        File copy = new File(Environment.getExternalStorageDirectory(), "LeCloudDownload/LeDrive/b_" + listed(view, "b.bin").getFileId() + ".bin");
        for (int i = 0; i < 40 && copy.length() < b.length(); i++) Launcher.settle();
        assertArrayEquals(Files.readAllBytes(b.toPath()), Files.readAllBytes(copy.toPath()));
        // the storage figure that the download refreshed holds the two files
        assertEquals(3000 + b.length(), SyncHolder.getUsedSize());

        // the Cloud tab's menu opens the task list: the two uploads are finished rows of its upload tab
        shadowOf(main).clickMenuItem(R.id.action_cloud_tasks);
        FragmentActivity tasks = (FragmentActivity) Launcher.start(shadowOf(main).getNextStartedActivity());
        Launcher.settle();
        ((ViewPager) tasks.findViewById(R.id.viewPager)).setCurrentItem(1);
        Launcher.settle();
        List<String> rows = new ArrayList<>();
        RecyclerView list = TaskListTest.uploadPage(tasks).findViewById(R.id.recycler_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.tv_title);
            if (title != null) rows.add(title.getText().toString());
        }
        assertEquals(new TreeSet<>(Arrays.asList("a.txt", "b.bin")), new TreeSet<>(rows));

        // More (in the bar's own overflow) moves a file to the privacy space, whose password the server holds
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, done) -> new PrivacySpaceRepository(main.getApplication()).setPassword(PasswordEncoder.encode("abc123"), done));
        act(view, "b.bin", R.id.more);
        ListView overflow = shadowOf(main.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.popup_listView);
        overflow.performItemClick(null, overflow.getCount() - 1, R.id.action_more);
        ((ListView) shadowOf(main.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.listView)).performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        FragmentActivity access = (FragmentActivity) Launcher.start(request.intent);
        Launcher.settle();
        positive(dialog(access)).performClick();
        Launcher.until(access::isFinishing);
        shadowOf(main).receiveResult(request.intent, shadowOf(access).getResultCode(), null);
        Launcher.until(() -> names(view).equals(Arrays.asList("a.txt")));
    }

    /** The Cloud tab's upload button: its picker lists the phone's storage, which opens in the path browser. */
    @Test
    public void uploadPickerListsTheLocalStorage() throws Exception {
        MainActivity main = start();
        signIn(main).findViewById(R.id.ic_cloud_upload).performClick();
        FragmentActivity picker = (FragmentActivity) Launcher.start(shadowOf(main).getNextStartedActivity());
        AbsListView list = picker.findViewById(R.id.list);
        List<View> rows = new ArrayList<>();
        Launcher.until(() -> {
            rows.clear();
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                View row = list.getAdapter().getView(i, null, list);
                TextView name = row.findViewById(R.id.file_item_name);
                if (name != null && name.getText().toString().equals(picker.getString(R.string.storage_default))) rows.add(row);
            }
            return !rows.isEmpty();
        });
        // the list lays out every row whole, the storage one with its figure too
        Launcher.settle();
        assertEquals(list.getAdapter().getCount(), list.getChildCount());
        assertTrue(list.getChildAt(list.getChildCount() - 1).getBottom() <= list.getHeight());
        rows.get(0).findViewById(R.id.file_item_container).performClick();
        assertEquals(SelectFileFromPathBrowserActivity.class.getName(), shadowOf(picker).getNextStartedActivity().getComponent().getClassName());
        assertTrue(picker.isFinishing());
    }

    /**
     * A drive folder's upload page, Apps, an app folder: the ticked file's Upload opens the drive's
     * picker at that folder, which uploads it there; the task list shows it.
     */
    @Test
    public void appFolderUploadsTheTickedFileToTheDrivesFolder() throws Exception {
        Launcher.mountStorage();
        File docs = new File(Environment.getExternalStorageDirectory(), "MyDocuments");
        docs.mkdirs();
        com.syteza.filemanager.category.MediaTable.install();
        com.syteza.filemanager.category.MediaTable.index(write(new File(docs, "a.txt"), 10));
        MainActivity main = (MainActivity) Launcher.start(Launcher.first());
        Launcher.agree(main);
        File index = new File(Launcher.localServer().folder(), "index.json");
        View view = signIn(main);
        shadowOf(main).clickMenuItem(R.id.action_add);
        Launcher.settle();
        ((EditText) dialog(main).findViewById(R.id.editText)).setText("Target");
        positive(dialog(main)).performClick();
        Launcher.settle();
        AbsListView grid = view.findViewById(R.id.cloud_main_gv);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Launcher.settle();

        view.findViewById(R.id.ic_cloud_upload).performClick();
        FragmentActivity picker = (FragmentActivity) Launcher.start(shadowOf(main).getNextStartedActivity());
        AbsListView entries = picker.findViewById(R.id.list);
        Launcher.until(() -> entries.getAdapter().getCount() > 1 && entries.getAdapter().getItem(1) instanceof ShortUploadItem
                && ((ShortUploadItem) entries.getAdapter().getItem(1)).hasQuickFilesEntry());
        entries.getAdapter().getView(1, null, entries).findViewById(R.id.file_item_container).performClick();
        FragmentActivity apps = (FragmentActivity) Launcher.start(shadowOf(picker).getNextStartedActivity());
        ListView folders = apps.findViewById(R.id.list);
        folders.performItemClick(folders.getAdapter().getView(0, null, folders), 0, 0);
        FragmentActivity folder = (FragmentActivity) Launcher.start(shadowOf(apps).getNextStartedActivity());
        AbsListView files = folder.findViewById(R.id.gridview);
        Launcher.until(() -> files.getChildCount() > 0);
        files.performItemClick(files.getChildAt(0), 0, 0);
        ((FmBottomBarItem) folder.findViewById(R.id.toolbar_item_upload)).setFocused(true);
        android.content.Intent upload = shadowOf(folder).getNextStartedActivity();
        FragmentActivity target = (FragmentActivity) Launcher.start(upload);
        Launcher.settle();
        target.findViewById(R.id.tv_confirm).performClick();
        Launcher.until(() -> uploadedInto(index, "a.txt", "Target"));
        // the picker's result closes the app folder's page
        shadowOf(folder).receiveResult(upload, shadowOf(target).getResultCode(), null);
        assertTrue(folder.isFinishing());

        shadowOf(main).clickMenuItem(R.id.action_cloud_tasks);
        FragmentActivity tasks = (FragmentActivity) Launcher.start(shadowOf(main).getNextStartedActivity());
        Launcher.settle();
        ((ViewPager) tasks.findViewById(R.id.viewPager)).setCurrentItem(1);
        Launcher.settle();
        RecyclerView list = TaskListTest.uploadPage(tasks).findViewById(R.id.recycler_view);
        assertEquals("a.txt", ((TextView) list.getChildAt(1).findViewById(R.id.tv_title)).getText().toString());
    }

    /** True when the drive's index.json holds the file in the folder of that name. */
    private static boolean uploadedInto(File index, String name, String folder) {
        try {
            org.json.JSONObject files = new org.json.JSONObject(new String(Files.readAllBytes(index.toPath()))).getJSONObject("files");
            String folderId = null, parentId = null;
            for (java.util.Iterator<String> keys = files.keys(); keys.hasNext(); ) {
                org.json.JSONObject file = files.getJSONObject(keys.next());
                if (folder.equals(file.getString("fileName"))) folderId = file.getString("fileId");
                if (name.equals(file.getString("fileName"))) parentId = file.getString("parentId");
            }
            return folderId != null && folderId.equals(parentId);
        } catch (Exception e) {
            return false;
        }
    }

    /** A picture of the drive, tapped in the Cloud tab, opens the preview, which shows it and offers its original. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void cloudPictureOpensItsPreview() throws Exception {
        MainActivity main = start();
        View view = signIn(main);
        File red = new File(Environment.getExternalStorageDirectory(), "red.png");
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(64, 64, android.graphics.Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(android.graphics.Color.RED);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(red)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        uploaded(main, view, red);
        AbsListView grid = view.findViewById(R.id.cloud_main_gv);
        int position = names(view).indexOf("red.png");
        grid.performItemClick(grid.getChildAt(position), position, position);
        Launcher.settle();
        Activity preview = Launcher.start(shadowOf(main).getNextStartedActivity());
        // the preview loads the picture from the URL that the drive's listing gives it
        com.syteza.filemanager.widget.subscaleview.PhotoView photo = preview.findViewById(R.id.photo_view);
        Launcher.until(() -> photo.getSWidth() > 0);
        assertEquals(View.VISIBLE, preview.findViewById(R.id.include_view_orign).getVisibility());
        // it sits over the bar under the picture, clear of the title
        assertEquals(preview.findViewById(R.id.bottombar).getTop(), preview.findViewById(R.id.include_view_orign).getBottom());
        // the bar under the picture reads its actions, Download first
        com.syteza.filemanager.ops.CopyPasteTest.wholeInWindow(preview,
                preview.findViewById(R.id.toolbar_item_download).findViewById(R.id.bottombar_item_text), "Download");
    }

    /** Checks the named file in the page's grid and taps a tool bar item of edit mode. */
    static void act(View page, String name, int item) throws Exception {
        AbsListView grid = page.findViewById(R.id.cloud_main_gv);
        int position = names(page).indexOf(name);
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(position), position, position);
        Launcher.settle();
        ((FmBottomBarItem) page.findViewById(item)).setFocused(true);
        Launcher.settle();
    }

    /** An upload past the account's quota ends in the no-space result: nothing is sent, the space sheet shows. */
    @Test
    public void uploadPastTheQuotaEndsInNoSpace() throws Exception {
        Launcher.mountStorage();
        MainActivity main = (MainActivity) Launcher.start(Launcher.first());
        Launcher.agree(main);
        File folder = Files.createTempDirectory("localserver").toFile();
        LocalHosts.route(new LocalServer(folder).add(new CloudDriveApi(folder).quota(4000)).start());
        View view = signIn(main);
        File b = write(new File(Environment.getExternalStorageDirectory(), "b.bin"), 5000);
        FragmentActivity picker = upload(main, b);
        Launcher.settle();
        assertEquals(5000, SyncHolder.getLcgDisk().needSize);
        boolean sheet = false;
        for (Fragment f : all(picker.getSupportFragmentManager())) sheet |= f instanceof SpaceWebViewDialogFragment;
        assertTrue("the space sheet shows", sheet);
        assertEquals(Arrays.asList(), names(view));
        assertFalse(new File(folder, "index.json").exists() && new String(Files.readAllBytes(new File(folder, "index.json").toPath())).contains("b.bin"));
    }

    /** An upload onto a name the cloud folder holds asks the same-name sheet; its Replace stores the new bytes under the name. */
    @Test
    public void uploadOntoAnExistingNameAsksAndReplaces() throws Exception {
        MainActivity main = start();
        View view = signIn(main);
        File a = uploaded(main, view, write(new File(Environment.getExternalStorageDirectory(), "a.txt"), 3000));
        write(a, 4000);
        FragmentActivity picker = upload(main, a);
        Launcher.until(() -> dialog(picker) != null);
        Launcher.settle();
        // the sheet wraps its words and buttons
        assertEquals(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, dialog(picker).getWindow().getAttributes().height);
        for (int which : new int[]{Dialog.BUTTON_POSITIVE, Dialog.BUTTON_NEGATIVE, Dialog.BUTTON_NEUTRAL}) {
            TextView button = (TextView) button(dialog(picker), which);
            // the sheet is wide enough for each button's words on one line
            assertEquals(1, button.getLineCount());
            if (button.getText().toString().equals("Replace")) button.performClick();
        }
        reloaded(main, () -> listed(view, "a.txt") != null && listed(view, "a.txt").getSize() == 4000);
        assertEquals(Arrays.asList("a.txt"), names(view));
    }

    /** A copy pasted into a folder that holds its name keeps both: the server stores the copy under a new name. */
    @Test
    public void pasteOntoAnExistingNameKeepsBoth() throws Exception {
        MainActivity main = start();
        View view = signIn(main);
        uploaded(main, view, write(new File(Environment.getExternalStorageDirectory(), "a.txt"), 3000));
        // copy opens the drive's root for the paste, the folder that holds the file
        act(view, "a.txt", R.id.copy);
        FragmentActivity target = (FragmentActivity) Launcher.start(shadowOf(main).getNextStartedActivity());
        Launcher.settle();
        ((FmBottomBarItem) target.findViewById(R.id.item_select)).setFocused(true);
        Launcher.until(target::isFinishing);
        // back on the Cloud tab, which reloads what changed
        main.findViewById(R.id.main_tab).performClick();
        main.findViewById(R.id.cloud_tab).performClick();
        Launcher.until(() -> names(view).size() == 2);
        assertEquals(new TreeSet<>(Arrays.asList("a.txt", "a(1).txt")), new TreeSet<>(names(view)));
    }

    /** A listener of all file tasks, taken off with the params it was put on with, hears no later upload. */
    @Test
    public void listenerTakenOffHearsNoLaterUpload() throws Exception {
        MainActivity main = start();
        View view = signIn(main);
        AtomicInteger heard = new AtomicInteger();
        ProcessListener listener = new ProcessListener() {
            public void onStart(Bundle bundle) { heard.incrementAndGet(); }
            public void onProcess(int currentIndex, Bundle bundle) { }
            public void onSubProcess(int currentIndex, int percent, Bundle bundle) { }
            public void onFinish(Bundle bundle) { heard.incrementAndGet(); }
            public void onTaskEvent(TaskInfo info) { }
        };
        TaskParams params = new TaskParams.Files(main);
        TaskCenterManager.registerListener(params, listener);
        TaskCenterManager.unRegisterListener(params, listener);
        uploaded(main, view, write(new File(Environment.getExternalStorageDirectory(), "a.txt"), 3000));
        assertEquals(0, heard.get());
    }

    /** The place picker of an upload lists the drive's folders only: a file is no place to upload to. */
    @Test
    public void uploadPlacePickerListsOnlyFolders() throws Exception {
        MainActivity main = start();
        View view = signIn(main);
        newFolder(main, "Docs");
        File a = uploaded(main, view, write(new File(Environment.getExternalStorageDirectory(), "a.txt"), 3000));

        PathBrowserActivity.Companion.start(main, a.getParent(), true);
        FragmentActivity browser = (FragmentActivity) Launcher.start(shadowOf(main).getNextStartedActivity());
        Launcher.settle();
        PathBrowserTest.detail(browser).onFilesShared(Arrays.asList(info(a)));
        FragmentActivity picker = (FragmentActivity) Launcher.start(shadowOf(browser).getNextStartedActivity());
        Launcher.settle();
        ListAdapter places = ((AbsListView) picker.findViewById(R.id.fragment_cloud_scan_gv)).getAdapter();
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < places.getCount(); i++) {
            if (places.getItem(i) instanceof LcgFile) shown.add(((LcgFile) places.getItem(i)).getFileName());
        }
        assertEquals(Arrays.asList("Docs"), shown);
    }

    /** Uploads the file to the cloud root and waits until the Cloud tab lists it. */
    public static File uploaded(MainActivity main, View page, File file) throws Exception {
        upload(main, file);
        reloaded(main, () -> names(page).contains(file.getName()));
        return file;
    }

    /** Lets the transfers end and the Cloud tab reload (a second after a transfer) until the condition holds. */
    /** Makes a folder in the drive's current folder as a user does: the add button, its name, OK. */
    static void newFolder(MainActivity main, String name) throws Exception {
        shadowOf(main).clickMenuItem(R.id.action_add);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = dialog(main);
        ((EditText) dialog.findViewById(R.id.editText)).setText(name);
        positive(dialog).performClick();
        Launcher.settle();
    }

    static void reloaded(MainActivity main, java.util.function.BooleanSupplier done) throws Exception {
        for (int i = 0; i < 15 && !done.getAsBoolean(); i++) {
            Launcher.settle();
            main.findViewById(R.id.cloud_tab).performClick();
        }
        assertTrue(done.getAsBoolean());
    }

    /** Local tab: the path browser's upload of the files, then the cloud root picked as their place. */
    public static FragmentActivity upload(MainActivity main, File... files) throws Exception {
        PathBrowserActivity.Companion.start(main, files[0].getParent(), true);
        FragmentActivity browser = (FragmentActivity) Launcher.start(shadowOf(main).getNextStartedActivity());
        Launcher.settle();
        List<FileInfo> infos = new ArrayList<>();
        for (File file : files) infos.add(info(file));
        PathBrowserTest.detail(browser).onFilesShared(infos);
        FragmentActivity picker = (FragmentActivity) Launcher.start(shadowOf(browser).getNextStartedActivity());
        Launcher.settle();
        picker.findViewById(R.id.tv_confirm).performClick();
        Launcher.settle();
        return picker;
    }

    public static MainActivity start() throws Exception {
        Launcher.mountStorage();
        // the user has given the app all-files access, which a download to shared storage needs
        // and the phone's shared storage has free space
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        MainActivity main = (MainActivity) Launcher.start(Launcher.first());
        Launcher.agree(main);
        Launcher.localServer();
        return main;
    }

    static Fragment page(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentByTag(TabAdapter.tagFor(2));
    }

    /** Opens the Cloud tab and taps its sign-in button; returns the tab's page. */
    public static View signIn(MainActivity main) throws Exception {
        main.findViewById(R.id.cloud_tab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment page = main.getSupportFragmentManager().findFragmentByTag(TabAdapter.tagFor(2));
        View view = page.requireView();
        assertEquals(View.VISIBLE, view.findViewById(R.id.cloud_file_offline).getVisibility());
        view.findViewById(R.id.btnLogin).performClick();
        Launcher.settle();
        return view;
    }

    /** The file of that name that the page's grid shows, or null. */
    static LcgFile listed(View page, String name) {
        ListAdapter adapter = ((AbsListView) page.findViewById(R.id.cloud_main_gv)).getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof LcgFile && name.equals(((LcgFile) item).getFileName())) return (LcgFile) item;
        }
        return null;
    }

    /** The names that the page's file grid shows. */
    public static List<String> names(View page) {
        ListAdapter adapter = ((AbsListView) page.findViewById(R.id.cloud_main_gv)).getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof LcgFile) names.add(((LcgFile) item).getFileName());
        }
        return names;
    }

    public static File write(File file, int size) throws Exception {
        byte[] data = new byte[size];
        new Random(size).nextBytes(data);
        Files.write(file.toPath(), data);
        return file;
    }

    static FileInfo info(File file) {
        FileInfo info = new FileInfo();
        info.setFilePath(file.getPath());
        info.setFileName(file.getName());
        return info;
    }

    /** The dialog that the page shows last. */
    public static Dialog dialog(FragmentActivity activity) {
        Dialog found = null;
        for (Fragment f : all(activity.getSupportFragmentManager())) {
            if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null) found = ((DialogFragment) f).getDialog();
        }
        return found;
    }

    public static View positive(Dialog dialog) {
        return button(dialog, Dialog.BUTTON_POSITIVE);
    }

    static View button(Dialog dialog, int which) {
        return dialog instanceof BaseDialog ? ((BaseDialog) dialog).getButton(which) : ((CompatDialog) dialog).getButton(which);
    }

    static List<Fragment> all(FragmentManager fm) {
        List<Fragment> list = new ArrayList<>();
        for (Fragment f : fm.getFragments()) {
            list.add(f);
            if (f.isAdded()) list.addAll(all(f.getChildFragmentManager()));
        }
        return list;
    }
}
