package com.syteza.filemanager.privacy;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.lenovo.leos.cloud.lcp.safeBox.business.SafeBoxOperate;
import com.lenovo.leos.cloud.lcp.safeBox.data.db.SafeBoxDbManager;
import com.lenovo.leos.cloud.lcp.safeBox.data.entry.SecretFileInfo;
import com.syteza.filemanager.Launcher;
import com.syteza.filemanager.MainActivity;
import com.syteza.filemanager.PathSelectionsForSafeBoxActivity;
import com.syteza.filemanager.R;
import com.syteza.filemanager.ShadowSecret;
import com.syteza.filemanager.cloud.CloudDriveTest;
import com.syteza.filemanager.latest.util.LatestPrefs;
import com.syteza.filemanager.model.PrivacySpaceRepository;
import com.syteza.filemanager.model.RequestModel;
import com.syteza.filemanager.pathBrowser.PathBrowserActivity;
import com.syteza.filemanager.privacySpace.PrivacySpaceAccess;
import com.syteza.filemanager.privacySpace.PrivacySpaceAccessHelper;
import com.syteza.filemanager.privacySpace.PrivacySpaceActivity;
import com.syteza.filemanager.privacySpace.LocalFragment;
import com.syteza.filemanager.search.config.PasswordEncoder;
import com.syteza.filemanager.utils.DeviceInfoUtils;
import com.syteza.filemanager.selectPathAndFile.selectFile.SelectFileFromPathBrowserActivity;
import com.syteza.filemanager.widget.fmBottomToolBar.FmBottomBarItem;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/** B12: the password-locked privacy space, opened as the tools page opens it (MainActivity.openPrivacySpace). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSecret.class)
public class PrivacySpaceTest {

    private static Activity open(PrivacySpaceActivity.EnterType type) throws Exception {
        // the intent of PrivacySpaceActivity.start, which the access page that MainActivity.openPrivacySpace opens calls
        Application app = RuntimeEnvironment.getApplication();
        Activity activity = Launcher.start(new Intent(app, PrivacySpaceActivity.class).putExtra("enterType", type));
        Launcher.agree((FragmentActivity) activity);
        return activity;
    }

    private static void type(Activity a, int field, String text) {
        ((EditText) a.findViewById(field).findViewById(R.id.editText)).setText(text);
    }

    private static void idle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(50);
        }
    }

    /**
     * From the start, signed in on the server stand-in: the home screen's entry asks for a new password;
     * locked and opened again, a wrong password is refused and the right one enters. A phone file (from
     * the path browser) and a cloud file (from the space's own picker) move in and are listed; the phone
     * file moves out, back to its folder.
     */
    @Test
    public void signedInSetAPasswordEnterAndMoveFilesInAndOut() throws Exception {
        Launcher.mountStorage();
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
        MainActivity main = (MainActivity) Launcher.start(Launcher.first());
        Launcher.agree(main);
        File server = Launcher.localServer().folder();
        CloudDriveTest.signIn(main);
        File folder = new File(Environment.getExternalStorageDirectory(), "Notes");
        folder.mkdirs();
        File note = new File(folder, "note.txt");
        Files.write(note.toPath(), "my note".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(folder, "keep.txt").toPath(), "keep".getBytes(StandardCharsets.UTF_8));
        CloudDriveTest.upload(main, CloudDriveTest.write(new File(Environment.getExternalStorageDirectory(), "photo.jpg"), 3000));
        Launcher.until(() -> read(new File(server, "index.json")).contains("photo.jpg"));

        main.findViewById(R.id.main_tab).performClick();
        Activity space = enter(main);
        type(space, R.id.editView, "Ab1!x_");
        type(space, R.id.confirmPasswordView, "Ab1!x_");
        space.findViewById(R.id.confirmTextView).performClick();
        Launcher.until(() -> space.findViewById(R.id.notSetTextView) != null);
        space.findViewById(R.id.notSetTextView).performClick();
        Launcher.settle();
        shadowOf(space).clickMenuItem(R.id.action_privacy_setting);
        assertTrue(space.isFinishing());

        Activity again = enter(main);
        TextView error = again.findViewById(R.id.errorTextView);
        type(again, R.id.editView, "Ab1!x_2");
        again.findViewById(R.id.nextTextView).performClick();
        Launcher.until(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(again.getString(R.string.toast_password_inconsistently), error.getText().toString());
        type(again, R.id.editView, "Ab1!x_");
        again.findViewById(R.id.nextTextView).performClick();
        Launcher.until(() -> again.findViewById(R.id.spinner) != null);

        // the space's move-in menu, on the phone's side, lists the phone's places; its storage opens in the path browser
        shadowOf(again).clickMenuItem(R.id.toolbar_item_privacy_space);
        FragmentActivity places = (FragmentActivity) Launcher.start(shadowOf(again).getNextStartedActivity());
        AbsListView entries = places.findViewById(R.id.list);
        View[] storage = new View[1];
        Launcher.until(() -> {
            for (int i = 0; i < entries.getAdapter().getCount(); i++) {
                View entry = entries.getAdapter().getView(i, null, entries);
                TextView name = entry.findViewById(R.id.file_item_name);
                if (name != null && name.getText().toString().equals(places.getString(R.string.storage_default))) storage[0] = entry;
            }
            return storage[0] != null;
        });
        // the list takes the page, laying out every place whole
        Launcher.settle();
        assertEquals(entries.getAdapter().getCount(), entries.getChildCount());
        assertTrue(entries.getChildAt(entries.getChildCount() - 1).getBottom() <= entries.getHeight());
        storage[0].findViewById(R.id.file_item_container).performClick();
        assertEquals(SelectFileFromPathBrowserActivity.class.getName(), shadowOf(places).getNextStartedActivity().getComponent().getClassName());

        PathBrowserActivity.Companion.start(main, folder.getPath(), true);
        FragmentActivity browser = (FragmentActivity) Launcher.start(shadowOf(main).getNextStartedActivity());
        Launcher.settle();
        row(browser.findViewById(R.id.gridListView), "note.txt").performLongClick();
        ((FmBottomBarItem) browser.findViewById(R.id.toolbar_item_move_privacy_map)).setFocused(true);
        migrate(browser);
        Launcher.until(() -> !note.exists());

        ((Spinner) again.findViewById(R.id.spinner)).setSelection(1);
        Launcher.settle();
        shadowOf(again).clickMenuItem(R.id.toolbar_item_privacy_space);
        FragmentActivity picker = (FragmentActivity) Launcher.start(shadowOf(again).getNextStartedActivity());
        AbsListView grid = picker.findViewById(R.id.cloud_main_gv);
        Launcher.until(() -> grid.getCount() == 1);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        picker.findViewById(R.id.tv_confirm).performClick();
        migrate(picker);
        Launcher.until(() -> names(again.findViewById(R.id.recyclerView)).equals(Arrays.asList("photo.jpg")));
        ((Spinner) again.findViewById(R.id.spinner)).setSelection(0);
        Launcher.until(() -> names(again.findViewById(R.id.recyclerView)).equals(Arrays.asList("note.txt")));
        // the list switches to a grid, a cell a file with its icon and name, and back
        again.findViewById(R.id.arrangeImageView).performClick();
        Launcher.until(() -> row(again.findViewById(R.id.recyclerView), "note.txt").getWidth() < 540
                && ((ImageView) row(again.findViewById(R.id.recyclerView), "note.txt").findViewById(R.id.file_icon)).getDrawable() != null);
        again.findViewById(R.id.arrangeImageView).performClick();
        Launcher.settle();

        row(again.findViewById(R.id.recyclerView), "note.txt").performLongClick();
        ((FmBottomBarItem) again.findViewById(R.id.toolbar_item_move_out)).setFocused(true);
        Activity chooser = Launcher.start(shadowOf(again).getNextStartedActivity());
        Launcher.settle();
        row(chooser.findViewById(R.id.gridListView), "Notes").performClick();
        Launcher.settle();
        ((FmBottomBarItem) chooser.findViewById(R.id.menu_option_select_current_path_for_safe_box)).setFocused(true);
        Launcher.until(note::exists);
        assertEquals("my note", read(note));
        Launcher.until(() -> names(again.findViewById(R.id.recyclerView)).isEmpty());

        // the cloud file moves out (More, then the drive's root), back into the cloud drive
        ((Spinner) again.findViewById(R.id.spinner)).setSelection(1);
        // the list shows the last visit's rows, hidden, until the drive's answer comes
        Launcher.until(() -> again.findViewById(R.id.recyclerView).getVisibility() == View.VISIBLE
                && names(again.findViewById(R.id.recyclerView)).equals(Arrays.asList("photo.jpg")));
        row(again.findViewById(R.id.recyclerView), "photo.jpg").performLongClick();
        Launcher.settle();
        ((FmBottomBarItem) again.findViewById(R.id.toolbar_item_more)).setFocused(true);
        Activity drive = Launcher.start(shadowOf(again).getNextStartedActivity());
        Launcher.settle();
        ((FmBottomBarItem) drive.findViewById(R.id.action_move_out_cloud)).setFocused(true);
        // the row goes when the move starts; the drive has the file when it ends
        Launcher.until(() -> names(again.findViewById(R.id.recyclerView)).isEmpty() && read(new File(server, "index.json")).contains("photo.jpg"));
    }

    /** Taps the home screen's privacy space entry; returns the space's screen that the access page opens. */
    private static Activity enter(MainActivity main) throws Exception {
        Launcher.settle();
        main.findViewById(R.id.ll_privacy_space).performClick();
        Activity access = Launcher.start(shadowOf(main).getNextStartedActivity());
        if (access instanceof PrivacySpaceActivity) return access;
        Intent[] next = new Intent[1];
        Launcher.until(() -> (next[0] = shadowOf(access).getNextStartedActivity()) != null);
        return Launcher.start(next[0]);
    }

    /** The access page that a move into the space starts: its reminder confirmed, its result handed back. */
    private static void migrate(FragmentActivity from) throws Exception {
        Launcher.settle();
        ShadowActivity.IntentForResult request = shadowOf(from).getNextStartedActivityForResult();
        FragmentActivity access = (FragmentActivity) Launcher.start(request.intent);
        Launcher.settle();
        CloudDriveTest.positive(CloudDriveTest.dialog(access)).performClick();
        Launcher.until(access::isFinishing);
        shadowOf(from).receiveResult(request.intent, shadowOf(access).getResultCode(), null);
        Launcher.settle();
        // the picker's way back to the space's screen, which is open already
        while (shadowOf(from).getNextStartedActivity() != null) Launcher.settle();
    }

    /** The row of a file list that shows the name, laid out (the list shows only what fits). */
    private static View row(RecyclerView list, String name) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = layout(list, i);
            if (row != null && name.equals(((TextView) row.findViewById(R.id.file_name)).getText().toString())) return row;
        }
        throw new AssertionError("no row " + name);
    }

    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            View row = layout(list, i);
            if (row != null && row.findViewById(R.id.file_name) != null) names.add(((TextView) row.findViewById(R.id.file_name)).getText().toString());
        }
        return names;
    }

    private static View layout(RecyclerView list, int position) {
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    private static String read(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            return "";
        }
    }

    /**
     * A phone that holds no password (it was set on another phone, or the app's data was cleared) has the
     * server check it: a wrong one is refused, the right one enters.
     */
    @Test
    public void withoutAPasswordOnThePhoneTheServerChecksIt() throws Exception {
        Launcher.mountStorage();
        MainActivity main = (MainActivity) Launcher.start(Launcher.first());
        Launcher.agree(main);
        Launcher.localServer();
        CloudDriveTest.signIn(main);
        PrivacySpaceRepository repository = new PrivacySpaceRepository(RuntimeEnvironment.getApplication());
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, done) -> repository.setPassword(PasswordEncoder.encode("abc123"), done));
        Activity activity = open(PrivacySpaceActivity.EnterType.PRIVACY_SPACE);
        TextView error = activity.findViewById(R.id.errorTextView);
        assertNotNull(activity.findViewById(R.id.forgetPasswordTextView));
        assertNull(PrivacySpaceAccessHelper.INSTANCE.getPassword());
        type(activity, R.id.editView, "abc124");
        activity.findViewById(R.id.nextTextView).performClick();
        Launcher.until(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.toast_password_inconsistently), error.getText().toString());
        type(activity, R.id.editView, "abc123");
        activity.findViewById(R.id.nextTextView).performClick();
        Launcher.until(() -> activity.findViewById(R.id.editView) == null);
        assertFalse(activity.isFinishing());
    }

    /** A password kept through PrivacySpaceAccess.savePassword opens the space when typed on the password page. */
    @Test
    public void passwordSavedOnThePhoneEntersTheSpace() throws Exception {
        Launcher.mountStorage();
        MainActivity main = (MainActivity) Launcher.start(Launcher.first());
        Launcher.agree(main);
        Launcher.localServer();
        CloudDriveTest.signIn(main);
        PrivacySpaceAccess.INSTANCE.savePassword("abc123");
        Activity activity = open(PrivacySpaceActivity.EnterType.PRIVACY_SPACE);
        type(activity, R.id.editView, "abc123");
        activity.findViewById(R.id.nextTextView).performClick();
        Launcher.until(() -> activity.findViewById(R.id.editView) == null || activity.findViewById(R.id.errorTextView).getVisibility() == View.VISIBLE);
        assertNull(activity.findViewById(R.id.editView));
    }

    /** Signed in, the space's first visit of the day offers auto backup: its positive button, the one that turns it on, reads Turn on. */
    @Test
    public void autoBackupOfferReadsTurnOnOnItsPositiveButton() throws Exception {
        Launcher.mountStorage();
        MainActivity main = (MainActivity) Launcher.start(Launcher.first());
        Launcher.agree(main);
        Launcher.localServer();
        CloudDriveTest.signIn(main);
        PrivacySpaceRepository repository = new PrivacySpaceRepository(RuntimeEnvironment.getApplication());
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, done) -> repository.setPassword(PasswordEncoder.encode("abc123"), done));
        Activity activity = open(PrivacySpaceActivity.EnterType.PRIVACY_SPACE);
        type(activity, R.id.editView, "abc123");
        activity.findViewById(R.id.nextTextView).performClick();
        // past the biometrics offer, to the space's page
        Launcher.until(() -> activity.findViewById(R.id.notSetTextView) != null);
        activity.findViewById(R.id.notSetTextView).performClick();
        Launcher.until(() -> CloudDriveTest.dialog((FragmentActivity) activity) != null);
        assertEquals(activity.getString(R.string.privacy_auto_backup_turn_on), ((TextView) CloudDriveTest.positive(CloudDriveTest.dialog((FragmentActivity) activity))).getText().toString());
    }

    /**
     * A forgotten password: the server sends a code (the stand-in writes it to its folder); a wrong code
     * is refused, the right one opens the page of a new password. Back on the password page, the wrong
     * attempt before the reset is gone, and a wrong password is still refused.
     */
    @Test
    public void forgottenPasswordTakesTheCodeTheServerSent() throws Exception {
        Launcher.mountStorage();
        MainActivity main = (MainActivity) Launcher.start(Launcher.first());
        Launcher.agree(main);
        File server = Launcher.localServer().folder();
        CloudDriveTest.signIn(main);
        PrivacySpaceRepository repository = new PrivacySpaceRepository(RuntimeEnvironment.getApplication());
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, done) -> repository.setPassword(PasswordEncoder.encode("abc123"), done));
        Activity activity = open(PrivacySpaceActivity.EnterType.PRIVACY_SPACE);
        type(activity, R.id.editView, "abc124");
        activity.findViewById(R.id.nextTextView).performClick();
        Launcher.until(() -> activity.findViewById(R.id.errorTextView).getVisibility() == View.VISIBLE);
        // the code page asks the server for a code as it opens
        activity.findViewById(R.id.forgetPasswordTextView).performClick();
        File sent = new File(server, "privacy/verification-code.txt");
        Launcher.until(sent::isFile);
        String code = read(sent);
        TextView error = activity.findViewById(R.id.errorTextView);
        type(activity, R.id.editView, code.equals("000000") ? "000001" : "000000");
        activity.findViewById(R.id.nextTextView).performClick();
        Launcher.until(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.privacy_space_check_code_error), error.getText().toString());
        type(activity, R.id.editView, code);
        activity.findViewById(R.id.nextTextView).performClick();
        Launcher.until(() -> activity.findViewById(R.id.confirmPasswordView) != null);
        type(activity, R.id.editView, "Ab1!x_");
        type(activity, R.id.confirmPasswordView, "Ab1!x_");
        activity.findViewById(R.id.confirmTextView).performClick();
        Launcher.until(() -> activity.findViewById(R.id.notSetTextView) != null);
        activity.findViewById(R.id.notSetTextView).performClick();
        Launcher.until(() -> activity.findViewById(R.id.forgetPasswordTextView) != null);
        Launcher.settle();
        assertEquals("", ((EditText) activity.findViewById(R.id.editView).findViewById(R.id.editText)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.errorTextView).getVisibility());
        type(activity, R.id.editView, "abc123");
        activity.findViewById(R.id.nextTextView).performClick();
        Launcher.until(() -> activity.findViewById(R.id.errorTextView).getVisibility() == View.VISIBLE);
    }

    /** Signed in with the space on, the day's count of its files keeps its time also when the space's page has gone before the count ends. */
    @Test
    public void dayCountKeepsItsTimeAfterThePageHasGone() throws Exception {
        Launcher.mountStorage();
        MainActivity main = (MainActivity) Launcher.start(Launcher.first());
        Launcher.agree(main);
        Launcher.localServer();
        CloudDriveTest.signIn(main);
        PrivacySpaceAccessHelper.INSTANCE.enablePrivacySpace();
        // the space's page, no longer on the screen when its count writes the time
        new LocalFragment().trackPrivacySpaceData();
        Launcher.until(() -> LatestPrefs.getPrefs(main).getLong("lastTimeRan", -1L) != -1L);
    }

    @Test
    public void newPasswordMustMatchItsConfirmationAndTheFormat() throws Exception {
        Launcher.mountStorage();
        Activity activity = open(PrivacySpaceActivity.EnterType.SET_PASSWORD_FOR_ENTER_PRIVACY_SPACE);
        TextView error = activity.findViewById(R.id.errorTextView);
        // the confirm button is off until both fields hold text
        assertFalse(activity.findViewById(R.id.confirmTextView).isEnabled());
        type(activity, R.id.editView, "abc123");
        type(activity, R.id.confirmPasswordView, "abc124");
        assertTrue(activity.findViewById(R.id.confirmTextView).isEnabled());
        activity.findViewById(R.id.confirmTextView).performClick();
        assertEquals(activity.getString(R.string.toast_password_inconsistently), error.getText().toString());
        for (String bad : new String[] {"abc12", "abc 123", "密码密码密码"}) {
            type(activity, R.id.editView, bad);
            type(activity, R.id.confirmPasswordView, bad);
            activity.findViewById(R.id.confirmTextView).performClick();
            assertEquals(bad, activity.getString(R.string.toast_privacy_space_password_format_mismatching), error.getText().toString());
        }
        // a good one goes to the server first; not signed in, it is refused and nothing is stored
        type(activity, R.id.editView, "Ab1!x_");
        type(activity, R.id.confirmPasswordView, "Ab1!x_");
        activity.findViewById(R.id.confirmTextView).performClick();
        idle();
        assertEquals(activity.getString(R.string.toast_privacy_space_set_password_failed), error.getText().toString());
        assertNull(PrivacySpaceAccessHelper.INSTANCE.getPassword());
    }

    @Test
    public void movingInHidesTheFileAndMovingOutRestoresIt() throws Exception {
        Launcher.mountStorage();
        // a phone storage with free room (the move-in checks it first)
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
        File folder = new File(Environment.getExternalStorageDirectory(), "Notes");
        File photo = new File(folder, "secret.txt");
        folder.mkdirs();
        Files.write(photo.toPath(), "my secret".getBytes(StandardCharsets.UTF_8));
        String space = SafeBoxOperate.Companion.getInstance().getEncodePath();
        new File(space).mkdirs();

        // what BaseFragment.requestTransfer hands on once signed in
        RequestModel.INSTANCE.addToOrRemoveFromPrivacySpace(new ArrayList<>(Collections.singletonList(photo.getPath())), space, null, null, true);
        for (int i = 0; i < 50 && photo.exists(); i++) Thread.sleep(100);
        assertFalse(photo.exists());
        File[] inside = new File(space).listFiles();
        assertEquals(1, inside.length);
        assertNotEquals("secret.txt", inside[0].getName());
        assertFalse(new String(Files.readAllBytes(inside[0].toPath()), StandardCharsets.UTF_8).contains("my secret"));
        SecretFileInfo row = SafeBoxDbManager.Companion.getInstance().getSecretFileDao().getFileByPath(inside[0].getPath());
        assertEquals("secret.txt", row.getFileName());

        RequestModel.INSTANCE.addToOrRemoveFromPrivacySpace(new ArrayList<>(Collections.singletonList(inside[0].getPath())), folder.getPath(), null, null, false);
        for (int i = 0; i < 50 && inside[0].exists(); i++) Thread.sleep(100);
        assertEquals("my secret", new String(Files.readAllBytes(photo.toPath()), StandardCharsets.UTF_8));
        assertFalse(inside[0].exists());
        assertNull(SafeBoxDbManager.Companion.getInstance().getSecretFileDao().getFileByPath(inside[0].getPath()));
    }

    /**
     * A file moved into the space beside one of its name, with no extension or with several dots,
     * comes in under a numbered name; one moved out beside its namesake is numbered the same way.
     */
    @Test
    public void sameNamesMovedInAndOutAreNumbered() throws Exception {
        Launcher.mountStorage();
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
        File folder = new File(Environment.getExternalStorageDirectory(), "Notes");
        folder.mkdirs();
        String space = SafeBoxOperate.Companion.getInstance().getEncodePath();
        new File(space).mkdirs();
        for (String name : new String[] {"notes", "notes", "trip.2024.txt", "trip.2024.txt"}) {
            File file = new File(folder, name);
            Files.write(file.toPath(), name.getBytes(StandardCharsets.UTF_8));
            RequestModel.INSTANCE.addToOrRemoveFromPrivacySpace(new ArrayList<>(Collections.singletonList(file.getPath())), space, null, null, true);
            for (int i = 0; i < 50 && file.exists(); i++) Thread.sleep(100);
            assertFalse(name, file.exists());
        }
        List<String> names = new ArrayList<>();
        File notes = null;
        for (File inside : new File(space).listFiles()) {
            String name = SafeBoxDbManager.Companion.getInstance().getSecretFileDao().getFileByPath(inside.getPath()).getFileName();
            names.add(name);
            if (name.equals("notes")) notes = inside;
        }
        Collections.sort(names);
        assertEquals(Arrays.asList("notes", "notes_1", "trip.2024.txt", "trip.2024_1.txt"), names);

        Files.write(new File(folder, "notes").toPath(), "kept".getBytes(StandardCharsets.UTF_8));
        RequestModel.INSTANCE.addToOrRemoveFromPrivacySpace(new ArrayList<>(Collections.singletonList(notes.getPath())), folder.getPath(), null, null, false);
        for (int i = 0; i < 50 && notes.exists(); i++) Thread.sleep(100);
        assertEquals("notes", new String(Files.readAllBytes(new File(folder, "notes_1").toPath()), StandardCharsets.UTF_8));
        // the others go out again, so the space is left as it was
        List<String> rest = new ArrayList<>();
        for (File inside : new File(space).listFiles()) rest.add(inside.getPath());
        RequestModel.INSTANCE.addToOrRemoveFromPrivacySpace(new ArrayList<>(rest), folder.getPath(), null, null, false);
        for (int i = 0; i < 50 && new File(space).listFiles().length > 0; i++) Thread.sleep(100);
    }

    /** A move into the space of more bytes than the phone has free says so, and leaves the file where it was. */
    @Test
    public void movingInWithoutRoomSaysThereIsNoSpace() throws Exception {
        Launcher.mountStorage();
        // a phone storage with no free room
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 0, 0);
        MainActivity main = (MainActivity) Launcher.start(Launcher.first());
        Launcher.agree(main);
        File note = new File(Environment.getExternalStorageDirectory(), "Notes/full.txt");
        note.getParentFile().mkdirs();
        Files.write(note.toPath(), "no room".getBytes(StandardCharsets.UTF_8));
        String space = SafeBoxOperate.Companion.getInstance().getEncodePath();
        new File(space).mkdirs();

        RequestModel.INSTANCE.addToOrRemoveFromPrivacySpace(new ArrayList<>(Collections.singletonList(note.getPath())), space, null, null, true);
        // the move's start notice may come first: wait for the result among the toasts shown
        Launcher.until(() -> ShadowToast.showedToast(main.getString(R.string.move_file_privacy_no_space)));
        assertTrue(note.exists());
    }

    /** A file opened in the space (its preview) comes out whole, also when its end and the trailer straddle a read. */
    @Test
    public void openingAFileInTheSpaceShowsItWhole() throws Exception {
        DeviceInfoUtils.setCustomImei(null);
        Launcher.mountStorage();
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
        File text = new File(Environment.getExternalStorageDirectory(), "long.txt");
        byte[] content = new byte[32 * 1024 - 1];
        Arrays.fill(content, (byte) 'a');
        Files.write(text.toPath(), content);
        String space = SafeBoxOperate.Companion.getInstance().getEncodePath();
        new File(space).mkdirs();
        RequestModel.INSTANCE.addToOrRemoveFromPrivacySpace(new ArrayList<>(Collections.singletonList(text.getPath())), space, null, null, true);
        for (int i = 0; i < 50 && text.exists(); i++) Thread.sleep(100);
        File inside = new File(space).listFiles()[0];
        File preview = SafeBoxOperate.Companion.getInstance().preViewEncryptFile(inside.getPath());
        assertArrayEquals(content, Files.readAllBytes(preview.toPath()));
        // moved out again, the space is left as it was
        RequestModel.INSTANCE.addToOrRemoveFromPrivacySpace(new ArrayList<>(Collections.singletonList(inside.getPath())), text.getParent(), null, null, false);
        for (int i = 0; i < 50 && inside.exists(); i++) Thread.sleep(100);
    }

    /** The space's folder picker (a move's target) lists the space's folders and opens the tapped one. */
    @Test
    public void folderPickerOpensTheTappedFolder() throws Exception {
        // no account id kept by an earlier case in the app's statics: the space is the signed-out phone's
        DeviceInfoUtils.setCustomImei(null);
        Launcher.mountStorage();
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
        File folder = new File(Environment.getExternalStorageDirectory(), "Trips");
        folder.mkdirs();
        Files.write(new File(folder, "plan.txt").toPath(), "day one".getBytes(StandardCharsets.UTF_8));
        String space = SafeBoxOperate.Companion.getInstance().getEncodePath();
        new File(space).mkdirs();
        RequestModel.INSTANCE.addToOrRemoveFromPrivacySpace(new ArrayList<>(Collections.singletonList(folder.getPath())), space, null, null, true);
        for (int i = 0; i < 50 && folder.exists(); i++) Thread.sleep(100);

        FragmentActivity picker = (FragmentActivity) Launcher.start(new Intent(RuntimeEnvironment.getApplication(), PathSelectionsForSafeBoxActivity.class));
        Launcher.until(() -> names(picker.findViewById(R.id.recyclerView)).equals(Arrays.asList("Trips")));
        row(picker.findViewById(R.id.recyclerView), "Trips").performClick();
        Launcher.until(() -> names(picker.findViewById(R.id.recyclerView)).equals(Arrays.asList("plan.txt")));
    }
}
