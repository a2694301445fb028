package com.syteza.filemanager.category;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.syteza.filemanager.Launcher;
import com.syteza.filemanager.R;
import com.syteza.filemanager.ShadowSecret;
import com.syteza.filemanager.cloud.NSimpleActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/** B3: the picture picker of the feedback attachments lists the pictures and videos of the media index. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSecret.class)
public class MediaPickerTest {

    private static void add(String path, String mime) throws Exception {
        File f = new File(Environment.getExternalStorageDirectory(), path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), new byte[500]);
        MediaTable.add(MediaStore.Files.getContentUri("external"), f, mime);
    }


    /** Opens the picker as NSimpleActivity.startAttachPicker (the feedback page's attachment button) starts it. */
    private static Activity openPicker() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NSimpleActivity.class).putExtra("media_picker", true);
        Activity host = Launcher.start(intent);
        Launcher.agree((FragmentActivity) host);
        Launcher.settle();
        return host;
    }

    private static String described(View view) {
        StringBuilder tree = new StringBuilder();
        Launcher.describe(view, "", tree);
        return tree.toString();
    }

    @Test
    public void pickerListsThePicturesAndVideos() throws Exception {
        Launcher.mountStorage();
        MediaTable.install();
        add("DCIM/Camera/IMG_1.jpg", "image/jpeg");
        add("Movies/clip.mp4", "video/mp4");
        add("Documents/report.pdf", "application/pdf");

        Activity host = openPicker();
        RecyclerView grid = host.findViewById(R.id.gridListView);
        String shown = described(grid);
        assertEquals(shown, 2, grid.getAdapter().getItemCount());
        assertTrue(shown, shown.contains("IMG_1.jpg") && shown.contains("clip.mp4"));
        assertFalse(shown, shown.contains("report.pdf"));
        // its bar reads Cancel beside Upload
        com.syteza.filemanager.ops.CopyPasteTest.wholeInWindow(host, host.findViewById(R.id.toolbar_item_cancel).findViewById(R.id.bottombar_item_text), "Cancel");
    }

    /** A video in a hidden folder stays out of the picker, as a hidden picture does. */
    @Test
    public void pickerLeavesOutHiddenVideos() throws Exception {
        Launcher.mountStorage();
        MediaTable.install();
        add("Movies/clip.mp4", "video/mp4");
        add("Movies/.trash/old.mp4", "video/mp4");

        RecyclerView grid = openPicker().findViewById(R.id.gridListView);
        String shown = described(grid);
        assertEquals(shown, 1, grid.getAdapter().getItemCount());
        assertFalse(shown, shown.contains("old.mp4"));
    }

    /** At most three attachments: a fourth tap is refused; a chosen one can be let go. */
    @Test
    public void pickerTakesAtMostThree() throws Exception {
        Launcher.mountStorage();
        MediaTable.install();
        for (int i = 1; i <= 4; i++) add("DCIM/Camera/IMG_" + i + ".jpg", "image/jpeg");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NSimpleActivity.class).putExtra("media_picker", true);
        Activity host = Launcher.start(intent);
        Launcher.agree((FragmentActivity) host);
        Launcher.settle();

        RecyclerView grid = host.findViewById(R.id.gridListView);
        int checked = 0;
        for (int i = 0; i < 4; i++) {
            grid.getChildAt(i).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        for (int i = 0; i < 4; i++) {
            if (((CheckBox) grid.getChildAt(i).findViewById(R.id.file_checkbox)).isChecked()) checked++;
        }
        assertEquals(3, checked);
        assertFalse(((CheckBox) grid.getChildAt(3).findViewById(R.id.file_checkbox)).isChecked());
        // a chosen one can still be let go
        grid.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(((CheckBox) grid.getChildAt(0).findViewById(R.id.file_checkbox)).isChecked());
    }
}
