package com.syteza.filemanager.integration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;

import androidx.fragment.app.FragmentActivity;

import com.syteza.filemanager.absstorage.FileInfo;
import com.syteza.filemanager.Launcher;
import com.syteza.filemanager.ShadowSecret;
import com.syteza.filemanager.ShareProvider;
import com.syteza.filemanager.openapi.ShareData;
import com.syteza.filemanager.openapi.weibo.ShareActivity;
import com.syteza.filemanager.pathBrowser.PathBrowserDetailFragment;
import com.syteza.filemanager.storage.PathBrowserTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import share.ShareHelper;

/**
 * F3: the browser's share action hands the files to the system share sheet as the provider's content URIs;
 * a cloud link goes to WeChat, Weibo or the share sheet.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSecret.class)
public class ShareTest {

    /** ShareProvider keeps the roots it read first for the whole process; each test has its own storage. */
    @Before
    public void forgetShareRoots() throws Exception {
        Field cache = ShareProvider.class.getDeclaredField("STRATEGY_CACHE");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    private static Intent share(FragmentActivity browser, File... files) {
        PathBrowserDetailFragment detail = PathBrowserTest.detail(browser);
        List<FileInfo> infos = new ArrayList<>();
        for (File file : files) {
            FileInfo info = new FileInfo();
            info.setFilePath(file.getPath());
            info.setFileName(file.getName());
            info.isDir = file.isDirectory();
            infos.add(info);
        }
        // the tool bar's share item
        detail.onFilesTyped(infos, "*/*");
        Intent chooser = shadowOf(browser).getNextStartedActivity();
        return chooser == null ? null : chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private static File touch(File file) throws Exception {
        file.getParentFile().mkdirs();
        file.createNewFile();
        return file;
    }

    @Test
    public void sharedFilesReachTheShareSheetWithTheirType() throws Exception {
        Launcher.mountStorage();
        File dir = new File(Environment.getExternalStorageDirectory(), "Pictures");
        File a = touch(new File(dir, "a.jpg"));
        File b = touch(new File(dir, "b.png"));
        File c = touch(new File(dir, "c.txt"));
        FragmentActivity browser = PathBrowserTest.open(dir);

        Intent one = share(browser, a);
        assertEquals(Intent.ACTION_SEND, one.getAction());
        assertEquals("image/jpeg", one.getType());
        Uri uri = one.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("a.jpg", uri.getLastPathSegment());
        assertTrue((one.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // several files: one stream each, their common kind, else any type
        Intent two = share(browser, a, b);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, two.getAction());
        assertEquals(2, two.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        assertEquals("image/*", two.getType());
        assertEquals("*/*", share(browser, a, c).getType());

        // a folder is not shared, alone or in a selection
        assertNull(share(browser, dir));
        assertNull(share(browser, a, dir));
        assertEquals(browser.getString(com.syteza.filemanager.R.string.share_directory), ShadowToast.getTextOfLatestToast());
    }

    /** The share-link dialog's helper hands the link to the target the user picks. */
    @Test
    public void sharedLinkGoesToThePickedTarget() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShareHelper helper = new ShareHelper();
        helper.init(activity, null);
        ShareData data = new ShareData();
        data.title = "Cloud link";
        data.webPageUrl = "https://cloud.vendor.example/s/abc";
        data.description = data.webPageUrl;

        // WeChat, through its SDK: not installed here, so it says so and starts nothing
        helper.shareWebPage(data);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(com.syteza.filemanager.R.string.need_installed_app), ShadowToast.getTextOfLatestToast());

        // Weibo: its share screen gets the link as a web page
        helper.shareWebPage(data);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        Intent weibo = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), weibo.getComponent().getClassName());
        ShareData sent = (ShareData) weibo.getSerializableExtra("EXTRA_NAME_SHARE_DATA");
        assertEquals(ShareData.SHARE_TYPE_WEB_PAGE, sent.shareType);
        assertEquals(data.webPageUrl, sent.webPageUrl);

        // other apps: the system share sheet with the text
        data.textContent = "link and code";
        helper.shareText(data);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        Intent text = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("link and code", text.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** Weibo's share screen hands a picture to the Weibo client as an image stream. */
    @Test
    public void sharedPictureGoesToWeiboAsAnImage() {
        PackageInfo weibo = new PackageInfo();
        weibo.packageName = "com.sina.weibo";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weibo);
        ShareData data = new ShareData();
        data.shareType = ShareData.SHARE_TYPE_IMAGE;
        data.title = "Holiday";
        data.imageContentLocalPath = new File(Environment.getExternalStorageDirectory(), "Pictures/a.jpg").getPath();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class)
                .putExtra("EXTRA_NAME_SHARE_DATA", data);

        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
        Intent sent = shadowOf(share).getNextStartedActivity();
        assertEquals("com.sina.weibo", sent.getPackage());
        assertEquals("image/*", sent.getType());
        assertEquals(Uri.fromFile(new File(data.imageContentLocalPath)), sent.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
