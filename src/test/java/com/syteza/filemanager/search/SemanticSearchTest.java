package com.syteza.filemanager.search;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import app.dialog.BaseAlertDialog;

import com.syteza.filemanager.Launcher;
import com.syteza.filemanager.ShadowSecret;
import com.syteza.filemanager.mirror.model.RemoteModel;
import com.syteza.filemanager.search.service.OCRService;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * C2: intelligent search (vectors, OCR, places). It needs the native faiss and OCR libraries, which do
 * not load on the JVM, and a signed-in account (the sign-in stand-in never is): what runs is the
 * switch-on from the global search link and the OCR service's own check.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSecret.class)
public class SemanticSearchTest {

    @Test
    public void intelligentSearchIsSwitchedOnButOcrWaitsForASignIn() throws Exception {
        Launcher.mountStorage();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("filemanager://ptn/search.do?pageType=1"));
        Activity global = Launcher.start(link);
        Launcher.agree((FragmentActivity) global);
        assertFalse(RemoteModel.INSTANCE.isSearchAiEnabled());
        BaseAlertDialog consent = (BaseAlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(consent.isShowing());
        consent.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        for (int i = 0; i < 20 && !RemoteModel.INSTANCE.isSearchAiEnabled(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
        assertTrue(RemoteModel.INSTANCE.isSearchAiEnabled());

        // the OCR pass runs only for a signed-in user: started, the service stops itself and sets no alarm
        ServiceController<OCRService> ocr = Robolectric.buildService(OCRService.class).create().startCommand(0, 1);
        assertTrue(shadowOf(ocr.get()).isStoppedBySelf());
        assertNull(shadowOf((android.app.AlarmManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.ALARM_SERVICE)).getNextScheduledAlarm());
    }
}
