package com.syteza.filemanager.category;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.syteza.filemanager.Launcher;
import com.syteza.filemanager.MainActivity;
import com.syteza.filemanager.R;
import com.syteza.filemanager.ShadowSecret;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/** B4: the home's Files entry opens the documents page, which lists the documents of the media index. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSecret.class)
public class DocumentCategoryTest {

    private static void add(String path, String mime) throws Exception {
        File f = new File(Environment.getExternalStorageDirectory(), path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), new byte[300]);
        MediaTable.add(MediaStore.Files.getContentUri("external"), f, mime);
    }

    private static String shown(View page) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // the documents load on worker threads
        for (int i = 0; i < 30; i++) {
            try { Thread.sleep(100); } catch (InterruptedException e) { throw new RuntimeException(e); }
            shadowOf(Looper.getMainLooper()).idle();
        }
        // only the names a user sees: a row under a hidden view is not listed
        StringBuilder names = new StringBuilder();
        shownTexts(page, names);
        return names.toString();
    }

    private static void shownTexts(View view, StringBuilder out) {
        if (view instanceof TextView && view.isShown()) out.append('"').append(((TextView) view).getText()).append("\"\n");
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) shownTexts(((ViewGroup) view).getChildAt(i), out);
        }
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void filesEntryListsTheDocuments() throws Exception {
        Launcher.mountStorage();
        MediaTable.install();
        add("Documents/report.pdf", "application/pdf");
        add("Documents/plan.docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
        add("Download/budget.xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
        add("Music/song.mp3", "audio/mpeg");
        add("Documents/.hidden/secret.pdf", "application/pdf");

        MainActivity main = (MainActivity) Launcher.start(Launcher.first());
        Launcher.agree(main);
        main.findViewById(R.id.ll_files).performClick();

        String shown = shown(main.findViewById(R.id.nav_host_fragment_container));
        assertTrue(shown, shown.contains("report.pdf") && shown.contains("plan.docx") && shown.contains("budget.xlsx"));
        assertFalse(shown, shown.contains("song.mp3") || shown.contains("secret.pdf"));

        // each type tab shows its whole title
        TabLayout tabs = main.findViewById(R.id.tabLayout);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            TextView title = null;
            for (int c = 0; c < tabs.getTabAt(i).view.getChildCount(); c++) {
                if (tabs.getTabAt(i).view.getChildAt(c) instanceof TextView) title = (TextView) tabs.getTabAt(i).view.getChildAt(c);
            }
            float needed = title.getPaint().measureText(title.getText().toString());
            assertTrue(title.getText() + " " + title.getWidth(), title.getText().length() > 0 && title.getWidth() >= needed);
        }

        // each type tab keeps only its own extensions
        tabs.getTabAt(1).select();
        Fragment docs = main.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment_container)
                .getChildFragmentManager().getPrimaryNavigationFragment();
        shown(docs.getView());
        String word = shown(docs.getChildFragmentManager().findFragmentByTag("f1").getView());
        assertTrue(word, word.contains("plan.docx"));
        assertFalse(word, word.contains("report.pdf") || word.contains("budget.xlsx"));

        // a long press selects the row; the selection bar reads its actions
        View tab = docs.getChildFragmentManager().findFragmentByTag("f1").getView();
        ((ViewGroup) tab.findViewById(R.id.gridListView)).getChildAt(0).performLongClick();
        Launcher.settle();
        com.syteza.filemanager.ops.CopyPasteTest.barReads(main, tab.findViewById(R.id.clean_bottom_tool_bar), R.id.bc_copy);
        // back clears the selection and keeps the page; its up arrow then leaves for the home
        main.onBackPressed();
        Launcher.settle();
        assertTrue(docs.isResumed());
        AlbumTest.tapUp(main);
        assertFalse(docs.isAdded());
        assertTrue(main.findViewById(R.id.menu_overflow).isShown());
    }
}
