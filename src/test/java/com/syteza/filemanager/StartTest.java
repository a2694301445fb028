package com.syteza.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.provider.Settings;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.syteza.filemanager.absstorage.FileInfoBucket;
import com.syteza.filemanager.absstorage.LastFileInfoGroup;
import com.syteza.filemanager.adapter.TabAdapter;

import com.syteza.filemanager.category.MediaTable;
import com.syteza.filemanager.cloud.CloudMainFragment;
import com.syteza.filemanager.controller.AStorageDetailFragment;
import com.syteza.filemanager.dialog.CommonMotoStyleDialog;
import com.syteza.filemanager.latest.LastFragment;
import com.syteza.filemanager.mirror.sync.RemoteFileTaskInfo;
import com.syteza.filemanager.mirror.sync.RemoteTaskUtil;
import com.syteza.filemanager.model.MainViewModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * A1-A3: the app starts as Android starts it (application, splash, main screen); on the first run
 * the consent sheet comes first, and agreeing without its check box keeps it and the screen empty.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSecret.class)
public class StartTest {

    private static CommonMotoStyleDialog consent(FragmentActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof CommonMotoStyleDialog) {
                return (CommonMotoStyleDialog) fragment;
            }
        }
        return null;
    }

    /** Names of the files that the recent list's adapter shows, group by group. */
    private static List<String> recentNames(ExpandableListAdapter adapter) {
        List<String> names = new ArrayList<>();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            for (FileInfoBucket bucket : ((LastFileInfoGroup) adapter.getGroup(g)).getFileInfos()) {
                for (BaseFileInfo item : bucket.getItems()) {
                    names.add(item.getName());
                }
            }
        }
        return names;
    }

    /** A4, B1, B7: after the consent the home shows the recent files of the media index, hidden and shown by its head's button, a long press selects one, its pinned group line folds the group; each bottom tab opens its page. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void afterConsentTheHomeListsTheRecentFilesAndEachTabShowsItsPage() throws Exception {
        Launcher.mountStorage();
        File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/beach.jpg");
        photo.getParentFile().mkdirs();
        Files.write(photo.toPath(), new byte[1024]);
        File song = new File(Environment.getExternalStorageDirectory(), "Music/song.mp3");
        song.getParentFile().mkdirs();
        Files.write(song.toPath(), new byte[2048]);
        MediaTable.install();
        MediaTable.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photo, "image/jpeg");
        MediaTable.add(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song, "audio/mpeg");
        for (int i = 0; i < 6; i++) { // rows enough for the list to scroll
            File more = new File(song.getParentFile(), "song" + i + ".mp3");
            Files.write(more.toPath(), new byte[2048]);
            MediaTable.add(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, more, "audio/mpeg");
        }

        MainActivity main = (MainActivity) Launcher.start(Launcher.first());
        Launcher.agree(main);
        ViewPager pager = main.findViewById(R.id.view_pager);
        assertEquals(0, pager.getCurrentItem());
        ExpandableListView list = pager.findViewById(R.id.last_list);
        // the media index is read on a worker thread
        for (int i = 0; i < 50 && list.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.VISIBLE, list.getVisibility());
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        List<String> names = recentNames(adapter);
        assertTrue(names.toString(), names.contains("beach.jpg") && names.contains("song.mp3"));
        // with files on Recent the bottom tabs stay shown
        assertTrue(main.findViewById(R.id.cloud_tab_bottom_bar).isShown());
        // each entry's label spans its tile, so its centred line keeps its last letter ("Audio", not "Audic")
        TextView audio = (TextView) ((android.view.ViewGroup) list.findViewById(R.id.ll_audio)).getChildAt(1);
        assertTrue(audio.getWidth() > audio.getLayout().getLineWidth(0) + 1);
        // the picture goes in the image grid row, the song in a file row that shows its name
        StringBuilder rows = new StringBuilder();
        for (int c = 0; c < adapter.getChildrenCount(0); c++) {
            Launcher.describe(adapter.getChildView(0, c, false, null, list), "", rows);
        }
        assertTrue(rows.toString(), rows.toString().contains("#item_name \"song.mp3\""));
        // the head's show/hide button hides the recent files, and a second tap shows them again
        View toggle = list.findViewById(R.id.change_item_btn);
        toggle.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, adapter.getGroupCount());
        toggle.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(recentNames(adapter).contains("song.mp3"));
        // a long press on the song (its file row, the group's last) selects it; the selection bar reads its actions
        adapter.getChildView(0, adapter.getChildrenCount(0) - 1, false, null, list).performLongClick();
        Launcher.settle();
        com.syteza.filemanager.ops.CopyPasteTest.barReads(main, main.findViewById(R.id.archive_tool_bar), R.id.toolbar_item_copy);
        main.findViewById(R.id.action_mode_cancel_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // moved at once into the group's files, the pinned group line names the group, its count beside the title; the picture fills its grid cell
        View pinned = ((View) list.getParent()).findViewById(R.id.last_top_grouped);
        list.setSelection(list.getHeaderViewsCount() + 1);
        shadowOf(Looper.getMainLooper()).idle();
        TextView title = pinned.findViewById(R.id.last_group_title);
        assertEquals("Today", title.getText().toString());
        assertTrue(pinned.findViewById(R.id.last_group_count).getLeft() >= title.getRight());
        assertEquals("Files: 8", ((TextView) pinned.findViewById(R.id.last_group_count)).getText().toString());
        View thumb = list.getChildAt(0).findViewById(R.id.item_thumbnail);
        assertEquals(((View) thumb.getParent()).getWidth(), thumb.getWidth());
        list.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        // scrolled down, the group line pins over the list; a tap on it collapses the group
        Launcher.until(() -> {
            list.scrollListBy(list.getHeight() / 2);
            return pinned.isShown();
        });
        pinned.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(list.isGroupExpanded(0));

        FragmentManager fm = main.getSupportFragmentManager();
        int[] tabs = {R.id.main_tab, R.id.cloud_tab, R.id.local_tab};
        Class<?>[] pages = {MainFragment.class, CloudMainFragment.class, LastFragment.class};
        int[] items = {1, 2, 0};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(items[i], pager.getCurrentItem());
            Fragment page = fm.findFragmentByTag(TabAdapter.tagFor(items[i]));
            assertTrue(String.valueOf(page), pages[i].isInstance(page) && page.isResumed());
        }

        // the Local tab's category grid lays out all six tiles, not one row of them
        main.findViewById(R.id.main_tab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.widget.GridView grid = fm.findFragmentByTag(TabAdapter.tagFor(1)).requireView().findViewById(R.id.category_grid);
        assertEquals(6, grid.getCount());
        assertEquals(grid.getCount(), grid.getChildCount());
    }

    /** A4, B6: the internal storage card of the recent tab opens one storage page however fast it is tapped. */
    @Test
    public void storageCardOpensOnePageThoughTappedTwice() throws Exception {
        Launcher.mountStorage();
        MainActivity main = (MainActivity) Launcher.start(Launcher.first());
        Launcher.agree(main);
        RecyclerView cards = main.findViewById(R.id.rv_all_folder);
        View internal = cards.getChildAt(0);
        internal.performClick();
        internal.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment host = main.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment_container);
        assertEquals(1, host.getChildFragmentManager().getBackStackEntryCount());
        assertTrue(String.valueOf(host.getChildFragmentManager().getPrimaryNavigationFragment()),
                host.getChildFragmentManager().getPrimaryNavigationFragment() instanceof AStorageDetailFragment);
    }

    /** A link to a PC, as the app's view model hears of it after the consent, shows the prompt of opening files there. */
    @Test
    public void aLinkToThePcShowsThePromptOfOpeningFilesOnIt() throws Exception {
        Launcher.mountStorage();
        MainActivity main = (MainActivity) Launcher.start(Launcher.first());
        Launcher.agree(main);
        new ViewModelProvider(main).get(MainViewModel.class).getConnectedLiveData().postValue(true);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog prompt = ((DialogFragment) main.getFragmentManager().findFragmentByTag("ConnectionConfirmed")).getDialog();
        assertTrue(prompt.isShowing());
        TextView message = prompt.findViewById(R.id.filemanager_message);
        assertEquals(main.getString(R.string.lenovo_one_first_connection_dialog_message), message.getText().toString());
        View ok = prompt.findViewById(android.R.id.button1);
        assertEquals(View.VISIBLE, ok.getVisibility());
        ok.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(prompt.isShowing());
    }

    /** A remote download that ends on devices the phone no longer lists shows, on the recent tab, the offline devices' tip. */
    @Test
    public void offlineResultOnUnlistedDevicesShowsTheTip() throws Exception {
        Launcher.mountStorage();
        MainActivity main = (MainActivity) Launcher.start(Launcher.first());
        Launcher.agree(main);
        LastFragment last = (LastFragment) main.getSupportFragmentManager().findFragmentByTag(TabAdapter.tagFor(0));
        HashMap<String, List<RemoteFileTaskInfo>> result = new HashMap<>();
        result.put("unlisted-device", new ArrayList<>(Arrays.asList(new RemoteFileTaskInfo("", "7", "report.pdf", 100L, "/report.pdf", "",
                RemoteTaskUtil.TaskType.DOWNLOAD, "unlisted-device", 0L, "", ""))));
        Dialog before = ShadowDialog.getLatestDialog();
        last.showOfflineDeleteResult(result, 1);
        Launcher.until(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void firstStartAsksForConsentOnTheMainScreen() throws Exception {
        Activity activity = Launcher.start(Launcher.first());
        assertTrue(activity instanceof MainActivity);
        MainActivity main = (MainActivity) activity;
        CommonMotoStyleDialog sheet = consent(main);
        assertNotNull("the consent sheet comes first", sheet);
        View sheetView = sheet.requireView();

        // agreeing without the check box keeps the sheet
        sheetView.findViewById(R.id.positive_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(consent(main));
        assertTrue(main.findViewById(R.id.fragment_container) == null);
    }

    /**
     * A3: a first start without all-files access shows the access page after the consent; its button asks
     * the system for it; granted there, the page gives way to the main screen.
     */
    @Test
    public void withoutAllFilesAccessTheAccessPageAsksForIt() throws Exception {
        Launcher.mountStorage();
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        MainActivity main = (MainActivity) Launcher.start(Launcher.first());
        Launcher.agree(main);
        Fragment page = main.getSupportFragmentManager().findFragmentById(R.id.permission_rationale_container);
        assertTrue(String.valueOf(page), page instanceof ManageStorageFragment);
        // it covers the main screen: drawn on a background, it takes the taps
        assertTrue(page.requireView().getBackground() != null && page.requireView().isClickable());
        // a tap where the Local storage tab lies reaches the page, not the tab
        View tab = main.findViewById(R.id.main_tab);
        int[] at = new int[2];
        tab.getLocationInWindow(at);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            main.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + tab.getWidth() / 2f, at[1] + tab.getHeight() / 2f, 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = main.findViewById(R.id.view_pager);
        assertEquals(0, pager.getCurrentItem());
        View grant = page.requireView().findViewById(R.id.grant_manage_storage);
        assertEquals(View.VISIBLE, grant.getVisibility());
        grant.performClick();
        Intent asked = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, asked.getAction());

        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        shadowOf(main).receiveResult(asked, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(main.getSupportFragmentManager().findFragmentById(R.id.permission_rationale_container));
        assertTrue(pager.isShown() && tab.isShown());
        assertEquals(0, pager.getCurrentItem());
    }
}
