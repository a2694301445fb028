package com.syteza.filemanager.search;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.os.PowerManager;

import app.dialog.BaseAlertDialog;

import com.syteza.filemanager.HandlerHelper;
import com.syteza.filemanager.Launcher;
import com.syteza.filemanager.MainActivity;
import com.syteza.filemanager.R;
import com.syteza.filemanager.ShadowSecret;
import com.syteza.filemanager.category.MediaTable;
import com.syteza.filemanager.cloud.CloudDriveTest;
import com.syteza.filemanager.search.database.entities.VectorFileMark;
import com.syteza.filemanager.search.vecbase.MarkFileDataManager;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * C2: intelligent search (vectors, OCR, places). The vectors need a server-side model and the faiss
 * natives, which do not load on the JVM; the OCR engine runs on the served onnxruntime, OpenCV and
 * models. What runs is the switch-on by a signed-in user, the app's scan that marks the pictures,
 * the OCR run that the wake-up receiver starts while charging (pictures with words drawn in them:
 * Robolectric's native graphics draw real text) and the search by one of the words.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSecret.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SemanticSearchTest {

    @Test
    public void picturesAreReadWhileChargingAndASearchForOneWordListsItsPicture() throws Exception {
        Launcher.mountStorage();
        File root = Environment.getExternalStorageDirectory();
        File invoice = save(picture("Invoice 2024"), new File(root, "Pictures/scan-1.png"));
        File garden = save(picture("Garden Party"), new File(root, "Pictures/scan-2.png"));
        File blank = save(picture(""), new File(root, "Pictures/scan-3.png"));
        // a camera photo: the face run that comes first stops at it, as its face models are missing
        Bitmap photo = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        java.util.Random random = new java.util.Random(1);
        for (int x = 0; x < 200; x++) for (int y = 0; y < 200; y++) photo.setPixel(x, y, 0xff000000 | random.nextInt(0xffffff));
        save(photo, new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera/IMG_0001.png"));
        MediaTable.install();
        MediaTable.index(invoice, garden, blank);

        // signed in from the Cloud tab, AI search on from the settings row and its consent dialog:
        // the app then marks the media store's pictures for OCR
        MainActivity main = (MainActivity) Launcher.start(Launcher.first());
        Launcher.agree(main);
        Launcher.localServer();
        CloudDriveTest.signIn(main);
        Launcher.menuPage(main, 1).requireView().findViewById(R.id.searchai_constraintlayout).performClick();
        ((BaseAlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Launcher.until(() -> pending() == 3);

        // the phone is plugged in with its screen off and battery and memory to spare: 30 s later
        // the wake-up receiver starts the face run, then the OCR run
        Context context = RuntimeEnvironment.getApplication();
        BatteryManager battery = context.getSystemService(BatteryManager.class);
        shadowOf(battery).setIntProperty(BatteryManager.BATTERY_PROPERTY_STATUS, BatteryManager.BATTERY_STATUS_CHARGING);
        shadowOf(battery).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 90);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.availMem = 2_000_000_000L;
        shadowOf(context.getSystemService(ActivityManager.class)).setMemoryInfo(memory);
        shadowOf(context.getSystemService(PowerManager.class)).setIsInteractive(false);
        context.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        ShadowLooper business = shadowOf(HandlerHelper.getBusiness0Handler().getLooper());
        business.idle();
        assertEquals(3, pending());
        business.idleFor(Duration.ofSeconds(30));
        for (int i = 0; i < 20 && pending() > 0; i++) Launcher.settle();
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
}
