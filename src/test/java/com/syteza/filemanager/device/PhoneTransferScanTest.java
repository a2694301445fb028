package com.syteza.filemanager.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.lenovo.leos.cloud.biz.trans.PTCaptureActivity;
import com.lenovo.leos.cloud.biz.trans.PTScanFailActivity;
import com.syteza.filemanager.Launcher;
import com.syteza.filemanager.MainActivity;
import com.syteza.filemanager.R;
import com.syteza.filemanager.ShadowSecret;
import com.syteza.filemanager.adapter.TabAdapter;
import com.syteza.filemanager.dialog.CommonMotoStyleDialog;
import com.syteza.filemanager.latest.LastFragment;
import com.syteza.filemanager.utils.EventBusTag;

import feature.FeatureFlags;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import androidx.fragment.app.Fragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * E4: the QR-scan screen of the phone transfer. The camera is a device: the decoded text is handed
 * to the screen as the capture handler does, and the screen posts it as a phone code, or as a PC
 * code when it was opened for one. Without camera permission it opens the scan-fail screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSecret.class)
public class PhoneTransferScanTest {

    public static class Results {
        final List<EventBusTag> events = new ArrayList<>();

        @Subscribe
        public void on(EventBusTag event) {
            events.add(event);
        }
    }

    private static Intent scan() {
        return new Intent(RuntimeEnvironment.getApplication(), PTCaptureActivity.class);
    }

    @Test
    public void decodedCodeIsPostedAndDeniedCameraFails() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Results results = new Results();
        EventBus.getDefault().register(results);
        try {
            PTCaptureActivity phone = Robolectric.buildActivity(PTCaptureActivity.class, scan()).setup().get();
            phone.handleDecode(new Result("", null, null, BarcodeFormat.QR_CODE), null, 1f);
            assertFalse("an empty code keeps scanning", phone.isFinishing());
            phone.handleDecode(new Result("session=42", null, null, BarcodeFormat.QR_CODE), null, 1f);
            assertTrue(phone.isFinishing());

            PTCaptureActivity pc = Robolectric.buildActivity(PTCaptureActivity.class,
                    scan().putExtra(PTCaptureActivity.BUNDLE_SCAN_PC_CODE, true)).setup().get();
            pc.handleDecode(new Result("pc-7", null, null, BarcodeFormat.QR_CODE), null, 1f);

            assertEquals(2, results.events.size());
            assertEquals(EventBusTag.EVENT_PHONE_SCAN_RESULT, results.events.get(0).getTag());
            assertEquals("session=42", results.events.get(0).getContent());
            assertEquals(EventBusTag.EVENT_PC_SCAN_RESULT_WEB, results.events.get(1).getTag());
            assertEquals("pc-7", results.events.get(1).getContent());
        } finally {
            EventBus.getDefault().unregister(results);
        }

        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        PTCaptureActivity activity = Robolectric.buildActivity(PTCaptureActivity.class, scan()).setup().get();
        activity.onRequestPermissionsResult(1001, new String[] {Manifest.permission.CAMERA},
                new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(PTScanFailActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    /** The code scanned for a phone transfer reaches the Recent page once it is back on screen. */
    @Test
    public void scannedCodeReachesTheRecentPage() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Launcher.mountStorage();
        MainActivity main = (MainActivity) Launcher.start(Launcher.first());
        Launcher.agree(main);
        LastFragment last = (LastFragment) main.getSupportFragmentManager().findFragmentByTag(TabAdapter.tagFor(0));
        assertTrue(last.isResumed());

        PTCaptureActivity scan = Robolectric.buildActivity(PTCaptureActivity.class, scan()).setup().get();
        scan.handleDecode(new Result("session=42", null, null, BarcodeFormat.QR_CODE), null, 1f);
        Field result = LastFragment.class.getDeclaredField("scanResult");
        result.setAccessible(true);
        assertEquals("session=42", result.get(last));
    }

    /** Taps a button of the sheet on screen (the consent sheet, the transfer confirmation). */
    private static void tap(MainActivity main, int button) {
        View sheet = null;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof CommonMotoStyleDialog && fragment.isAdded()) sheet = fragment.requireView();
        }
        sheet.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The home bar's transfer entry: in basic mode it asks first; agreeing leaves basic mode and opens the scan page. */
    @Test
    public void transferEntryAsksInBasicModeThenOpensTheScan() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Launcher.mountStorage();
        MainActivity main = (MainActivity) Launcher.start(Launcher.first());
        tap(main, R.id.negative_button); // the consent sheet asks again
        tap(main, R.id.positive_button); // agree and continue: basic mode
        assertTrue(FeatureFlags.isSimpleMode());
        while (shadowOf(main).getNextStartedActivity() != null) { }

        main.findViewById(R.id.transfer_icon).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        tap(main, R.id.negative_button);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(FeatureFlags.isSimpleMode());

        main.findViewById(R.id.transfer_icon).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        tap(main, R.id.positive_button);
        assertFalse(FeatureFlags.isSimpleMode());
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(PTCaptureActivity.class.getName(), started.getComponent().getClassName());
        PTCaptureActivity scan = Robolectric.buildActivity(PTCaptureActivity.class, started).setup().get();
        assertFalse(scan.isFinishing());
    }
}
