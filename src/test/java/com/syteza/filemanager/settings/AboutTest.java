package com.syteza.filemanager.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.syteza.filemanager.AboutFragment;
import com.syteza.filemanager.Launcher;
import com.syteza.filemanager.MainActivity;
import com.syteza.filemanager.R;
import com.syteza.filemanager.ShadowSecret;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/** G2: the main menu's About row opens the about page, which shows the installed version. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSecret.class)
public class AboutTest {

    @Test
    public void menuAboutRowShowsTheInstalledVersion() throws Exception {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(pkg).versionName = "5.2.1";
        Launcher.mountStorage();
        MainActivity main = (MainActivity) Launcher.start(Launcher.first());
        Launcher.agree(main);


        Fragment page = Launcher.menuPage(main, 3);
        assertTrue(String.valueOf(page), page instanceof AboutFragment);
        View root = page.requireView();
        assertEquals("5.2.1", ((TextView) root.findViewById(R.id.latest_version_title)).getText().toString());
        assertEquals(View.VISIBLE, root.findViewById(R.id.about_from_notification_container).getVisibility());
        // a long press on the title shows the battery optimization row, with its words
        root.findViewById(R.id.about_title_name).performLongClick();
        TextView battery = root.findViewById(R.id.learn_advanced);
        assertEquals(View.VISIBLE, battery.getVisibility());
        assertEquals("Battery optimization settings", battery.getText().toString());

        // the licence row shows the bundled page in place of the main page; the bar's up item returns to it
        root.findViewById(R.id.licence).performClick();
        assertEquals(View.VISIBLE, root.findViewById(R.id.content).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.about_from_notification_container).getVisibility());
        assertTrue(loadedPage(root).contains("<title>Open source licences</title>"));
        assertTrue(page.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        assertEquals(View.VISIBLE, root.findViewById(R.id.about_from_notification_container).getVisibility());
        // the privacy row shows the bundled privacy policy
        root.findViewById(R.id.privacy_policy).performClick();
        assertTrue(loadedPage(root).contains("<title>Privacy policy</title>"));
        // the user-agreement row reads its name and opens the agreement in the browser
        TextView agreement = root.findViewById(R.id.tv_user_agreement);
        assertEquals("User Agreement", agreement.getText().toString());
        while (shadowOf(main).getNextStartedActivity() != null) { }
        agreement.performClick();
        assertEquals("https://docs.example/terms/user-agreement.html", shadowOf(main).getNextStartedActivity().getDataString());
    }

    /** The bundled page the about page's web view last loaded, read from the app's assets. */
    private static String loadedPage(View root) throws Exception {
        String url = shadowOf((WebView) root.findViewById(R.id.content)).getLastLoadedUrl();
        assertTrue(url, url.startsWith("file:///android_asset/"));
        try (InputStream in = root.getContext().getAssets().open(url.substring("file:///android_asset/".length()))) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
