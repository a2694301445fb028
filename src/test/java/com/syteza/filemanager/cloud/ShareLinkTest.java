package com.syteza.filemanager.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.syteza.filemanager.Launcher;
import com.syteza.filemanager.MainActivity;
import com.syteza.filemanager.R;
import com.syteza.filemanager.ShadowSecret;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import localserver.LocalServer;

/** F3: a cloud file's share link, made on the local server stand-in from the Cloud tab's share item. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSecret.class)
public class ShareLinkTest {

    @Test
    public void shareACloudFileWithAPasswordShowsTheStoredLinkAndPassword() throws Exception {
        Launcher.mountStorage();
        MainActivity main = (MainActivity) Launcher.start(Launcher.first());
        Launcher.agree(main);
        LocalServer server = Launcher.localServer();
        View page = CloudDriveTest.signIn(main);
        CloudDriveTest.uploaded(main, page, CloudDriveTest.write(new File(Environment.getExternalStorageDirectory(), "a.txt"), 3000));

        CloudDriveTest.act(page, "a.txt", R.id.share);
        Dialog dialog = CloudDriveTest.dialog(main);
        assertEquals("Add a note (optional)", ((TextView) dialog.findViewById(R.id.pwd_edittext)).getHint().toString());
        assertEquals("Cancel", ((TextView) dialog.findViewById(R.id.negativeBtn)).getText().toString());
        assertEquals("Share", ((TextView) dialog.findViewById(R.id.positiveBtn)).getText().toString());
        View cancel = dialog.findViewById(R.id.negativeBtn), ok = dialog.findViewById(R.id.positiveBtn);
        assertTrue(cancel.getRight() > 0 && cancel.getRight() <= ok.getLeft() && cancel.getTop() == ok.getTop()); // side by side
        dialog.findViewById(R.id.private_group).performClick();
        Launcher.until(() -> dialog.findViewById(R.id.positiveBtn).isEnabled());
        dialog.findViewById(R.id.positiveBtn).performClick();
        Launcher.until(() -> dialog.findViewById(R.id.link_txt) != null
                && ((TextView) dialog.findViewById(R.id.link_txt)).length() > 0);

        JSONObject shares = new JSONObject(new String(Files.readAllBytes(new File(server.folder(), "index.json").toPath()),
                StandardCharsets.UTF_8)).getJSONObject("shares");
        assertEquals(1, shares.length());
        JSONObject share = shares.getJSONObject(shares.keys().next());
        assertEquals(4, share.getString("password").length());
        assertEquals("https://links.example/share/" + share.getString("shareId"),
                ((TextView) dialog.findViewById(R.id.link_txt)).getText().toString());
        assertEquals(share.getString("password"), ((TextView) dialog.findViewById(R.id.share_result_link_pwd)).getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.pwd_layout).getVisibility());
        // only the link panel shows: the form and its Share are gone, the panel's buttons are the link's
        assertFalse(dialog.findViewById(R.id.positiveBtn).isShown() || dialog.findViewById(R.id.right_button).isShown());
        assertTrue(dialog.findViewById(R.id.share_link_cancel).isShown());

        // Copy link puts the link with its password on the clipboard
        dialog.findViewById(R.id.copy_link).performClick();
        assertEquals("Link copied", ShadowToast.getTextOfLatestToast());
        assertEquals("https://links.example/share/" + share.getString("shareId") + " Password: " + share.getString("password"),
                main.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());
        // More hands the same text to the share sheet; Close closes the dialog
        dialog.findViewById(R.id.share_other).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(main.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString(),
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        dialog.findViewById(R.id.share_link_cancel).performClick();
        Launcher.until(() -> !dialog.isShowing());
    }
}
