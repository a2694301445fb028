package com.syteza.filemanager;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.syteza.filemanager.dialog.CommonMotoStyleDialog;


import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Starts the app in Robolectric as Android does: the application, then the launcher activity, then each
 * activity of the app that the one before starts. Prints the view tree of the screen it lands on and
 * writes it to target/launcher.png. Run: mvn -q test -Dtest=Launcher [-Dlaunch=ACTIVITY_CLASS | -Dlaunch.action=ACTION] [-Dlaunch.agree=true]
 * [-Dcloud.server=local].
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {ShadowSecret.class, com.syteza.filemanager.storage.ShadowVolumes.class})
public class Launcher {

    @Test
    public void launch() throws Exception {
        mountStorage();
        if ("local".equals(System.getProperty("cloud.server"))) localServer();
        Activity activity = start(first());
        if (Boolean.getBoolean("launch.agree")) agree((FragmentActivity) activity);
        View root = activity.getWindow().getDecorView();
        StringBuilder tree = new StringBuilder();
        describe(root, "", tree);
        System.out.println("Landed on " + activity.getClass().getName() + "\n" + tree);
        File png = new File("target/launcher.png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            snapshot(root).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + png.getAbsolutePath());
    }

    /** The intent to start with: -Dlaunch names an activity class, -Dlaunch.action an action; else the launcher. */
    public static Intent first() {
        Context context = RuntimeEnvironment.getApplication();
        String activity = System.getProperty("launch", "");
        String action = System.getProperty("launch.action", "");
        if (!activity.isEmpty()) {
            return new Intent().setComponent(new ComponentName(context, activity));
        }
        if (!action.isEmpty()) {
            return new Intent(action).setPackage(context.getPackageName());
        }
        return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    }

    /** The controllers of the activities that start made, to take one through its lifecycle as Android does. */
    public static final java.util.Map<Activity, ActivityController<? extends Activity>> CONTROLLERS = new java.util.WeakHashMap<>();

    /** Starts the intent's activity, then follows the app's own activity starts; returns the last one. */
    public static Activity start(Intent intent) throws ClassNotFoundException {
        Context context = RuntimeEnvironment.getApplication();
        Activity activity = null;
        for (int hop = 0; intent != null && hop < 5; hop++) {
            ComponentName component = intent.getComponent() != null ? intent.getComponent()
                    : intent.resolveActivity(context.getPackageManager());
            if (component == null || !component.getPackageName().equals(context.getPackageName())) break;
            Class<? extends Activity> type = Class.forName(component.getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            CONTROLLERS.put(controller.get(), controller);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            activity = controller.get();
            intent = shadowOf(activity).getNextStartedActivity();
        }
        return activity;
    }

    /**
     * Starts the local server stand-in (stubs/localserver) on a new folder and points the app's
     * *.example hosts at it: the start option -Dcloud.server=local, or a test's own call.
     */
    public static localserver.LocalServer localServer() throws java.io.IOException, org.json.JSONException {
        File folder = java.nio.file.Files.createTempDirectory("localserver").toFile();
        localserver.CloudDriveApi drive = new localserver.CloudDriveApi(folder);
        localserver.LocalServer server = new localserver.LocalServer(folder)
                .add(new localserver.DeviceApi(folder, drive))
                .add(drive)
                .add(new localserver.FeedbackApi(new File(folder, "feedback")))
                .add(new localserver.UpgradeApi(new File(folder, "packages"))).start();
        localserver.LocalHosts.route(server);
        System.out.println("Local server stand-in at " + server.base() + ", folder " + folder);
        return server;
    }

    /** Mounts the shared storage as a phone has it (the app asks for all-files access first). */
    public static void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.addExternalDir("storage/emulated/0");
    }

    /** Agrees to the consent sheet as a user does: ticks its box, then the agree button. */
    public static void agree(FragmentActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof CommonMotoStyleDialog) {
                View sheet = fragment.requireView();
                sheet.findViewById(R.id.check_box).performClick();
                sheet.findViewById(R.id.positive_button).performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    /** Taps the main screen's overflow button, then the given row of its menu; returns the page it opens in the nav host. */
    public static Fragment menuPage(MainActivity main, int row) throws ReflectiveOperationException {
        main.findViewById(R.id.menu_overflow).performClick();
        java.lang.reflect.Field popup = MainActivity.class.getDeclaredField("menuPopup");
        popup.setAccessible(true);
        ((android.widget.ListPopupWindow) popup.get(main)).performItemClick(row);
        shadowOf(Looper.getMainLooper()).idle();
        androidx.navigation.fragment.NavHostFragment host = (androidx.navigation.fragment.NavHostFragment)
                main.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment_container);
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /** Lets the app's worker threads post their results and the main thread run what they posted. */
    public static void settle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** Lets the app's threads and the main looper run until the condition holds (at most 60 s, for a busy machine); fails, naming the last toast, if it never does. */
    public static void until(java.util.function.BooleanSupplier done) throws InterruptedException {
        boolean met = done.getAsBoolean();
        for (int i = 0; i < 600 && !met; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            met = done.getAsBoolean();
        }
        if (!met) throw new AssertionError("not met; last toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    public static Bitmap snapshot(View root) {
        int width = root.getWidth() > 0 ? root.getWidth() : 1080;
        int height = root.getHeight() > 0 ? root.getHeight() : 1920;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static void describe(View view, String indent, StringBuilder out) {
        out.append(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                out.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (Resources.NotFoundException e) {
                out.append(" #").append(view.getId());
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(" \"").append(((TextView) view).getText()).append('"');
        }
        if (view.getVisibility() != View.VISIBLE) out.append(view.getVisibility() == View.GONE ? " (gone)" : " (invisible)");
        out.append('\n');
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) describe(group.getChildAt(i), indent + "  ", out);
        }
    }
}
