package com.syteza.filemanager.category;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import com.syteza.filemanager.Launcher;
import com.syteza.filemanager.MainActivity;
import com.syteza.filemanager.R;
import com.syteza.filemanager.ShadowSecret;
import com.syteza.filemanager.absstorage.IStorage;
import com.syteza.filemanager.entry.CategoryEntry;
import com.syteza.filemanager.fileCategory.document.LocalDocumentFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/** B3: an album (a folder of the picture index) lists its own pictures and no other folder's. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSecret.class)
public class AlbumTest {

    private static File picture(String path) throws Exception {
        File f = new File(Environment.getExternalStorageDirectory(), path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), new byte[500]);
        MediaTable.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, f, "image/jpeg");
        return f;
    }


    /** The Local tab's Pics entry opens the albums grid, its Docs entry the documents page. */
    @Test
    public void localTabEntriesOpenAlbumsAndDocuments() throws Exception {
        Launcher.mountStorage();
        MediaTable.install();
        picture("DCIM/Trips/IMG_1.jpg");
        File doc = new File(Environment.getExternalStorageDirectory(), "Documents/report.pdf");
        doc.getParentFile().mkdirs();
        Files.write(doc.toPath(), new byte[300]);
        MediaTable.add(MediaStore.Files.getContentUri("external"), doc, "application/pdf");
        MainActivity main = (MainActivity) Launcher.start(Launcher.first());
        Launcher.agree(main);
        main.findViewById(R.id.main_tab).performClick();
        Launcher.settle();
        entry(main, IStorage.Name.PIC).performClick();
        Launcher.settle();
        View page = main.findViewById(R.id.nav_host_fragment_container);
        StringBuilder tree = new StringBuilder();
        Launcher.describe(page, "", tree);
        assertTrue(tree.toString(), tree.toString().contains("\"Trips\""));

        // the up arrow leaves the page for the home
        tapUp(main);
        assertEquals(main.getString(R.string.app_name), main.getTitle().toString());
        entry(main, IStorage.Name.DOC).performClick();
        Launcher.settle();
        Fragment docs = main.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment_container)
                .getChildFragmentManager().getPrimaryNavigationFragment();
        assertTrue(String.valueOf(docs), docs instanceof LocalDocumentFragment && docs.isResumed());
    }

    /** Taps the up arrow of the main screen's action bar. */
    static void tapUp(MainActivity main) throws InterruptedException {
        Toolbar bar = main.findViewById(R.id.toolbar);
        java.util.ArrayList<View> up = new java.util.ArrayList<>();
        bar.findViewsWithText(up, bar.getNavigationContentDescription(), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        assertTrue(up.get(0).isShown());
        up.get(0).performClick();
        Launcher.settle();
    }

    /** The "show more" view of the Local tab's category entry for the storage. */
    private static View entry(MainActivity main, IStorage.Name name) {
        GridView grid = main.findViewById(R.id.view_pager).findViewById(R.id.category_grid);
        for (int i = 0; i < grid.getCount(); i++) {
            if (((CategoryEntry) grid.getItemAtPosition(i)).getStorageName() == name) {
                return grid.getAdapter().getView(i, null, grid).findViewById(R.id.show_more);
            }
        }
        throw new AssertionError("no entry " + name);
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void albumListsThePicturesOfItsFolder() throws Exception {
        Launcher.mountStorage();
        MediaTable.install();
        File camera = picture("DCIM/Camera/IMG_1.jpg").getParentFile();
        picture("DCIM/Camera/IMG_2.jpg");
        picture("Download/cat.jpg");

        MainActivity main = (MainActivity) Launcher.start(Launcher.first());
        Launcher.agree(main);
        // the album page opens an album with its folder as "albumPath" (LocalAlbumFragmentDirections)
        Bundle args = new Bundle();
        args.putString("albumPath", camera.getAbsolutePath());
        Navigation.findNavController(main, R.id.nav_host_fragment_container).navigate(R.id.localAlbumDetailFragment, args);
        Launcher.settle();

        View page = main.findViewById(R.id.nav_host_fragment_container);
        RecyclerView pictures = page.findViewById(R.id.gridListView);
        Launcher.until(() -> pictures.getAdapter().getItemCount() >= 2);
        StringBuilder tree = new StringBuilder();
        Launcher.describe(page, "", tree);
        assertEquals(tree.toString(), 2, pictures.getAdapter().getItemCount());

        // the list style names the pictures
        page.findViewById(R.id.arrangeImageView).performClick();
        Launcher.settle();
        tree.setLength(0);
        Launcher.describe(pictures, "", tree);
        String shown = tree.toString();
        assertTrue(shown, shown.contains("IMG_1.jpg") && shown.contains("IMG_2.jpg"));
        assertFalse(shown, shown.contains("cat.jpg"));

        // the selection header waits for a selection; a long press selects, and the bar reads its actions
        assertEquals(View.GONE, page.findViewById(R.id.actionBar).getVisibility());
        pictures.getChildAt(0).performLongClick();
        Launcher.settle();
        assertEquals(View.VISIBLE, page.findViewById(R.id.actionBar).getVisibility());
        com.syteza.filemanager.ops.CopyPasteTest.barReads(main, page.findViewById(R.id.bottom_tool_bar), R.id.toolbar_item_copy);
    }
}
