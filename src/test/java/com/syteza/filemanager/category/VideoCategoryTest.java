package com.syteza.filemanager.category;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;

import androidx.fragment.app.FragmentActivity;

import com.syteza.filemanager.Launcher;
import com.syteza.filemanager.MainActivity;
import com.syteza.filemanager.R;
import com.syteza.filemanager.ShadowSecret;
import com.syteza.filemanager.StorageDetailActivity;
import com.syteza.filemanager.absstorage.IStorage;
import com.syteza.filemanager.videoplay.VideoPlayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

/**
 * B5: the video category lists the videos of the media index; a tap plays one in the app's player.
 * The audio and apk pages of the home list theirs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSecret.class)
public class VideoCategoryTest {

    @Test
    public void videoCategoryListsTheVideosAndPlaysOne() throws Exception {
        Launcher.mountStorage();
        File clip = new File(Environment.getExternalStorageDirectory(), "Movies/holiday.mp4");
        clip.getParentFile().mkdirs();
        Files.write(clip.toPath(), new byte[2048]);
        MediaTable.install();
        MediaTable.add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, clip, "video/mp4");

        // as CategoryEntryFragment opens a category
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StorageDetailActivity.class);
        intent.putExtra("com.syteza.filemanager.storage_name", IStorage.Name.VIDEO);
        intent.putExtra("show_action_bar", true);
        Activity activity = Launcher.start(intent);
        Launcher.agree((FragmentActivity) activity);

        GridView grid = activity.findViewById(R.id.gridview);
        assertEquals(1, grid.getCount());
        StringBuilder tree = new StringBuilder();
        Launcher.describe(grid, "", tree);
        assertTrue(tree.toString(), tree.toString().contains("holiday.mp4"));

        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), play.getComponent().getClassName());
        assertTrue(play.getData().toString(), play.getData().toString().endsWith("holiday.mp4"));
        // the player opens on the clip
        Activity player = Launcher.start(play);
        assertTrue(player.findViewById(R.id.detail_player) instanceof com.syteza.filemanager.videoplay.FMGSYVideoPlayer);

        // a long press selects the clip: the page's title bar shows the count
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0);
        androidx.appcompat.app.ActionBar bar = ((androidx.appcompat.app.AppCompatActivity) activity).getSupportActionBar();
        assertTrue(bar != null && bar.isShowing() && "1 selected".contentEquals(bar.getTitle()));
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void audioAndApkPagesListTheirFiles() throws Exception {
        Launcher.mountStorage();
        File song = new File(Environment.getExternalStorageDirectory(), "Music/song.mp3");
        File app = new File(Environment.getExternalStorageDirectory(), "Download/tool.apk");
        for (File f : new File[] {song, app}) {
            f.getParentFile().mkdirs();
            Files.write(f.toPath(), new byte[2048]);
        }
        MediaTable.install();
        MediaTable.add(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song, "audio/mpeg");
        MediaTable.add(MediaStore.Files.getContentUri("external"), app, "application/vnd.android.package-archive");

        MainActivity main = (MainActivity) Launcher.start(Launcher.first());
        Launcher.agree(main);
        int[] entries = {R.id.ll_audio, R.id.ll_apk_install};
        String[] names = {"song.mp3", "tool.apk"};
        for (int i = 0; i < entries.length; i++) {
            main.findViewById(R.id.view_pager).findViewById(entries[i]).performClick();
            Launcher.settle();
            StringBuilder tree = new StringBuilder();
            Launcher.describe(main.findViewById(R.id.nav_host_fragment_container), "", tree);
            assertTrue(tree.toString(), tree.toString().contains(names[i]));
            // a page of its own: titled with its category, the home's buttons gone
            assertEquals(main.getString(i == 0 ? R.string.category_audio : R.string.category_app), main.getTitle().toString());
            assertFalse(main.findViewById(R.id.menu_overflow).isShown());
            if (i == 1) {
                // a long press selects the apk; the selection bar reads its actions
                View page = main.findViewById(R.id.nav_host_fragment_container);
                ((android.view.ViewGroup) page.findViewById(R.id.gridListView)).getChildAt(0).performLongClick();
                Launcher.settle();
                com.syteza.filemanager.ops.CopyPasteTest.barReads(main, page.findViewById(R.id.clean_bottom_tool_bar), R.id.toolbar_item_copy);
                // back clears the selection and keeps the page with its action bar
                main.onBackPressed();
                Launcher.settle();
                assertTrue(main.getSupportActionBar().isShowing());
                assertEquals(main.getString(R.string.category_app), main.getTitle().toString());
            }
            main.onBackPressed();
            Launcher.settle();
        }
        // the home again, with its title and account button
        assertEquals(main.getString(R.string.app_name), main.getTitle().toString());
        assertTrue(main.findViewById(R.id.menu_overflow).isShown());
    }

    /** The apk page leaves out an apk kept in a hidden folder, as it does for the other suffix. */
    @Test
    public void apkPageLeavesOutHiddenApks() throws Exception {
        Launcher.mountStorage();
        MediaTable.install();
        File app = new File(Environment.getExternalStorageDirectory(), "Download/tool.apk");
        File hidden = new File(Environment.getExternalStorageDirectory(), "Download/.cache/secret.apk");
        for (File f : new File[] {app, hidden}) {
            f.getParentFile().mkdirs();
            Files.write(f.toPath(), new byte[2048]);
            MediaTable.add(MediaStore.Files.getContentUri("external"), f, "application/vnd.android.package-archive");
        }

        MainActivity main = (MainActivity) Launcher.start(Launcher.first());
        Launcher.agree(main);
        main.findViewById(R.id.view_pager).findViewById(R.id.ll_apk_install).performClick();
        Launcher.settle();
        StringBuilder tree = new StringBuilder();
        Launcher.describe(main.findViewById(R.id.nav_host_fragment_container), "", tree);
        assertTrue(tree.toString(), tree.toString().contains("tool.apk"));
        assertFalse(tree.toString(), tree.toString().contains("secret.apk"));
    }

    /** The other page leaves out a picture of the five-letter jpeg suffix and lists a file of no tab. */
    @Test
    public void otherPageLeavesOutJpegPictures() throws Exception {
        Launcher.mountStorage();
        MediaTable.install();
        File photo = new File(Environment.getExternalStorageDirectory(), "Pictures/beach.jpeg");
        File notes = new File(Environment.getExternalStorageDirectory(), "Download/notes.md");
        for (File f : new File[] {photo, notes}) {
            f.getParentFile().mkdirs();
            Files.write(f.toPath(), new byte[2048]);
        }
        MediaTable.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photo, "image/jpeg");
        MediaTable.add(MediaStore.Files.getContentUri("external"), notes, "text/markdown");

        MainActivity main = (MainActivity) Launcher.start(Launcher.first());
        Launcher.agree(main);
        androidx.navigation.Navigation.findNavController(main.findViewById(R.id.view_pager)).navigate(
                com.syteza.filemanager.latest.LastFragmentDirections.toLocalOtherFragment()
                        .setCategory(com.syteza.filemanager.fileCategory.other.FileCategory.OTHER));
        Launcher.settle();
        StringBuilder tree = new StringBuilder();
        Launcher.describe(main.findViewById(R.id.nav_host_fragment_container), "", tree);
        assertTrue(tree.toString(), tree.toString().contains("notes.md"));
        assertFalse(tree.toString(), tree.toString().contains("beach.jpeg"));
    }
}
