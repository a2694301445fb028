/*
 * Routes a file path to an app that can view it. start tries, in order, a saved per-category
 * default app, the PDF handler and the archive screen, then builds an ACTION_VIEW intent whose
 * content URI comes from AndroidDataAccess when isAndroidDataPath accepts the path and from
 * FileUtils.getShareUri otherwise. Videos go first to a gallery movie activity and images to the
 * activity in COM_ZUI_GALLERY, each with an implicit fallback. When nothing resolves the intent,
 * an app-store search dialog is offered if the store package is installed; otherwise a toast is
 * shown. open is a shorter variant that checks only the saved preference before the generic route.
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
import android.view.KeyEvent;
import android.widget.Toast;

import com.lenovo.leos.cloud.lcp.preference.busi.PreferenceType;
import com.lenovo.leos.cloud.lcp.preference.data.dao.PreferenceDao;
import com.lenovo.leos.cloud.lcp.preference.data.db.PreferenceDbManager;
import com.lenovo.leos.cloud.lcp.preference.data.entry.PreferenceInfo;
import com.syteza.filemanager.DialogUtil.FileManagerDialogHelper;
import com.syteza.filemanager.R;
import com.syteza.filemanager.archive.ArchiveActivity;
import com.syteza.filemanager.mirror.utils.AndroidDataAccess;
import com.syteza.filemanager.utils.FileUtils;
import com.syteza.filemanager.utils.HideApiUtils;
import com.syteza.filemanager.utils.AppLogger;
import com.syteza.filemanager.utils.SettingUtils;

import java.io.File;
import java.util.List;
import java.util.Locale;

/**
 * Holds no per-call state; the only field besides constants is the shared instance, so every
 * caller of getInstance works through the same object.
 */
public class OpenFile {

    private static final String TAG = "OpenFile";
    /**
     * Extra key set to true on the image intent sent to the gallery activity.
     */
    private static final String FINIESH_WHEN_CLICK_BACK = "finish_when_click_back";

    /**
     * Selectors passed to the four-argument tryToPlayVideoUseGallery; any other value makes it
     * return false at once.
     */
    private static final int GALLERY_MOTO = 0x1;
    private static final int GALLERY_ZUI = 0x2;
    public static final String COM_MOTO_GALLERY = "com.motorola.cn.gallery";
    public static final String COM_ZUI_GALLERY = "com.syteza.gallery";
    private static final String COM_ZUI_GALLERY_APP_GALLERYACTIVITY = "com.syteza.gallery.app.GalleryActivity";
    public static final String COM_MOTO_GALLERY_APP_MOVIEACTIVITY = "com.motorola.cn.gallery.app.MovieActivity";
    private static final String COM_ZUI_GALLERY_APP_MOVIEACTIVITY = "com.syteza.gallery.app.MovieActivity";

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    static OpenFile mOpenFile = null;

    private OpenFile() {
    }

    /**
     * Lazily creates the instance the first time and returns that same object on every later call.
     */
    public static OpenFile getInstance() {
        if (null == mOpenFile) {
            mOpenFile = new OpenFile();
        }
        return mOpenFile;
    }

    /**
     * Returns true when an activity was started or the store dialog was created, even if the
     * dialog is not shown. Returns false when no URI could be built, a launch threw, or no handler
     * and no store exist.
     */
    public boolean start(final Activity activity, final String path,
                         final OpenFileCallback callback) {
        // The saved default is checked first, so a user's chosen app overrides the built-in PDF
        // and archive handling below.
        if (openWithPreferenceSet(activity, path)) {
            return true;
        }
        if (openPubPdf(activity, path)) {
            return true;
        }
        // Each of these three early exits returns before the path is saved by SettingUtils.
        if (openZip(activity, path)) return true;
        SettingUtils.saveOpenFileString(activity, path);
        AppLogger.i(TAG, "start :: ");
        Uri uri = null;
        final File file = new File(path);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("supportMultipleTheme", true);
        // The MIME type picks the branch below: apk extension first, then any type containing
        // "video", then any containing "image", with everything else going to the generic route.
        String type = FileUtils.getMIMEType(file);

        // The extension is lower-cased with a fixed locale, so "APK" and "apk" both match. The apk
        // case only adds the from_package extra and then continues to the generic route after this
        // if-chain.
        if (FileUtils.getFileExtension(file).toLowerCase(Locale.ENGLISH).equals("apk")) {
            AppLogger.d(TAG, "start :: apk category from_package params");
            intent.putExtra("from_package", activity.getPackageName());
        } else if (type.contains("video")) {
            AppLogger.d(TAG, "start :: type = " + type);
            // Both gallery movie activities are tried first; only if neither starts is an implicit
            // ACTION_VIEW intent used, and any exception there ends the call with false.
            boolean success = tryToPlayVideoUseGallery(activity, path, type);
            if (success) {
                return true;
            }
            try {
                if (AndroidDataAccess.isAndroidDataPath(path)) {
                    uri = AndroidDataAccess.toUri(path);
                } else {
                    uri = FileUtils.getShareUri(activity, file, false);
                }
                Intent intentApp = new Intent(Intent.ACTION_VIEW);
                intentApp.setDataAndType(uri, type);
                FileUtils.grantPermissionForUri(activity, uri, intentApp);
                activity.startActivity(intentApp);
                return true;
            } catch (Exception e) {
                AppLogger.e(TAG, "sdk " + e.getMessage());
                return false;
            }
        } else if (type.contains("image")) {
            // The explicit component means startActivity throws if that gallery activity is
            // absent; the catch below then retries with an implicit intent.
            ComponentName comp = new ComponentName(COM_ZUI_GALLERY, COM_ZUI_GALLERY_APP_GALLERYACTIVITY);
            intent.setComponent(comp);
            intent.putExtra(FINIESH_WHEN_CLICK_BACK, true);
            intent.setAction(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_APP_GALLERY);
            intent.putExtra("SingleItemOnly", true);
            if (AndroidDataAccess.isAndroidDataPath(path)) {
                uri = AndroidDataAccess.toUri(path);
            } else {
                uri = FileUtils.getShareUri(activity, file, false);
            }
            intent.setDataAndType(uri, type);
            // A null URI aborts before any launch attempt.
            if (uri == null) return false;
            intent.setDataAndType(uri, type);
            // The first attempt uses the explicit gallery intent built above; only its failure
            // leads to the inner try.
            try {
                activity.startActivity(intent);
                return true;
            } catch (Exception e) {
                AppLogger.e(TAG, e.getMessage());
                // Fall back to any app that can view the image
                try {
                    Intent intentApp = new Intent(Intent.ACTION_VIEW);
                    intentApp.setDataAndType(uri, type);
                    FileUtils.grantPermissionForUri(activity, uri, intentApp);
                    activity.startActivity(intentApp);
                    return true;
                } catch (Exception e1) {
                    AppLogger.e(TAG, "sdk1 " + e1.getMessage());
                    return false;
                }
            }
        }

        // Reached for apk files and for any type that is neither video nor image.
        AppLogger.d(TAG, "start :: type = " + type);
        if (AndroidDataAccess.isAndroidDataPath(path)) {
            uri = AndroidDataAccess.toUri(path);
        } else {
            uri = FileUtils.getShareUri(activity, file, false);
        }

        // Without a URI there is nothing to hand to the viewer, so the call fails before querying
        // activities.
        if (uri == null) {
            return false;
        }

        AppLogger.d(TAG, "start :: uri = " + uri);


        FileUtils.grantPermissionForUri(activity, uri, intent);
        intent.setDataAndType(uri, type);
        FileUtils.grantPermissionForUri(activity, uri, intent);
        intent.setDataAndType(uri, type);
        intent.putExtra("supportMultipleTheme", true);


        try {
            // MATCH_ALL asks the package manager not to filter its results, so an empty list is
            // taken to mean no installed activity can open this type.
            List<ResolveInfo> list = activity.getPackageManager().queryIntentActivities(
                    intent, PackageManager.MATCH_ALL);
            if (list.size() > 0) {
                for (ResolveInfo r : list) {
                }
                activity.startActivity(intent);
                return true;
            } else {
                // With no handler, the store dialog is offered only when checkStore finds the
                // store package installed.
                boolean hasStore = checkStore(activity);
                if (hasStore) {
                    // Alert a dialog to confirm open store for getting an app that can open the file
                    FileManagerDialogHelper.Builder builder =
                            new FileManagerDialogHelper.Builder(activity);
                    Dialog alert = builder.setMessage(R.string.open_store_confirm)
                            .setPositiveButton(R.string.open_store,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int id) {
                                            // The file's extension, as returned by FileUtils,
                                            // becomes the store search keyword.
                                            String ext = FileUtils.getFileExtension(file);
                                            startAppStore(activity, ext);
                                        }
                                    })
                            .setNegativeButton(android.R.string.cancel,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int id) {
                                            // The callback is optional; a null callback simply
                                            // skips the notification.
                                            if (callback != null) {
                                                callback.onOpenStoreCanceled();
                                            }
                                        }
                                    })
                            .setOnKeyListener(new DialogInterface.OnKeyListener() {
                                @Override
                                public boolean onKey(DialogInterface dialog, int keyCode,
                                                     KeyEvent event) {
                                    // Returning false leaves the back key to the dialog's default
                                    // handling after the callback is notified.
                                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                                        if (callback != null) {
                                            callback.onOpenStoreCanceled();
                                        }
                                    }
                                    return false;
                                }
                            }).create();

                    // The dialog is shown only while HideApiUtils reports the activity as resumed;
                    // otherwise it is created but never displayed, and true is still returned.
                    if (HideApiUtils.isResumed(activity)) {
                        alert.show();
                    }

                    // Attached after show; any dismissal the dialog reports notifies the callback
                    // as well.
                    alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (callback != null) {
                                callback.onOpenStoreCanceled();
                            }
                        }
                    });
                    // True here means the dialog path was taken, not that the file was opened.
                    return true;
                } else {
                    // Neither a handler nor the store exists, so the user is told the file cannot
                    // be opened and false is returned.
                    Toast.makeText(activity, R.string.cannot_open_file,
                            Toast.LENGTH_SHORT).show();
                    return false;
                }
            }
        } catch (Exception e) {
            // Exceptions from the query or from startActivity end the call with false.
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Unlike start, this skips the PDF, archive, video and image branches and reports no result;
     * every intent here also carries SingleItemOnly.
     */
    public void open(final Activity activity, final String path,
                    final OpenFileCallback callback) {
        AppLogger.i(TAG, "start :: ");
        if (openWithPreferenceSet(activity, path)) {
            return;
        }
        final File file = new File(path);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("supportMultipleTheme", true);
        intent.putExtra("SingleItemOnly", true);
        String type = FileUtils.getMIMEType(file);

        // Apk files only gain the from_package extra; routing is otherwise the same as for other
        // types.
        if (FileUtils.getFileExtension(file).toLowerCase(Locale.ENGLISH).equals("apk")) {
            AppLogger.d(TAG, "start :: apk category from_package params");
            intent.putExtra("from_package", activity.getPackageName());
        }

        AppLogger.d(TAG, "start :: type = " + type);
        Uri uri = null;
        if (AndroidDataAccess.isAndroidDataPath(path)) {
            uri = AndroidDataAccess.toUri(path);
        } else {
            uri = FileUtils.getShareUri(activity, file, false);
        }

        // A missing URI ends the call silently, with no toast or callback.
        if (uri == null) {
            return;
        }

        AppLogger.d(TAG, "start :: uri = " + uri);

        FileUtils.grantPermissionForUri(activity, uri, intent);
        intent.setDataAndType(uri, type);
        intent.putExtra("supportMultipleTheme", true);
        try {
            // Same MATCH_ALL lookup as in start: an empty list leads to the store dialog or the
            // toast.
            List<ResolveInfo> list = activity.getPackageManager().queryIntentActivities(
                    intent, PackageManager.MATCH_ALL);

            if (list.size() > 0) {
                activity.startActivity(intent);
                return;
            } else {
                boolean hasStore = checkStore(activity);
                if (hasStore) {
                    // Alert a dialog to confirm open store for getting an app
                    // that can open the file
                    FileManagerDialogHelper.Builder builder =
                            new FileManagerDialogHelper.Builder(activity);
                    Dialog alert = builder
                            .setMessage(R.string.open_store_confirm)
                        .setPositiveButton(R.string.open_store,
                                new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog,
                                            int id) {
                                        String ext = FileUtils
                                                .getFileExtension(file);
                                        startAppStore(activity, ext);
                                    }
                                })
                        .setNegativeButton(android.R.string.cancel,
                                new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog,
                                            int id) {
                                        if (callback != null) {
                                            callback.onOpenStoreCanceled();
                                        }
                                    }
                                })
                        .setOnKeyListener(
                                new DialogInterface.OnKeyListener() {

                                    @Override
                                    public boolean onKey(DialogInterface dialog,
                                            int keyCode, KeyEvent event) {
                                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                                            if (callback != null) {
                                                callback.onOpenStoreCanceled();
                                            }
                                        }
                                        return false;
                                    }
                                }).create();

                    // As in start, the dialog is shown only when the activity is resumed.
                    if (HideApiUtils.isResumed(activity)) {
                        alert.show();
                    }

                    // Any reported dismissal also calls onOpenStoreCanceled.
                    alert.setOnDismissListener(new DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (callback != null) {
                                callback.onOpenStoreCanceled();
                            }
                        }
                    });
                } else {
                    Toast.makeText(activity, R.string.cannot_open_file,
                            Toast.LENGTH_SHORT).show();
                }
            }
            activity.startActivity(intent);
        } catch (Exception e) {
            // Exceptions from the lookup or the launches are printed and swallowed.
            e.printStackTrace();
        }
    }

    /**
     * Returns true when the store package is installed; getPackageInfo throws
     * NameNotFoundException when it is not, which maps to false.
     */
    private boolean checkStore(Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo("com.lenovo.leos.appstore.pad", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private void startAppStore(Context context, String sKeyword) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // The extension is appended as the keywords query parameter of the store search URI.
        Uri uri = Uri.parse("leapp://ptn/appsearch.do" + "?keywords="
                + sKeyword);
        intent.setData(uri);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            AppLogger.e(TAG, "App store does not exist.");
        }
    }

    /**
     * Returns false for anything FileUtils.isOnlyZip rejects so start can continue; archives open
     * in ArchiveActivity.
     */
    private boolean openZip(Context context, String filePath) {
        if (!FileUtils.isOnlyZip(filePath)) return false;
        ArchiveActivity.actionStart(context, filePath);
        return true;
    }

    /**
     * Returns false for non-PDF paths; PDFs are handed to FileUtils.openPdfFile and count as
     * opened.
     */
    private boolean openPubPdf(Context context, String filePath) {
        if (!FileUtils.isOnlyPdf(filePath)) return false;
        FileUtils.openPdfFile(context, filePath);
        return true;
    }

    /**
     * Looks up a saved default app for the file's category and launches it directly. Returns false
     * when no usable preference exists, so callers can fall through to their own routing. False is
     * also returned when the saved activity can no longer be found.
     */
    public static boolean openWithPreferenceSet(Context context, String filePath) {
        // A null result covers no matching category, no saved record, an uninstalled app, or a
        // record without an activity name.
        PreferenceInfo preferenceInfo = queryDefaultPreference(context, filePath);
        if (preferenceInfo == null) return false;
        File file = new File(filePath);
        String type = FileUtils.getMIMEType(file);
        Uri uri = null;
        if (AndroidDataAccess.isAndroidDataPath(filePath)) {
            uri = AndroidDataAccess.toUri(filePath);
        } else {
            uri = FileUtils.getShareUri(context, file, false);
        }
        Intent i = new Intent();
        i.setAction(Intent.ACTION_VIEW);
        i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        i.putExtra("supportMultipleTheme", true);
        // The URI is not null-checked here, so it goes to the permission grant and the intent as
        // it is.
        FileUtils.grantPermissionForUri(context, uri, i);
        i.setDataAndType(uri, type);
        // The saved package and activity make the intent explicit, bypassing intent resolution.
        i.setClassName(preferenceInfo.getPackageName(), preferenceInfo.getActivityName());
        // NEW_TASK lets the launch work from a Context that is not an Activity.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(i);
        } catch (ActivityNotFoundException e) {
            AppLogger.e(TAG, "preferred activity not found " + e.getMessage());
            return false;
        }
        return true;
    }

    private static PreferenceInfo queryDefaultPreference(Context context, String filePath) {
        // The checks below are separate ifs, not else-if, so when a path satisfies several tests
        // the last matching category wins; for example, a path accepted by both isCamera and
        // isAudio reads the AUDIO records.
        PreferenceDao preferenceDao = PreferenceDbManager.Companion.getInstance().getPreferenceDao();
        List<PreferenceInfo> preferenceInfos = null;
        if (FileUtils.isCamera(filePath)) {//camera
            preferenceInfos = preferenceDao.getRecordWithType(PreferenceType.VIDEO.value());
        }

        if (FileUtils.isAudio(filePath)) { //audio
            preferenceInfos = preferenceDao.getRecordWithType(PreferenceType.AUDIO.value());
        }

        if (FileUtils.isOnlyPdf(filePath)) { //pdf
            preferenceInfos = preferenceDao.getRecordWithType(PreferenceType.PDF.value());
        }

        if (FileUtils.isOnlyWord(filePath)) { //word
            preferenceInfos = preferenceDao.getRecordWithType(PreferenceType.WORD.value());
        }

        if (FileUtils.isOnlyExcel(filePath)) { //excel
            preferenceInfos = preferenceDao.getRecordWithType(PreferenceType.EXCEL.value());
        }

        if (FileUtils.isOnlyPPT(filePath)) { //ppt
            preferenceInfos = preferenceDao.getRecordWithType(PreferenceType.POWERPOINT.value());
        }

        if (FileUtils.isOnlyTxt(filePath)) { //txt
            preferenceInfos = preferenceDao.getRecordWithType(PreferenceType.TEXT.value());
        }

        if (FileUtils.isOnlyZip(filePath)) { //zip
            preferenceInfos = preferenceDao.getRecordWithType(PreferenceType.ZIP.value());
        }

        // No category matched, or the category has no saved record.
        if (preferenceInfos == null || preferenceInfos.isEmpty()) return null;
        // Only the first record of the category is used.
        PreferenceInfo preferenceInfo = preferenceInfos.get(0);
        if (preferenceInfo != null) {
            // Clear the stored preference when its app is no longer installed
            if (!FileUtils.isAppAvilible(context, preferenceInfo.getPackageName())) {
                preferenceInfo.setPackageName(null);
                preferenceInfo.setActivityName(null);
                preferenceInfo.setAppName(null);
                preferenceInfo.setActivityLabel(null);
                PreferenceDbManager.Companion.getInstance().getPreferenceDao()
                        .update(preferenceInfo);
            } else if (preferenceInfo.getActivityName() != null) {
                return preferenceInfo;
            }
        }
        return null;
    }

    /**
     * Tries the COM_MOTO_GALLERY movie activity first, then the COM_ZUI_GALLERY one, stopping at
     * the first that starts.
     */
    private boolean tryToPlayVideoUseGallery(Context context, String filePath, String MIMEType) {
        boolean success = tryToPlayVideoUseGallery(context, filePath, MIMEType, GALLERY_MOTO);
        if (success) return true;
        success = tryToPlayVideoUseGallery(context, filePath, MIMEType, GALLERY_ZUI);
        if (success) return true;
        return false;
    }

    private boolean tryToPlayVideoUseGallery(Context context, String filePath, String MIMEType, int whichGallery) {
        // Guards against selector values other than the two constants.
        if (whichGallery != GALLERY_MOTO && whichGallery != GALLERY_ZUI) return false;
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("supportMultipleTheme", true);
        ComponentName comp = null;
        if (whichGallery == GALLERY_ZUI) {
            comp = new ComponentName(COM_ZUI_GALLERY, COM_ZUI_GALLERY_APP_MOVIEACTIVITY);
        } else { //GALLERY_MOTO
            comp = new ComponentName(COM_MOTO_GALLERY, COM_MOTO_GALLERY_APP_MOVIEACTIVITY);
        }
        intent.setComponent(comp);
        // The action is replaced with ACTION_MAIN after the component is set; the explicit
        // component alone decides which activity receives the data.
        intent.setAction(Intent.ACTION_MAIN);
        Uri uri = null;
        if (AndroidDataAccess.isAndroidDataPath(filePath)) {
            uri = AndroidDataAccess.toUri(filePath);
        } else {
            uri = FileUtils.getShareUri(context, new File(filePath), false);
        }

        AppLogger.d(TAG, "start :: uri = " + uri);

        // The URI is passed as built, even when null; any launch failure is handled by the catch
        // below.
        intent.setDataAndType(uri, MIMEType);
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            // gallery not installed or cannot handle the video
        }
        return false;
    }

    /**
     * Called when the store dialog's cancel button is pressed, when back is pressed on it, and on
     * any reported dismissal, so one cancellation may trigger several calls.
     */
    public interface OpenFileCallback {
        void onOpenStoreCanceled();
    }

}
