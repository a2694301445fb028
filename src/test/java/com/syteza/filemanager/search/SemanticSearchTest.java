package com.syteza.filemanager.search;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import app.dialog.BaseAlertDialog;
import app.media.geo.LocalMediaScanner;
import app.search.vectorize.OcrAdapter;
import app.search.vectorize.OcrEngineHolder;

import com.syteza.filemanager.Launcher;
import com.syteza.filemanager.R;
import com.syteza.filemanager.ShadowSecret;
import com.syteza.filemanager.category.MediaTable;
import com.syteza.filemanager.cloud.NSimpleActivity;
import com.syteza.filemanager.mirror.model.RemoteModel;
import com.syteza.filemanager.search.database.entities.VectorFileMappingStruct;
import com.syteza.filemanager.search.database.entities.VectorFileMark;
import com.syteza.filemanager.search.service.OCRService;
import com.syteza.filemanager.search.vecbase.MarkFileDataManager;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * C2: intelligent search (vectors, OCR, places). The vectors need a server-side model and the faiss
 * natives, which do not load on the JVM; the OCR engine runs on the served onnxruntime, OpenCV and
 * models. What runs is the switch-on, the OCR of pictures with words drawn in them (Robolectric's
 * native graphics draw real text) and the search by one of the words.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSecret.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SemanticSearchTest {

    @Test
    public void ocrReadsTheWordsOfAPicture() {
        Bitmap picture = picture("Invoice 2024");
        String text = OcrEngineHolder.INSTANCE.getOcrEngine().detect(picture, null, 0).getStrRes();
        assertTrue(text, text.contains("Invoice") && text.contains("2024"));
    }

    @Test
    public void picturesAreReadAndASearchForOneWordListsItsPicture() throws Exception {
        Launcher.mountStorage();
        File root = Environment.getExternalStorageDirectory();
        File invoice = save(picture("Invoice 2024"), new File(root, "Pictures/scan-1.png"));
        File garden = save(picture("Garden Party"), new File(root, "Pictures/scan-2.png"));
        File blank = save(picture(""), new File(root, "Pictures/scan-3.png"));
        MediaTable.install();
        MediaTable.index(invoice, garden, blank);

        // AI search on as a user turns it on: the settings row, then the consent dialog
        Intent settings = new Intent(RuntimeEnvironment.getApplication(), NSimpleActivity.class).putExtra("setting", true);
        FragmentActivity activity = (FragmentActivity) Launcher.start(settings);
        Launcher.agree(activity);
        activity.findViewById(R.id.searchai_constraintlayout).performClick();
        BaseAlertDialog consent = (BaseAlertDialog) ShadowDialog.getLatestDialog();
        consent.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Launcher.settle();
        assertTrue(RemoteModel.INSTANCE.isSearchAiEnabled());

        // Pictures are marked for OCR and read only for a signed-in user, whom the sign-in stand-in
        // can't sign in yet: the test calls here what the app calls then, the scan of the media
        // store (VectorFileDataManager) and the OCR run (OCRService, OcrAdapter.invokeOCR).
        ArrayList<VectorFileMappingStruct> texts = new ArrayList<>(), pictures = new ArrayList<>();
        LocalMediaScanner.INSTANCE.loadAllMediaVectors(texts, pictures);
        MarkFileDataManager.INSTANCE.saveVectorMappings(null, pictures);
        assertEquals(3, pending());
        new OcrAdapter.OcrRunnable(RuntimeEnvironment.getApplication(), 0).run();
        // a picture without text is done too (stored empty), so no later run reads it again
        assertEquals(0, pending());
        assertEquals("", ocrText(blank));
        assertTrue(ocrText(invoice), ocrText(invoice).contains("Invoice") && ocrText(invoice).contains("2024"));
        assertTrue(ocrText(garden), ocrText(garden).contains("Garden") && !ocrText(garden).contains("Invoice"));

        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("filemanager://ptn/search.do?pageType=0&keyword=Invoice"));
        Activity search = Launcher.start(link);
        for (int i = 0; i < 20 && KeywordSearchTest.results(search).isEmpty(); i++) Launcher.settle();
        assertEquals(Collections.singletonList(invoice.getAbsolutePath()), KeywordSearchTest.results(search));
    }

    private static Bitmap picture(String words) {
        Bitmap bitmap = Bitmap.createBitmap(960, 320, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(110);
        canvas.drawText(words, 60, 200, paint);
        return bitmap;
    }

    private static File save(Bitmap bitmap, File file) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static int pending() {
        return MarkFileDataManager.INSTANCE.getMarkDao().countImagesNeedingOcr();
    }

    private static String ocrText(File file) {
        VectorFileMark mark = MarkFileDataManager.INSTANCE.getMarkDao().get(file.getAbsolutePath());
        return mark == null || mark.getImage_ocr_data() == null ? "" : mark.getImage_ocr_data();
    }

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
