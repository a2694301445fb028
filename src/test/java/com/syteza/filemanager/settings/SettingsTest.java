package com.syteza.filemanager.settings;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.syteza.filemanager.PreferenceDialogFragment;
import com.syteza.filemanager.PreferenceSetFragment;
import com.syteza.filemanager.category.MediaTable;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.navigation.fragment.NavHostFragment;
import androidx.work.WorkManager;

import com.lenovo.leos.cloud.lcp.common.util.SettingTools;
import com.syteza.filemanager.Launcher;
import com.syteza.filemanager.MainActivity;
import com.syteza.filemanager.R;
import com.syteza.filemanager.ShadowSecret;
import com.syteza.filemanager.absstorage.AppFile;
import com.syteza.filemanager.cloud.CloudDriveTest;
import com.syteza.filemanager.cloud.NSimpleActivity;
import com.syteza.filemanager.cloud.controller.AutoBackupManager;
import com.syteza.filemanager.latest.SettingFragment;
import com.syteza.filemanager.latest.SyncSettingFragment;
import com.syteza.filemanager.mirror.model.RemoteModel;
import com.syteza.filemanager.model.RemoteViewModel;
import com.syteza.filemanager.sync.BackupRepository;

import app.dialog.CompatDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

/**
 * G1: the settings page in the generic host; a switch row stores its value where the app reads it.
 * D3: its backup row opens the auto backup page; WorkManager, which runs the backup, is set up at start.
 * E1: its connect-devices row connects the phone with the code that the servers send to the account.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSecret.class)
public class SettingsTest {

    @Test
    public void faceRowSwitchesTheStoredSetting() throws Exception {
        Launcher.mountStorage();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NSimpleActivity.class).putExtra("setting", true);
        FragmentActivity activity = (FragmentActivity) Launcher.start(intent);
        Launcher.agree(activity);
        Fragment page = activity.getSupportFragmentManager().findFragmentById(R.id.detail_container);
        assertTrue(page instanceof SettingFragment);

        View root = page.requireView();
        Switch face = root.findViewById(R.id.faceSwitch);
        boolean before = RemoteModel.INSTANCE.getFaceShowStatus();
        assertEquals(before, face.isChecked());
        assertEquals("Show people", ((TextView) ((android.view.ViewGroup) root.findViewById(R.id.batchcheck_constraintlayout)).getChildAt(0)).getText().toString());
        root.findViewById(R.id.batchcheck_constraintlayout).performClick();
        assertEquals(!before, face.isChecked());
        assertEquals(!before, RemoteModel.INSTANCE.getFaceShowStatus());
    }

    private static Fragment page(MainActivity main) {
        shadowOf(Looper.getMainLooper()).idle();
        NavHostFragment host = (NavHostFragment) main.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment_container);
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    @Test
    public void backupRowOpensTheSyncSettingPageWithItsFolders() throws Exception {
        Launcher.mountStorage();
        File documents = new File(Environment.getExternalStorageDirectory(), "MyDocuments");
        documents.mkdirs();
        Files.writeString(new File(documents, "plan.txt").toPath(), "plan");
        MainActivity main = (MainActivity) Launcher.start(Launcher.first());
        Launcher.agree(main);
        Fragment settings = Launcher.menuPage(main, 1);
        assertTrue(String.valueOf(settings), settings instanceof SettingFragment);

        settings.requireView().findViewById(R.id.backupView).performClick();
        Fragment sync = page(main);
        assertTrue(String.valueOf(sync), sync instanceof SyncSettingFragment);
        ListView list = sync.requireView().findViewById(R.id.sync_setting_list);
        // the folder, the divider, the Wi-Fi-only row
        Launcher.until(() -> list.getAdapter().getCount() == 3);
        assertEquals("myDocuments", ((AppFile) list.getAdapter().getItem(0)).getKey());

        Context context = RuntimeEnvironment.getApplication();
        boolean wifiOnly = BackupRepository.Companion.getInstance(context).isWifiOnlySync();
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        Launcher.until(() -> BackupRepository.Companion.getInstance(context).isWifiOnlySync() != wifiOnly);
        Switch wifi = list.getAdapter().getView(2, null, list).findViewById(R.id.sync_setting_item_switch);
        assertEquals(!wifiOnly, wifi.isChecked());
    }

    /** Signed in on the local server: the row's dialog has a code sent (the stand-in writes it to a file); typed in, it connects the phone. */
    @Test
    public void connectRowConnectsThePhoneWithTheCodeSent() throws Exception {
        Launcher.mountStorage();
        MainActivity main = (MainActivity) Launcher.start(Launcher.first());
        Launcher.agree(main);
        File folder = Launcher.localServer().folder();
        CloudDriveTest.signIn(main);
        Fragment settings = Launcher.menuPage(main, 1);
        View root = settings.requireView();
        Switch connected = root.findViewById(R.id.deviceConnectSwitch);
        assertFalse(connected.isChecked());

        root.findViewById(R.id.connect_devices_constraintlayout).performClick();
        Launcher.settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView sent = dialog.findViewById(R.id.phoneTipTextView);
        assertTrue(sent.getText().toString(), sent.getText().toString().startsWith("A code was sent to "));
        ((EditText) dialog.findViewById(R.id.editText)).setText(Files.readString(new File(folder, "device-code.txt").toPath()));
        ((CompatDialog) dialog).getButton(Dialog.BUTTON_POSITIVE).performClick();
        Launcher.until(connected::isChecked);
        assertEquals(main.getString(R.string.verify_success), ShadowToast.getTextOfLatestToast());
        // the connect asks the server for the device list again; the test ends when that answer is in (its thread would end in the next test)
        RemoteViewModel remote = ReflectionHelpers.<kotlin.Lazy<RemoteViewModel>>getField(settings, "remoteViewModel$delegate").getValue();
        Launcher.until(() -> !remote.isQueryingDeviceList());
    }

    @Test
    public void backupRunIsQueuedOnWorkManagerSetUpAtStart() throws Exception {
        Launcher.mountStorage();
        MainActivity main = (MainActivity) Launcher.start(Launcher.first());
        AutoBackupManager.INSTANCE.executeRightNow(main);
        WorkManager work = WorkManager.getInstance(main);
        Launcher.until(() -> {
            try {
                return !work.getWorkInfosForUniqueWork("AutoBackup").get().isEmpty();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    /** The main menu's Settings row, then its default-open row: the page lists the file types, none set yet; a type is set in its chooser. */
    @Test
    public void defaultOpenRowListsTheFileTypesAndSetsOne() throws Exception {
        Launcher.mountStorage();
        File pdf = new File(Environment.getExternalStorageDirectory(), "Documents/guide.pdf");
        pdf.getParentFile().mkdirs();
        pdf.createNewFile();
        MediaTable.install();
        MediaTable.index(pdf);
        MainActivity main = (MainActivity) Launcher.start(Launcher.first());
        Launcher.agree(main);
        assertTrue(Launcher.menuPage(main, 1) instanceof SettingFragment);

        main.findViewById(R.id.preferenceView).performClick();
        Launcher.settle();
        Fragment page = page(main);
        assertTrue(String.valueOf(page), page instanceof PreferenceSetFragment);
        RecyclerView list = page.requireView().findViewById(R.id.rv_list);
        assertEquals(8, list.getAdapter().getItemCount());
        View first = list.getChildAt(0);
        assertTrue(((TextView) first.findViewById(R.id.tv_type)).getText().length() > 0);
        assertEquals(main.getString(R.string.default_open_not_set), ((TextView) first.findViewById(R.id.tv_appname)).getText().toString());
        // the row spans the list: the app stands at its end, apart from the type
        assertEquals(list.getWidth(), first.getWidth());

        // the PDF row (a PDF is on the phone) opens the chooser; its first choice is the recommended one
        View pdfRow = list.getChildAt(2);
        pdfRow.performClick();
        Launcher.settle();
        Fragment chooser = main.getSupportFragmentManager().findFragmentByTag("preference_set");
        assertTrue(String.valueOf(chooser), chooser instanceof PreferenceDialogFragment);
        RecyclerView apps = chooser.requireView().findViewById(R.id.rv_list);
        assertTrue(apps.getAdapter().getItemCount() > 0);
        chooser.requireView().findViewById(R.id.tv_sure).performClick();
        Launcher.settle();
        assertEquals(main.getString(R.string.recommend), ((TextView) list.getChildAt(2).findViewById(R.id.tv_appname)).getText().toString());
    }

    /** G1: a zui switch row that the user switches on stays on when its list binds the row again. */
    @Test
    public void zuiSwitchRowStaysOnWhenBoundAgain() {
        Context context = RuntimeEnvironment.getApplication();
        zui.preference.SwitchPreferenceX row = new zui.preference.SwitchPreferenceX(context);
        android.widget.FrameLayout list = new android.widget.FrameLayout(context);
        View view = row.getView(null, list);
        Switch toggle = view.findViewById(android.R.id.switch_widget);
        toggle.performClick();
        row.getView(view, list);
        assertTrue(toggle.isChecked());
    }
}
