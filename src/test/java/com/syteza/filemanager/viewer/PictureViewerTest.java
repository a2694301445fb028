package com.syteza.filemanager.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.syteza.filemanager.FileInfoHolder;
import com.syteza.filemanager.GalleryActivity;
import com.syteza.filemanager.Launcher;
import com.syteza.filemanager.MainActivity;
import com.syteza.filemanager.R;
import com.syteza.filemanager.ShadowSecret;
import com.syteza.filemanager.absstorage.FileInfo;
import com.syteza.filemanager.absstorage.IStorage;
import com.syteza.filemanager.category.MediaTable;
import com.syteza.filemanager.controller.PicFragment;
import com.syteza.filemanager.ImagePre.ImagePreActivity;
import com.syteza.filemanager.storage.PathBrowserTest;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;

/** F1: the gallery shows the tapped picture of a list, as PicFragment opens it, and the pictures of Recent. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowSecret.class)
public class PictureViewerTest {

    private static FileInfo picture(String path, int color) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        FileInfo info = new FileInfo();
        info.filePath = file.getPath();
        info.fileName = file.getName();
        info.fileSize = file.length();
        info.mimeType = "image/png";
        info.flagged = true;
        return info;
    }

    /** The gallery's intent over two pictures at the second, as PicFragment opens a picture of its list. */
    private static Intent galleryAtSecond(FileInfo first, FileInfo second) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GalleryActivity.class);
        intent.putExtra("com.syteza.filemanager.storage_name", IStorage.Name.PIC);
        intent.putExtra("com.syteza.filemanager.photoview.list.index", 1);
        EventBus.getDefault().postSticky(new FileInfoHolder(Arrays.asList(first, second)));
        return intent;
    }

    @Test
    public void galleryShowsTheTappedPicture() throws Exception {
        Launcher.mountStorage();
        FileInfo red = picture("DCIM/red.png", Color.RED);
        FileInfo blue = picture("DCIM/blue.png", Color.BLUE);

        Intent intent = galleryAtSecond(red, blue);
        Activity activity = Launcher.start(intent);
        Launcher.agree((FragmentActivity) activity);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        androidx.viewpager.widget.ViewPager pager = activity.findViewById(R.id.viewPager);
        assertEquals(1, pager.getCurrentItem());
        ImageView shown = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            // the page on screen is the one at the pager's scroll position
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) shown = pager.getChildAt(i).findViewById(R.id.image);
        }
        Bitmap bitmap = ((BitmapDrawable) shown.getDrawable()).getBitmap();
        assertEquals(Color.BLUE, bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2));
    }

    /** F1: the gallery keeps its pictures when it is recreated, as on a rotation. */
    @Test
    public void galleryKeepsThePicturesWhenRecreated() throws Exception {
        Launcher.mountStorage();
        FileInfo red = picture("DCIM/red.png", Color.RED);
        FileInfo blue = picture("DCIM/blue.png", Color.BLUE);
        Intent intent = galleryAtSecond(red, blue);
        ActivityController<GalleryActivity> controller = Robolectric.buildActivity(GalleryActivity.class, intent).setup();
        Launcher.agree(controller.get());
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        androidx.viewpager.widget.ViewPager pager = controller.get().findViewById(R.id.viewPager);
        assertEquals(2, pager.getAdapter().getCount());
        controller.get().finish();
        controller.destroy();
    }

    /** B1: a picture tapped in Recent opens the gallery over the recent pictures. */
    @Test
    public void recentPictureOpensTheGalleryWithThePictures() throws Exception {
        Launcher.mountStorage();
        MediaTable.install();
        for (String name : new String[] {"DCIM/red.png", "DCIM/blue.png"}) {
            MediaTable.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new File(picture(name, Color.RED).filePath), "image/png");
        }
        MainActivity main = (MainActivity) Launcher.start(Launcher.first());
        Launcher.agree(main);
        ExpandableListView list = main.findViewById(R.id.last_list);
        for (int i = 0; i < 10 && list.getVisibility() != View.VISIBLE; i++) {
            Launcher.settle();
        }
        ViewGroup row = (ViewGroup) list.getExpandableListAdapter().getChildView(0, 0, false, null, list);
        ((ViewGroup) row.findViewById(R.id.linearLayout_image)).getChildAt(0).performClick();
        Intent gallery = shadowOf(main).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
        ActivityController<GalleryActivity> controller = Robolectric.buildActivity(GalleryActivity.class, gallery).setup();
        Launcher.agree(controller.get());
        androidx.viewpager.widget.ViewPager pager = controller.get().findViewById(R.id.viewPager);
        assertEquals(2, pager.getAdapter().getCount());
        // the gallery leaves the shared event bus, which the other tests of this JVM use too
        controller.destroy();
    }

    /** B6, F1: a picture tapped in the folder browser opens the preview over the folder's pictures. */
    @Test
    public void browserPictureOpensThePreview() throws Exception {
        Launcher.mountStorage();
        picture("Pics/a.png", Color.RED);
        picture("Pics/b.png", Color.BLUE);
        FragmentActivity browser = PathBrowserTest.open(new File(Environment.getExternalStorageDirectory(), "Pics"));
        Launcher.settle();
        ((ViewGroup) browser.findViewById(R.id.gridListView)).getChildAt(0).performClick();
        Launcher.settle();
        Activity preview = Launcher.start(shadowOf(browser).getNextStartedActivity());
        assertTrue(String.valueOf(preview), preview instanceof ImagePreActivity);
        androidx.viewpager.widget.ViewPager pager = preview.findViewById(R.id.viewPager);
        Launcher.until(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2);
        // the title bar's back arrow shows and closes the preview
        View back = preview.findViewById(R.id.imgTitleBack);
        assertTrue(back.isShown() && back.getWidth() > 0);
        // the title bar lies on a light ground of its own (topbar_parent), so it reads over a dark picture
        View ground = preview.findViewById(R.id.topbar_parent);
        View bar = preview.findViewById(R.id.toolbar_parent);
        assertTrue(ground.getBackground() != null && ground.getBottom() == bar.getBottom() && ground.getWidth() == bar.getWidth());
        back.performClick();
        assertTrue(preview.isFinishing());
    }

    /** F1: a video tapped in the folder browser: its preview's Open button shows above the bottom bar and plays it. */
    @Test
    public void browserVideoShowsOpenAboveTheBar() throws Exception {
        Launcher.mountStorage();
        File dir = new File(Environment.getExternalStorageDirectory(), "Clips");
        dir.mkdirs();
        java.nio.file.Files.write(new File(dir, "clip.mp4").toPath(), new byte[2048]);
        FragmentActivity browser = PathBrowserTest.open(dir);
        Launcher.settle();
        ((ViewGroup) browser.findViewById(R.id.gridListView)).getChildAt(0).performClick();
        Launcher.settle();
        Activity preview = Launcher.start(shadowOf(browser).getNextStartedActivity());
        Launcher.settle();
        View open = preview.findViewById(R.id.open_button);
        int[] button = new int[2];
        int[] bar = new int[2];
        open.getLocationInWindow(button);
        preview.findViewById(R.id.bottombar).getLocationInWindow(bar);
        assertTrue(open.isShown() && button[1] + open.getHeight() <= bar[1]);
        open.performClick();
        assertEquals("com.syteza.filemanager.videoplay.VideoPlayActivity", shadowOf(preview).getNextStartedActivity().getComponent().getClassName());
    }

    /** B1: Recent's last picture tile (more pictures) opens the picture grid; its menu's Select starts selecting. */
    @Test
    public void recentMorePicturesOpenTheGrid() throws Exception {
        Launcher.mountStorage();
        MediaTable.install();
        for (int i = 0; i < 12; i++) {
            MediaTable.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new File(picture("DCIM/p" + i + ".png", Color.RED).filePath), "image/png");
        }
        MainActivity main = (MainActivity) Launcher.start(Launcher.first());
        Launcher.agree(main);
        ExpandableListView list = main.findViewById(R.id.last_list);
        Launcher.until(() -> list.getVisibility() == View.VISIBLE);
        ViewGroup row = (ViewGroup) list.getExpandableListAdapter().getChildView(0, 0, false, null, list);
        ViewGroup images = row.findViewById(R.id.linearLayout_image);
        images.getChildAt(images.getChildCount() - 1).performClick();
        Launcher.settle();
        View page = main.findViewById(R.id.nav_host_fragment_container);
        RecyclerView grid = page.findViewById(R.id.gridListView);
        assertEquals(12, grid.getAdapter().getItemCount());
        assertTrue(grid.getChildAt(0).findViewById(R.id.imageView).isShown());
        assertEquals(View.GONE, page.findViewById(R.id.actionBar).getVisibility());
        shadowOf(main).clickMenuItem(R.id.menu_item_chose);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, page.findViewById(R.id.actionBar).getVisibility());
        // a long press selects a picture; the bar under the grid reads its actions
        grid.getChildAt(0).performLongClick();
        Launcher.settle();
        com.syteza.filemanager.ops.CopyPasteTest.barReads(main, page.findViewById(R.id.bottom_tool_bar), R.id.toolbar_item_copy);
    }

    /** F1: a picture opened from the pictures page (a pad's PicFragment), then a backup's result reloads the page with every folder's pictures. */
    @Test
    public void picturesPageReloadAfterOpeningAPictureKeepsEveryGroup() throws Exception {
        Launcher.mountStorage();
        MediaTable.install();
        MediaTable.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new File(picture("DCIM/red.png", Color.RED).filePath), "image/png");
        MainActivity main = (MainActivity) Launcher.start(Launcher.first());
        Launcher.agree(main);
        // the pad's pane, where MainActivity.setFragmentFromIntent puts the pictures page
        main.findViewById(R.id.fragment_container).setVisibility(View.VISIBLE);
        PicFragment pics = new PicFragment();
        main.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, pics).commitNow();
        ExpandableListView list = pics.requireView().findViewById(R.id.fix_layout);
        Launcher.until(() -> list.getExpandableListAdapter().getGroupCount() == 1);
        ViewGroup row = (ViewGroup) list.getExpandableListAdapter().getChildView(0, 0, false, null, list);
        ((ViewGroup) row.findViewById(R.id.layout_container)).getChildAt(0).performClick();
        assertEquals(ImagePreActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // a picture of another folder comes in; a backup's result reloads the page
        MediaTable.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new File(picture("Pictures/Trips/blue.png", Color.BLUE).filePath), "image/png");
        pics.onAutoBackupResult("LOCAL", 0, null);
        Launcher.until(() -> list.getExpandableListAdapter().getGroupCount() == 2);
    }
}
