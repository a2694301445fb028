package com.syteza.filemanager.search;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.navigation.fragment.NavHostFragment;
import android.graphics.Bitmap;
import android.os.Environment;

import com.syteza.filemanager.FaceGroupDetail.FaceGroupDetailActivity;
import com.syteza.filemanager.Launcher;
import com.syteza.filemanager.MainActivity;
import com.syteza.filemanager.R;
import com.syteza.filemanager.ShadowSecret;
import com.syteza.filemanager.faceCluster.FaceClusterTaskManager;
import com.syteza.filemanager.faceCluster.database.ImageItem;
import com.syteza.filemanager.faceCluster.task.ImageManager;
import com.syteza.filemanager.FaceGroupDetail.FaceGroupDetaiViewModel;
import com.syteza.filemanager.FaceGroupDetail.FaceGroupDetailRepository;
import com.syteza.filemanager.faceCluster.database.DoubleListWrapper;
import com.syteza.filemanager.faceCluster.database.FaceClusterDatabase;
import com.syteza.filemanager.faceCluster.database.FaceItem;
import com.syteza.filemanager.faceCluster.database.RectWrapper;
import com.syteza.filemanager.utils.EventBusTag;
import android.app.Application;
import app.face.person.PersonItem;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * C4: face clustering, as the idle-time wake-up starts it (WakeUpBroadcastReceiver). The face model
 * (an asset the tree does not ship) and OpenCV's native library are not here: the app scans the
 * camera pictures into its face database, then stops the run when the model can't be copied, and
 * keeps the pictures pending for the next idle run. No people are made.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowSecret.class)
public class FaceClusterTest {

    private static <T> T background(Callable<T> work) throws Exception {
        return Executors.newSingleThreadExecutor().submit(work).get();
    }

    @Test
    public void idleRunScansCameraPicturesAndKeepsThemPendingWithoutTheModel() throws Exception {
        Launcher.mountStorage();
        Context context = RuntimeEnvironment.getApplication();
        File camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        camera.mkdirs();
        for (String name : new String[] {"IMG_1.jpg", "IMG_2.jpg"}) {
            // a camera-sized picture (the scan skips files under 30 KB)
            Bitmap picture = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
            java.util.Random noise = new java.util.Random(name.hashCode());
            for (int x = 0; x < 400; x++) for (int y = 0; y < 400; y++) picture.setPixel(x, y, noise.nextInt() | 0xff000000);
            try (FileOutputStream out = new FileOutputStream(new File(camera, name))) {
                picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
        // the wake-up receiver checks and starts off the main thread
        assertTrue(background(() -> FaceClusterTaskManager.isHaveTask(context)));
        AtomicBoolean completed = new AtomicBoolean();
        FaceClusterTaskManager.start(context, () -> { completed.set(true); return kotlin.Unit.INSTANCE; });
        Thread.sleep(200);
        for (int i = 0; i < 100 && FaceClusterTaskManager.isClustering(context); i++) Thread.sleep(100);
        assertFalse(FaceClusterTaskManager.isClustering(context));
        List<ImageItem> images = background(() -> ImageManager.INSTANCE.getAllImages(context));
        assertEquals(2, images.size());
        for (ImageItem image : images) {
            assertEquals(ImageItem.Status.PENDING, image.getStatus());
            assertFalse(image.getHaveFace());
        }
        // a run without the model still ends as finished, so the work after it (OCR) goes on
        assertTrue(completed.get());
        assertTrue(background(() -> FaceClusterTaskManager.isHaveTask(context)));

        // the people page (the albums page's people entry) and a person's page show no selection bar until a selection starts
        MainActivity main = (MainActivity) Launcher.start(Launcher.first());
        Launcher.agree(main);
        NavHostFragment host = (NavHostFragment) main.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment_container);
        host.getNavController().navigate(R.id.faceCoverFragment);
        Launcher.settle();
        View people = host.getChildFragmentManager().getPrimaryNavigationFragment().requireView();
        assertTrue(people.findViewById(R.id.pathNaviBar).isShown());
        assertFalse(people.findViewById(R.id.actionBar).isShown());
        Activity person = Launcher.start(new Intent(main, FaceGroupDetailActivity.class).putExtra("extra_person_image_detail", "1"));
        Launcher.settle();
        assertTrue(person.findViewById(R.id.sortView).isShown());
        assertFalse(person.findViewById(R.id.actionBar).isShown());
    }

    public static class FaceEvents {
        final AtomicBoolean changed = new AtomicBoolean();

        @Subscribe
        public void onEvent(EventBusTag tag) {
            if ("face_data_changed".equals(tag.getTag())) changed.set(true);
        }
    }

    /** Marking a person's last picture as not this person empties the group, and other screens are told. */
    @Test
    public void markingTheLastPictureNotThisPersonReportsChangedFaceData() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File picture = new File(app.getFilesDir(), "IMG_1.jpg");
        picture.createNewFile();
        FaceClusterDatabase db = FaceClusterDatabase.Companion.getInstance(app);
        long personId = background(() -> db.recordDao().insert(new PersonItem(0, new DoubleListWrapper(java.util.Collections.emptyList()),
                0, 0, "Ann", 0, picture.getPath(), new RectWrapper(0, 0, 10, 10), false, null)));
        background(() -> db.imageDao().insertFace(new FaceItem(0, (int) personId, picture.getPath(), new DoubleListWrapper(java.util.Collections.emptyList()),
                new RectWrapper(0, 0, 10, 10), new org.opencv.core.Size(10, 10), new RectWrapper(0, 0, 10, 10), 1, null, false, 1, 1, 1, false, false, null)));
        FaceGroupDetaiViewModel model = new FaceGroupDetaiViewModel(app, new FaceGroupDetailRepository(app));
        model.getPersonImageDetail("person_" + personId);
        Launcher.until(() -> model.getPersonImageItemsLiveData().getValue() != null);
        FaceEvents events = new FaceEvents();
        EventBus.getDefault().register(events);
        model.noThisPeople(new java.util.ArrayList<>(model.getPersonImageItemsLiveData().getValue()));
        Launcher.until(events.changed::get);
        EventBus.getDefault().unregister(events);
    }
}
