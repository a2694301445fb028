/*
 * Routes a file path to an app that can show it. openFileWithFallbacks tries, in order, the
 * built-in media player, the user's stored default app for the file's category, the PDF viewer,
 * the archive viewer, and then a MIME-specific or generic ACTION_VIEW intent; openFile tries only
 * the stored default and then the generic intent. Each route first turns the path into a content
 * Uri, using AndroidDataAccess for paths in the Android data area and a FileUtils share Uri
 * otherwise. When no activity resolves the generic intent, a dialog offers an app store search if
 * the store package is installed, otherwise a toast is shown. The optional OpenCallback reports
 * that the user left that dialog.
 */
package com.syteza.filemanager.controller;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.lenovo.leos.cloud.lcp.preference.busi.PreferenceType;
import com.lenovo.leos.cloud.lcp.preference.data.dao.PreferenceDao;
import com.lenovo.leos.cloud.lcp.preference.data.db.PreferenceDbManager;
import com.lenovo.leos.cloud.lcp.preference.data.entry.PreferenceInfo;
import com.syteza.filemanager.R;
import com.syteza.filemanager.archive.ArchiveActivity;
import com.syteza.filemanager.mirror.utils.AndroidDataAccess;
import com.syteza.filemanager.utils.SettingUtils;
import com.syteza.filemanager.utils.FileUtils;
import com.syteza.filemanager.utils.AppLogger;
import com.syteza.filemanager.utils.HideApiUtils;

import app.dialog.DialogBuilderProxy;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * Process-wide singleton reached through getInstance; apart from that instance it holds no fields,
 * so each call works only on its arguments.
 */
public class FileOpener {

    /**
     * Created on the first getInstance call; nothing else assigns it.
     */
    static FileOpener instance;

    /**
     * Called only from the no-app dialog's Cancel, Back and dismiss listeners, so a caller learns
     * when the user has left that dialog.
     */
    public interface OpenCallback {
        void onFinished();
    }

    /**
     * Asks the PackageManager for the store package; a NameNotFoundException means it is absent,
     * and any normal return counts as installed.
     */
    private boolean isAppStoreInstalled(Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo("com.lenovo.leos.appstore.pad", 0);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }

    /**
     * Returns the shared instance, creating it on the first call.
     */
    public static FileOpener getInstance() {
        if (instance == null) {
            instance = new FileOpener();
        }
        return instance;
    }

    /**
     * Private so that instances come only from getInstance.
     */
    private FileOpener() {
    }

    /**
     * Hands PDF paths to FileUtils.openPdfFile and reports true; any other path returns false
     * untouched, so the caller moves on to its next route.
     */
    private boolean openWithPdfViewer(Context context, String f) {
        if (!FileUtils.isPdfFile(f)) {
            return false;
        }
        FileUtils.openPdfFile(context, f);
        return true;
    }

    /**
     * Looks up the stored default app for the file's category and, if there is one, launches that
     * exact package and activity with ACTION_VIEW on a readable Uri. It returns false only when
     * findPreferredApp gives null; once a preference exists it returns true, and an
     * ActivityNotFoundException from the launch is caught and logged.
     */
    public static boolean openWithPreference(Context context, String f){
        PreferenceInfo preferenceInfo = findPreferredApp(context,f);
        if (preferenceInfo == null){
            return false;
        }
        File file = new File(f);
        String mimeType = FileUtils.getMimeType(file);
        Uri uri;
        // Paths in the Android data area get their Uri from AndroidDataAccess; every other path
        // goes through a FileUtils share Uri.
        if (AndroidDataAccess.isAndroidDataPath(f)){
            uri = AndroidDataAccess.toUri(f);
        }else{
            uri = FileUtils.getShareUri(context, file, false);
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // The read-grant flag lets the receiving app open the content Uri rather than needing the
        // file path itself.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("supportMultipleTheme", true);
        FileUtils.grantUriPermissionsForAction(context, uri, Intent.ACTION_VIEW);
        intent.setDataAndType(uri, mimeType);
        // Pins the launch to the stored activity, so no chooser appears and no other handler is
        // tried.
        intent.setClassName(preferenceInfo.getPackageName(),preferenceInfo.getActivityName());
        // NEW_TASK is required here because the context passed in need not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            Log.e("OpenFile", "open with preference failed"+e.getMessage());
        }
        return true;
    }

    /**
     * Hands zip paths to ArchiveActivity; any other path returns false.
     */
    private boolean openWithArchiveViewer(Context context, String f) {
        if (!FileUtils.isZipFile(f)) {
            return false;
        }
        ArchiveActivity.start(context, f);
        return true;
    }

    /**
     * Chooses the preference record for the file's category and checks that it still points at an
     * installed app. The category tests run in turn and each match overwrites query, so if a path
     * matched more than one test, the last of video, audio, PDF, Word, Excel, PowerPoint, text and
     * zip decides. Only the first returned record is used. If its package is no longer installed,
     * the record's app fields are cleared, it is written back, and null is returned.
     */
    private static PreferenceInfo findPreferredApp(Context context, String filePath) {
        PreferenceDao preferenceDao = PreferenceDbManager.Companion.getInstance().getPreferenceDao();
        List<PreferenceInfo> query = null;
        if (FileUtils.isVideoFile(filePath)) {
            query = preferenceDao.getRecordWithType(PreferenceType.VIDEO.value());
        }
        if (FileUtils.isAudioFile(filePath)) {
            query = preferenceDao.getRecordWithType(PreferenceType.AUDIO.value());
        }
        if(FileUtils.isPdfFile(filePath)) {
            query = preferenceDao.getRecordWithType(PreferenceType.PDF.value());
        }
        if (FileUtils.isWordFile(filePath)) {
            query = preferenceDao.getRecordWithType(PreferenceType.WORD.value());
        }
        if (FileUtils.isExcelFile(filePath)) {
            query = preferenceDao.getRecordWithType(PreferenceType.EXCEL.value());
        }
        if (FileUtils.isPowerPointFile(filePath)) {
            query = preferenceDao.getRecordWithType(PreferenceType.POWERPOINT.value());
        }
        if (FileUtils.isTxtFile(filePath)) {
            query = preferenceDao.getRecordWithType(PreferenceType.TEXT.value());
        }
        if (FileUtils.isZipFile(filePath)) {
            query = preferenceDao.getRecordWithType(PreferenceType.ZIP.value());
        }
        // A path in none of the categories leaves query null, and an empty result means no default
        // is set; both end with null.
        if (query != null && !query.isEmpty()) {
            PreferenceInfo preferenceInfo = query.get(0);
            if (preferenceInfo != null){
                // 检查是否已安装了包名的应用
                boolean installed = FileUtils.isPackageInstalled(context, preferenceInfo.getPackageName());
                if (!installed) {
                    preferenceInfo.setPackageName(null);
                    preferenceInfo.setActivityName(null);
                    preferenceInfo.setAppName(null);
                    preferenceInfo.setActivityLabel(null);
                    // Writing the cleared record back keeps the row for this category but drops
                    // the removed app from it.
                    PreferenceDbManager.Companion.getInstance().getPreferenceDao().update(preferenceInfo);
                    return null;
                }else {
                    // An installed package with no activity name cannot be targeted by
                    // setClassName, so it is treated as no preference.
                    if (Objects.isNull(preferenceInfo.getActivityName())){
                        return null;
                    }
                }
            }


            // A null first element also reaches this return, giving null.
            return preferenceInfo;
        }
        return null;
    }

    /**
     * Opens the store's search page through its own URI scheme with the file extension appended as
     * the search keyword; any failure to launch is only logged.
     */
    private void openAppStoreSearch(Context context, String type) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("leapp://ptn/appsearch.do?keywords=" + type));
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            AppLogger.error("OpenFile", "App store does not exist.");
        }
    }

    /**
     * Opens a path with the stored default app or else a generic ACTION_VIEW intent, without the
     * PDF, archive and media routes of openFileWithFallbacks, and returns nothing to tell the
     * caller which route was taken.
     */
    public void openFile(Activity activity, String f, OpenCallback callback) {
        AppLogger.info("OpenFile", "start :: ");
        if (openWithPreference(activity, f)){
            return;
        }
        final File file = new File(f);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("supportMultipleTheme", true);
        intent.putExtra("SingleItemOnly", true);
        final String mimeType = FileUtils.getMimeType(file);
        // Lowercasing with Locale.ENGLISH keeps the match independent of the device language, so
        // APK or Apk.1 still match. Only .apk and .apk.1 files get the from_package extra carrying
        // this app's package name; the empty branch leaves every other extension unchanged.
        if (!FileUtils.getFileExtension(file).toLowerCase(Locale.ENGLISH).equals("apk") &&
                !FileUtils.getFileExtension(file).toLowerCase(Locale.ENGLISH).equals("apk.1")) {
        } else {
            AppLogger.debug("OpenFile", "start :: apk category from_package params");
            intent.putExtra("from_package", activity.getPackageName());
        }
        AppLogger.debug("OpenFile", "start :: type = " + mimeType);
        final Uri uri;
        if (AndroidDataAccess.isAndroidDataPath(f)){
            uri = AndroidDataAccess.toUri(f);
        }else{
            uri = FileUtils.getShareUri(activity, file, false);
        }
        // Without a Uri nothing can be launched, so the method returns quietly and the callback is
        // never called.
        if (uri == null) {
            return;
        }
        AppLogger.debug("OpenFile", "start :: uri = " + uri);
        FileUtils.grantUriPermissionsForAction(activity, uri, Intent.ACTION_VIEW);
        intent.setDataAndType(uri, mimeType);
        intent.putExtra("supportMultipleTheme", true);
        try {
            // MATCH_ALL counts every activity that resolves the intent; zero means no installed
            // app views this type.
            int size = activity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_ALL).size();
            if (size <= 0) {
                if (isAppStoreInstalled(activity)) {
                    // A one-element array lets the anonymous listeners below share and flip one
                    // flag, since a captured local variable must be effectively final.
                    final boolean[] finished = new boolean[1];
                    DialogBuilderProxy dialogBuilder = new DialogBuilderProxy(activity);
                    dialogBuilder
                            .setMessage(R.string.opensafecenter).setPositiveButton(R.string.gotostore,
                                    new android.content.DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            final String type = FileUtils.getFileExtension(file);
                                            openAppStoreSearch(activity, type);
                                        }
                                    })
                            .setNegativeButton(android.R.string.cancel, new android.content.DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    if (callback != null && !finished[0]) {
                                        finished[0] = true;
                                        callback.onFinished();
                                    }
                                }
                            })
                            .setOnKeyListener(new android.content.DialogInterface.OnKeyListener() {
                                @Override
                                public boolean onKey(DialogInterface dialog, int keyCode,
                                                     KeyEvent event) {
                                    // Only Back is acted on; returning false leaves every key
                                    // event to the dialog's own handling.
                                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                                        if (callback != null && !finished[0]) {
                                            finished[0] = true;
                                            callback.onFinished();
                                        }
                                    }
                                    return false;
                                }
                            });
                    Dialog dialog = dialogBuilder.create();
                    // The dialog is shown only while the activity is resumed, as HideApiUtils
                    // reports; otherwise it is built but never shown, and no listener can call the
                    // callback.
                    if (HideApiUtils.isResumed(activity)) {
                        dialog.show();
                    }
                    // Cancel, Back and dismiss each may reach onFinished, but it runs only once
                    // per dialog.
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            if (callback != null && !finished[0]) {
                                finished[0] = true;
                                callback.onFinished();
                            }
                        }
                    });
                } else {
                    Toast.makeText(activity, R.string.opensafeinfo, Toast.LENGTH_SHORT).show();
                }
            }

            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends video files, and any string starting with http (so https links too), to
     * FileUtils.openVideoFile with the given title. Everything else returns false so that callers
     * try their next route.
     */
    public boolean openMediaOrUrl(Context context, String f, String title) {
        if (FileUtils.isVideoFile(f)) {
            // 视频
            FileUtils.openVideoFile(context, f, title);
            return true;
        } else if (f.startsWith("http")) {
            // 在线资源
            FileUtils.openVideoFile(context, f, title);
            return true;
        }
        return false;
    }

    /**
     * Runs the full fallback chain with no title.
     */
    public boolean openFileSimple(Activity activity, String fileName, OpenCallback callback) {
        return openFileWithFallbacks(activity, fileName, null, callback);
    }

    /**
     * Tries the routes in order and returns true as soon as one has launched something or created
     * the no-app dialog. False means nothing was opened and no dialog was created: the Uri was
     * null, a launch threw, or only the toast was shown. In those cases the callback is never
     * called.
     */
    public boolean openFileWithFallbacks(Activity activity, String fileName, String title, OpenCallback callback) {
        // Video and http paths go to the built-in player only when no default is stored or the
        // stored default is this app itself; any other stored default is left to
        // openWithPreference below.
        if (FileUtils.isVideoFile(fileName) || fileName.startsWith("http")) {
            // 先判断是不是自己的可以打开网页, 如果是才直接返回
            PreferenceInfo preferenceInfo = findPreferredApp(activity, fileName);
            if (preferenceInfo == null || (
                    (preferenceInfo != null && preferenceInfo.getPackageName() != null)
                        && Objects.equals(preferenceInfo.getPackageName(), activity.getPackageName()))
            ) {
                if (openMediaOrUrl(activity, fileName, title)) {
                    return true;
                }
            }
        }
        if (openWithPreference(activity, fileName)){
            return true;
        }
        if (openWithPdfViewer(activity, fileName)) {
            return true;
        }
        if (openWithArchiveViewer(activity, fileName)){
            return true;
        }
        // Saves the path through SettingUtils; the four earlier routes return before this line, so
        // only the intent-based routes record it.
        SettingUtils.saveOpenFileString(activity, fileName);
        AppLogger.info("OpenFile", "start :: ");
        final File file = new File(fileName);
        Intent result = new Intent();
        result.setAction(Intent.ACTION_VIEW);
        result.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        result.putExtra("supportMultipleTheme", true);
        final String mimeType = FileUtils.getMimeType(file);
        // Apk files get the from_package extra and then fall through to the generic intent further
        // down.
        if (FileUtils.getFileExtension(file).toLowerCase(Locale.ENGLISH).equals("apk") ||
                FileUtils.getFileExtension(file).toLowerCase(Locale.ENGLISH).equals("apk.1")) {
            AppLogger.debug("OpenFile", "start :: apk category from_package params");
            result.putExtra("from_package", activity.getPackageName());
        } else if (mimeType.contains("video")) {
            AppLogger.debug("OpenFile", "start :: type = " + mimeType);
            try {
                final Uri uri;
                if (AndroidDataAccess.isAndroidDataPath(fileName)){
                    uri = AndroidDataAccess.toUri(fileName);
                }else{
                    uri = FileUtils.getShareUri(activity, file, false);
                }
                Intent mIntent = new Intent("android.intent.action.VIEW");
                mIntent.setDataAndType(uri, mimeType);
                FileUtils.grantIntentPermissions(activity, uri, mIntent);
                activity.startActivity(mIntent);
                return true;
            } catch (Exception e) {
                AppLogger.error("OpenFile", "sdk " + e.getMessage());
                return false;
            }
        } else if (mimeType.contains("image")) {
            ComponentName comp = new ComponentName("com.syteza.gallery",
                    "com.syteza.gallery.app.GalleryActivity");
            result.setComponent(comp);
            result.putExtra("finish_when_click_back", true);
            result.setAction(Intent.ACTION_VIEW);
            result.addCategory(Intent.CATEGORY_APP_GALLERY);
            result.putExtra("SingleItemOnly", true);
            final Uri uri;
            if (AndroidDataAccess.isAndroidDataPath(fileName)){
                uri = AndroidDataAccess.toUri(fileName);
            }else{
                uri = FileUtils.getShareUri(activity, file, false);
            }
            result.setDataAndType(uri, mimeType);
            // A null Uri returns false before either gallery launch is tried.
            if (uri == null) {
                return false;
            }
            result.setDataAndType(uri, mimeType);
            try {
                activity.startActivity(result);
                return true;
            } catch (Exception e) {
                AppLogger.error("OpenFile", e.getMessage());
                try {
                    Intent mIntent = new Intent("android.intent.action.VIEW");
                    mIntent.setDataAndType(uri, mimeType);
                    FileUtils.grantIntentPermissions(activity, uri, mIntent);
                    activity.startActivity(mIntent);
                    return true;
                } catch (Exception e2) {
                    AppLogger.error("OpenFile", "sdk1 " + e.getMessage());
                    return false;
                }
            }
        }

        // Apk files and every type that is neither video nor image continue here to the generic
        // intent.
        AppLogger.debug("OpenFile", "start :: type = " + mimeType);

        final Uri uri;
        if (AndroidDataAccess.isAndroidDataPath(fileName)){
            uri = AndroidDataAccess.toUri(fileName);
        }else{
            uri = FileUtils.getShareUri(activity, file, false);
        }
        if (uri == null) {
            return false;
        }
        AppLogger.debug("OpenFile", "start :: uri = " + uri);
        FileUtils.grantUriPermissionsForAction(activity, uri, Intent.ACTION_VIEW);
        result.setDataAndType(uri, mimeType);
        FileUtils.grantUriPermissionsForAction(activity, uri, Intent.ACTION_VIEW);
        result.setDataAndType(uri, mimeType);
        result.putExtra("supportMultipleTheme", true);
        try {
            // All activities that can handle result are fetched; an empty list leads to the store
            // dialog or the toast instead of a launch.
            List<ResolveInfo> resolveInfoList = activity.getPackageManager().queryIntentActivities(result, PackageManager.MATCH_ALL);

            int size = resolveInfoList.size();
            if (size <= 0) {
                if (isAppStoreInstalled(activity)) {
                    final boolean[] finished = new boolean[1];
                    DialogBuilderProxy dialogBuilder = new DialogBuilderProxy(activity);
                    dialogBuilder
                            .setMessage(R.string.opensafecenter).setPositiveButton(R.string.gotostore,
                                    new android.content.DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            final String type = FileUtils.getFileExtension(file);
                                            openAppStoreSearch(activity, type);
                                        }
                                    })
                            .setNegativeButton(android.R.string.cancel, new android.content.DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    if (callback != null && !finished[0]) {
                                        finished[0] = true;
                                        callback.onFinished();
                                    }
                                }
                            })
                            .setOnKeyListener(new android.content.DialogInterface.OnKeyListener() {
                                @Override
                                public boolean onKey(DialogInterface dialog, int keyCode,
                                                     KeyEvent event) {
                                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                                        if (callback != null && !finished[0]) {
                                            finished[0] = true;
                                            callback.onFinished();
                                        }
                                    }
                                    return false;
                                }
                            });
                    Dialog dialog = dialogBuilder.create();
                    if (HideApiUtils.isResumed(activity)) {
                        dialog.show();
                    }
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            if (callback != null && !finished[0]) {
                                finished[0] = true;
                                callback.onFinished();
                            }
                        }
                    });
                    // True here means the dialog now decides what happens, and the callback fires
                    // when the user leaves it; result itself is not launched on this path.
                    return true;
                } else {
                    Toast.makeText(activity, R.string.opensafeinfo, Toast.LENGTH_SHORT).show();
                    // Without the store app the toast is the only feedback, and the caller is told
                    // that nothing opened.
                    return false;
                }
            } else {
                for (ResolveInfo candidate : resolveInfoList) {
                }
            }

            // Reached only when at least one activity resolves, so the system can pick one or let
            // the user choose.
            activity.startActivity(result);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
