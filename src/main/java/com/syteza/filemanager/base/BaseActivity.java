/*
 * Shared base for the app's screens. It walks the user through a consent dialog before startup
 * work, checks storage and notification access, and builds a custom toolbar from the options menu.
 * onCreate calls checkCTA, which either asks FeatureFlags.checkAgreement or shows one of two local
 * dialogs chosen by a device-brand check. Each accepting path stores consent flags through
 * SettingTools and then runs onCtaConfirm and storagePermissionWarningIfNeed. The stage of the
 * stepped dialog is kept in dialogType and survives recreation through the saved-instance bundle.
 * When a subclass returns true from needDecorateMenu, onCreatePanelMenu moves menu items into
 * toolbar views and keeps the rest for a popup opened from an overflow item.
 */
package com.syteza.filemanager.base;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.lenovo.leos.cloud.lcp.common.util.BlurUtils;
import com.lenovo.leos.cloud.lcp.common.util.DeviceKeyMonitor;
import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.lenovo.leos.cloud.lcp.common.util.SettingTools;
import com.lenovo.leos.cloud.lcp.ui.NotificationUtil;
import com.lenovo.lsf.lenovoid.R;
import com.syteza.filemanager.AboutActivity;
import com.syteza.filemanager.MainActivity;
import com.syteza.filemanager.ManageStorageFragment;
import com.syteza.filemanager.UsbTransferActivity;
import com.syteza.filemanager.absstorage.IStorage;
import com.syteza.filemanager.aiFileService.AiFileServiceClient;
import com.syteza.filemanager.aiSearch.xiaotian.SearchActivity;
import com.syteza.filemanager.common.PermissionActivity;
import com.syteza.filemanager.dialog.CommonMotoStyleDialog;
import com.syteza.filemanager.globalSearch.GlobalSearchActivity;
import com.syteza.filemanager.model.BaseViewModel;
import com.syteza.filemanager.sync.SyncHolder;
import com.syteza.filemanager.utils.AppLogger;
import com.syteza.filemanager.utils.DeviceDisplayUtils;
import com.syteza.filemanager.utils.DeviceInfoUtils;
import com.syteza.filemanager.utils.HideApiUtils;
import com.syteza.filemanager.utils.LocaleUtils;
import com.syteza.filemanager.utils.SystemUiUtils;
import com.syteza.filemanager.utils.ThemeUtil;
import com.syteza.filemanager.utils.ToastUtil;
import com.syteza.filemanager.utils.TrackEvents;
import com.syteza.filemanager.StatusBarUtils;
import com.syteza.filemanager.widget.CtaContentView;
import com.syteza.filemanager.widget.FmSearchView;

import com.syteza.filemanager.utils.net.Networks;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.ArrayList;

import app.dialog.CompatDialog;
import app.dialog.DialogBuilderProxy;

import feature.FeatureFlags;

import com.syteza.filemanager.DialogUtil.FileManagerDialogHelper;

import zui.app.MessageDialog;

/**
 * Also receives key callbacks from DeviceKeyMonitor, through onRecentClick, and serves as the
 * IFragmentInteractionListener that hosted fragments call for toolbar width and mode changes.
 */
public abstract class BaseActivity extends PermissionActivity implements IFragmentInteractionListener,
        DeviceKeyMonitor.OnKeyListener {
    /**
     * Request code for the runtime permission prompts that requestStoragePermissions issues on
     * every path other than all-files access.
     */
    protected static final int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * Dialog built by showCtaZuiDialog. It is kept so showCtaMotoDialog can close it and
     * isPrivacyDlgShowing can report it.
     */
    private Dialog privacyDialog = null;

    /**
     * Created in onCreate with this activity as its listener, and unregistered in onDestroy.
     */
    private DeviceKeyMonitor deviceKeyMonitor = null;

    /**
     * 存储权限申请请求码
     */
    public static final int REQUEST_MANAGER_EXTERNAL_STORAGE = 820;
    public static final int REQUEST_MANAGER_EXTERNAL_STORAGE_PAGE = 821;
    /**
     * 回收站数据集更新请求码
     */
    public static final int REQUEST_RECYCLE_BIN_DATASET_UPDATED = 822;

    protected TextView mActionBarTitle;
    /**
     * Wall-clock milliseconds taken in onCreate, left for subclasses to read.
     */
    protected long start;
    /**
     * DialogFragment built by showCtaMotoDialog. Each stage change replaces it, and
     * showCtaZuiDialog dismisses it first.
     */
    private CommonMotoStyleDialog ctaDialog = null;
    // CTA 弹窗阶段：1 首次协议确认，2 拒绝后的再次确认，3 可取消
    private int dialogType = 1;

    /**
     * If PRIVACY_DIALOG is already stored, the flags are written again and the post-consent steps
     * run with no dialog at all. Otherwise the dialog style depends on
     * DeviceInfoUtils.isLenovoBrand.
     */
    private void showPrivacyDialogIfNeed(Bundle savedInstanceState) {
        if (SettingTools.readBoolean("PRIVACY_DIALOG", false)) {
            SettingTools.saveBoolean("CTA_CONFIRMED", true);
            SettingTools.saveBoolean("PRIVACY_DIALOG", true);
            onCtaConfirm(savedInstanceState);
            storagePermissionWarningIfNeed(this);
            return;
        }
        if (DeviceInfoUtils.isLenovoBrand()) {
            showCtaZuiDialog(savedInstanceState);
        } else {
            // The first-run layout is used only while IS_FIRST_IN is still true and this screen is
            // not GlobalSearchActivity.
            showCtaMotoDialog(SettingTools.readBoolean("IS_FIRST_IN", true) && !(this instanceof GlobalSearchActivity), savedInstanceState);
        }
    }

    /**
     * Single-step agreement dialog: a text with two tappable agreement names, plus agree and
     * disagree buttons. Agreeing runs the same bookkeeping as confirmCTA but leaves CTA_BASIC
     * unwritten. Disagreeing finishes this activity.
     */
    private void showCtaZuiDialog(Bundle savedInstanceState) {
        if (ctaDialog != null) {
            ctaDialog.dismissAllowingStateLoss();
        }
        String userPrivacy = getResources().getString(R.string.user_privacy_agreement);
        String serverCenter = getResources().getString(R.string.server_center_agreement);
        // Both names are formatted into privacy_words so the spans below can find them by text.
        // Both must appear in the result: indexOf returns -1 for a missing name, and setSpan would
        // then get an invalid range.
        String privacyWords = getResources().getString(R.string.privacy_words, userPrivacy, serverCenter);
        SpannableString spannableString = new SpannableString(privacyWords);
        // Opens the bundled privacy page in AboutActivity by passing it through the url extra.
        ClickableSpan privacySpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Intent aboutAct = new Intent(BaseActivity.this, AboutActivity.class);
                aboutAct.putExtra("url", "file:///android_asset/lefile-android-privacy.html");
                startActivity(aboutAct);

                LogUtil.d("BaseActivity", "privacySpan");
            }

            // Removes the default underline and paints the link in the accent color. The second
            // span does the same.
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setColor(getResources().getColor(R.color.colorPrimaryZuiCompat));
            }
        };
        // The span covers only the first occurrence of the name in the formatted text.
        spannableString.setSpan(privacySpan,
                privacyWords.indexOf(userPrivacy),
                privacyWords.indexOf(userPrivacy) + userPrivacy.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        // Hands the agreement address to whatever app handles ACTION_VIEW for it. No fallback
        // exists if none does.
        ClickableSpan serverCenterSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                LogUtil.d("BaseActivity", "serviceSpan");
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://terms.example/user-agreement.html"));
                startActivity(intent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setColor(getResources().getColor(R.color.colorPrimaryZuiCompat));
            }
        };
        spannableString.setSpan(serverCenterSpan,
                privacyWords.indexOf(serverCenter),
                privacyWords.indexOf(serverCenter) + serverCenter.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        boolean isInMultiWindowMode = isInMultiWindowMode();
        int windowHeight = getWindowHeight();
        int dialogHeightRequired = getResources().getDimensionPixelOffset(R.dimen.privacy_agreement_dialog_height_leastlimit);
        AppLogger.error("PermissionActivity", "showPrivacyDialogIfNeed windowHeight: " + windowHeight);
        // Picks the scrollable layout when the window is shorter than the dialog's minimum height,
        // or when the activity is in multi-window mode. Example: a minimum of 800 px against a 700
        // px window gives true whatever the mode. Against 2000 px the result follows
        // isInMultiWindowMode.
        boolean luck = dialogHeightRequired <= windowHeight ? isInMultiWindowMode : true;
        View contentView;
        if (luck) {
            contentView = getLayoutInflater().inflate(R.layout.dialog_custom_scroll, null, false);
        } else {
            contentView = getLayoutInflater().inflate(R.layout.dialog_custom, null, false);
        }

        TextView content = contentView.findViewById(R.id.tv_tips);
        content.setText(spannableString);
        // LinkMovementMethod is what passes taps on the text to the ClickableSpans. Without it the
        // links would not respond.
        content.setMovementMethod(LinkMovementMethod.getInstance());
        ScrollView scrollView = contentView.findViewById(R.id.sv_tips);

        privacyDialog = new DialogBuilderProxy(this)
                .setTitle(R.string.privacy_policy_title)
                .setMessage("")
                .setView(contentView)
                .setPositiveButton(R.string.agree_and_continue, (dialog, which) -> {
                    TrackEvents.INSTANCE.trackEvent("Privacy_agreement", "System", "agree", null, null, null);
                    FeatureFlags.setAgreed(true);
                    FeatureFlags.setConfirmed(true);
                    SettingTools.saveBoolean("CTA_CONFIRMED", true);
                    SettingTools.saveBoolean("PRIVACY_DIALOG", true);
                    onCtaConfirm(savedInstanceState);
                    storagePermissionWarningIfNeed(this);
                    // IS_FIRST_IN is cleared on both buttons, so the next launch is no longer
                    // treated as the first.
                    SettingTools.saveBoolean("IS_FIRST_IN", false);
                })
                .setNegativeButton(getString(R.string.disagree), (dialog, which) -> {
                    SettingTools.saveBoolean("IS_FIRST_IN", false);
                    finish();
                })
                .create();
        // The casts rely on the builder returning a MessageDialog on pad layouts and a
        // CompatDialog elsewhere. Any other type would throw ClassCastException.
        if (DeviceInfoUtils.isPadByResource(this)) {
            ((MessageDialog) privacyDialog).setCancelableOnOrientation(false);
        } else {
            ((CompatDialog) privacyDialog).setLayoutMode(false);
        }
        privacyDialog.show();
        // Window flags are applied after show(), once the dialog window exists. FLAG_NOT_FOCUSABLE
        // keeps that window from taking input focus.
        if (privacyDialog.getWindow() != null) {
            privacyDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            privacyDialog.getWindow().setGravity(Gravity.CENTER);
        }
    }

    /**
     * 请求存储权限
     */
    public void requestStoragePermissions(Context context) {
        // Three tiers. An app targeting API 30+ running on Android 11+ is sent to the
        // all-files-access settings page, and the result returns to onActivityResult with
        // REQUEST_MANAGER_EXTERNAL_STORAGE. Otherwise Android 13+ asks for the three media
        // permissions, and older releases ask for read and write external storage. The runtime
        // prompts appear only when at least one of the permissions is missing.
        final int sdkInt = Build.VERSION.SDK_INT;
        if (checkTargetSDK(context) && sdkInt >= Build.VERSION_CODES.R) {
            try {
                // 请求 MANAGE_EXTERNAL_STORAGE 权限
                Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                Uri uri = Uri.parse("package:" + getPackageName());
                intent.setData(uri);
                startActivityForResult(intent, REQUEST_MANAGER_EXTERNAL_STORAGE);
            } catch (Exception e) {
                AppLogger.error("PermissionActivity", e.getMessage());
            }
        } else {
            if (sdkInt >= Build.VERSION_CODES.TIRAMISU) {
                boolean storagePermission = checkSelfPermission(Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED
                        && checkSelfPermission(Manifest.permission.READ_MEDIA_VIDEO) == PackageManager.PERMISSION_GRANTED
                        && checkSelfPermission(Manifest.permission.READ_MEDIA_AUDIO) == PackageManager.PERMISSION_GRANTED;
                if (!storagePermission) {
                    // 缺少权限则申请
                    String[] permissions = new String[]{
                            Manifest.permission.READ_MEDIA_IMAGES,
                            Manifest.permission.READ_MEDIA_VIDEO,
                            Manifest.permission.READ_MEDIA_AUDIO,
                    };
                    requestPermissions(permissions, REQUEST_EXTERNAL_STORAGE);
                }
            } else {
                boolean storagePermission = (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                        checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
                if (!storagePermission) {
                    // 缺少权限则申请
                    String[] permissions = new String[]{
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    };
                    requestPermissions(permissions, REQUEST_EXTERNAL_STORAGE);
                }
            }
        }
    }

    /**
     * 请求通知权限
     */
    public void requestNotificationPermissions(Context context) {
        // On Android 13+, the permission is treated as granted unless it is exactly
        // PERMISSION_DENIED. When no rationale is expected (never asked, or permanently refused),
        // it goes to enableNotification. When a rationale is expected, the system prompt is shown
        // directly, but only if this process has not warned yet. Older releases check the user's
        // notification toggle instead.
        final int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt >= Build.VERSION_CODES.TIRAMISU) {
            boolean granted = ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_DENIED;
            if (!granted) {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.POST_NOTIFICATIONS)) {
                    enableNotification(context);
                } else {
                    if (!NotificationUtil.notificationPermissionWarned) {
                        requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, 100);
                    }
                }
            }
        } else {
            boolean isNotificationEnabled = NotificationManagerCompat.from(context).areNotificationsEnabled();
            if (!isNotificationEnabled) {
                enableNotification(context);
            }
        }
    }

    /**
     * On 13+ it asks for POST_NOTIFICATIONS with request code 100. Earlier releases open the app's
     * notification settings. If that launch throws, it opens the app details page instead.
     */
    private void enableNotification(Context context){
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, 100);
            } else {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
                context.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", context.getPackageName(), null);
            intent.setData(uri);
            context.startActivity(intent);
        }
    }

    /**
     * API level 30 is Android 11 (R), where MANAGE_EXTERNAL_STORAGE applies. The all-files path
     * also needs the running release to be R or later, which callers check separately.
     */
    public static boolean checkTargetSDK(Context context) {
        return context.getApplicationInfo().targetSdkVersion >= 30;
    }

    /**
     * 检查存储权限
     */
    public boolean hasStoragePermissions(Context context) {
        // Uses the same conditions as requestStoragePermissions, so a check and a request agree on
        // which permission set is meant. Example: an app targeting 29 on Android 13 checks the
        // three media permissions, not all-files access.
        final int sdkInt = Build.VERSION.SDK_INT;
        if (checkTargetSDK(context) && sdkInt >= Build.VERSION_CODES.R) {
            return Environment.isExternalStorageManager();
        } else {
            if (sdkInt >= Build.VERSION_CODES.TIRAMISU) {
                return checkSelfPermission(Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED
                        && checkSelfPermission(Manifest.permission.READ_MEDIA_VIDEO) == PackageManager.PERMISSION_GRANTED
                        && checkSelfPermission(Manifest.permission.READ_MEDIA_AUDIO) == PackageManager.PERMISSION_GRANTED;
            } else {
                return (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
            }
        }
    }

    /**
     * 检查通知权限
     */
    public boolean hasNotificationPermissions(Context context) {
        // Uses the same not-DENIED test as requestNotificationPermissions on 13+. Earlier releases
        // fall back to areNotificationsEnabled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_DENIED;
        }
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    public void notificationPermissionWarningIfNeed(Context context) {
        // NotificationUtil.notificationPermissionWarned is a static flag shared with
        // requestNotificationPermissions. While it stays set, no activity built on this class
        // prompts again.
        if (NotificationUtil.notificationPermissionWarned) {
            return;
        }
        boolean hasPermission = hasNotificationPermissions(context);
        if (hasPermission) {
            LogUtil.d("PermissionActivity", "Has Notification Permission");
        } else {
            LogUtil.d("PermissionActivity", "Has No Notification Permission");
            // Android 13+ goes straight to the system prompt. Older releases first show a
            // non-cancelable explanation, and its positive button leads to the settings page
            // through requestNotificationPermissions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                requestNotificationPermissions(context);
            } else {
                new FileManagerDialogHelper.Builder(this)
                        .setCancelable(false)
                        .setTitle(R.string.cast_permission)
                        .setMessage(R.string.notification_permission_rationale)
                        .setPositiveButton(R.string.post_notificaiton_permission_warning_yes,
                                (dialog, which) -> requestNotificationPermissions(context))
                        .setNegativeButton(R.string.permission_negative_btn_text,
                                (dialog, which) -> dismissDialog())
                        .create().show();
            }
            // Set whatever the user chooses, so a refusal is not asked about again.
            NotificationUtil.notificationPermissionWarned = true;
        }
    }

    /**
     * 缺少存储权限时显示存储管理页面
     */
    protected void storagePermissionWarningIfNeed(Context context) {
        // Missing access is not requested here. Instead ManageStorageFragment is shown with
        // from=1, and only if the current layout has permission_rationale_container.
        boolean hasPermission = hasStoragePermissions(context);
        if (hasPermission) {
            LogUtil.d("PermissionActivity", "Has Storage Permission");
        } else {
            LogUtil.d("PermissionActivity", "Has No Storage Permission");
            Bundle bundle = new Bundle();
            bundle.putInt("from", 1);

            gotoManageStorageFragment(bundle);
        }
    }

    /**
     * Stepped consent dialog driven by dialogType. Stage 1 shows the agreement with a checkbox and
     * exit/agree buttons. Stage 2 hides the content and asks whether to quit. Cancelling in stage
     * 1 moves to stage 2 and rebuilds the dialog; cancelling in stage 2 finishes the activity.
     * Confirming in stage 1 needs the checkbox and records CTA_BASIC false. Confirming in stage 2
     * records CTA_BASIC true.
     */
    private void showCtaMotoDialog(Boolean isFirst, Bundle savedInstanceState) {
        // Keeps a single consent dialog on screen by closing a showing showCtaZuiDialog dialog
        // first.
        if (privacyDialog != null && privacyDialog.isShowing()) {
            privacyDialog.dismiss();
        }
        // The stage-2 rebuild from the cancel listener always passes false, so only the first
        // dialog can use the first-run layout.
        ctaDialog = new CommonMotoStyleDialog(isFirst ? R.layout.dialog_cta_moto_first : R.layout.dialog_cta_moto);
        CtaContentView ctaContentView = new CtaContentView(this, dialogType);
        ctaDialog.setCancelText(getString(dialogType == 1 ?
                        R.string.cta_content_exit : R.string.disagree))
                .setConfirmText(getString(dialogType == 1 ?
                        R.string.agree : R.string.cta_content_agree_go_on))
                .setTitle(getString(dialogType == 1 ?
                        R.string.cta_protocol_title : R.string.cta_quit_title))
                .setCheckText(dialogType == 1 ?
                        getString(R.string.cta_checkbox_text) : null)
                .setCancelableOption(dialogType == 3)
                .setContentVisible(dialogType != 2)
                .setCustomView(ctaContentView)
                .setCancelableOption(false)
                .setDimAmount(this instanceof GlobalSearchActivity ? 0f : 0.6f)
                .setCancelListener(() -> {
                    ctaDialog.dismissAllowingStateLoss();
                    SettingTools.saveBoolean("IS_FIRST_IN", false);
                    if (dialogType == 1) {
                        dialogType = 2;
                        showCtaMotoDialog(false, savedInstanceState);
                    } else if (dialogType == 2) {
                        finish();
                    }
                })
                .setConfirmListener(() -> {
                    if (dialogType == 1) {
                        // When isRetained is false the dialog stays open, only a toast is shown,
                        // and no flags are written.
                        if (ctaDialog.isRetained()) {
                            ctaDialog.dismissAllowingStateLoss();
                            confirmCTA(false, savedInstanceState);
                        } else {
                            ToastUtil.show(getBaseContext(), "请勾选同意后再点击");
                        }
                    } else if (dialogType == 2) {
                        ctaDialog.dismissAllowingStateLoss();
                        confirmCTA(true, savedInstanceState);
                    }
                    // Runs on every confirm click, including a stage-1 click that was turned away.
                    SettingTools.saveBoolean("IS_FIRST_IN", false);
                })
                .setOnCheckedListener(isChecked -> logCheckedChange(isChecked));
        // Shown as a DialogFragment tagged "cta", which lets isPrivacyDlgShowing test it through
        // isDialogFragmentShowing.
        ctaDialog.show(getSupportFragmentManager(), "cta");
    }

    /**
     * Full consent path. It tracks the event, sets both FeatureFlags, and stores three
     * SettingTools flags before onCtaConfirm, so sync sees the agreement. The storage check comes
     * last.
     */
    private void confirmCTA(boolean isBasic, Bundle savedInstanceState) {
        TrackEvents.INSTANCE.trackEvent("Privacy_agreement", "System",
                "agree", null, null, null);
        FeatureFlags.setAgreed(true);
        FeatureFlags.setConfirmed(true);
        SettingTools.saveBoolean("CTA_CONFIRMED", true);
        SettingTools.saveBoolean("PRIVACY_DIALOG", true);
        SettingTools.saveBoolean("CTA_BASIC", isBasic);
        onCtaConfirm(savedInstanceState);
        storagePermissionWarningIfNeed(this);
    }

    /**
     * Overload for subclasses: it stores the same flags but skips tracking and onCtaConfirm, so no
     * sync is started from here.
     */
    protected void confirmCTA(boolean isBasic) {
        FeatureFlags.setAgreed(true);
        FeatureFlags.setConfirmed(true);
        SettingTools.saveBoolean("CTA_CONFIRMED", true);
        SettingTools.saveBoolean("PRIVACY_DIALOG", true);
        SettingTools.saveBoolean("CTA_BASIC", isBasic);
        storagePermissionWarningIfNeed(this);
    }

    private static void logCheckedChange(boolean isChecked) {
        LogUtil.d("BaseActivity", "checked ：" + isChecked);
    }

    /**
     * Height in pixels reported by the default display's metrics. It is compared with the
     * agreement dialog's minimum height.
     */
    private int getWindowHeight() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    protected void checkCTA(Bundle savedInstanceState) {
        // When the privacy dialog was accepted before, or SearchActivity reports it was created,
        // the decision is delegated to FeatureFlags.checkAgreement instead of a local dialog.
        if(!needShowPrivacy() || SearchActivity.Companion.isCreated()){
            FeatureFlags.checkAgreement(this, new FeatureFlags.Callback() {
                private void finishActivity() {
                    finish();
                }

                @Override
                public void onRejected() {
                    // finish() goes through runOnUiThread, so it runs on the UI thread whichever
                    // thread delivers the rejection.
                    runOnUiThread(this::finishActivity);
                }

                @Override
                public void onAccepted() {
                    SettingTools.saveBoolean("CTA_CONFIRMED", true);
                    onCtaConfirm(savedInstanceState);
                    storagePermissionWarningIfNeed(BaseActivity.this);
                }
            });
        } else{
            showPrivacyDialogIfNeed(savedInstanceState);
        }
    }

    /**
     * True until PRIVACY_DIALOG has been stored by one of the accepting paths.
     */
    protected boolean needShowPrivacy() {
        return !SettingTools.readBoolean("PRIVACY_DIALOG", false);
    }

    protected String getPageInfo() {
        return "";
    }

    /**
     * Post-consent entry point. It initialises DeviceInfoUtils and then runs the no-argument hook
     * that subclasses override.
     */
    protected void onCtaConfirm(Bundle savedInstanceState) {
        DeviceInfoUtils.init(this);
        onCtaConfirm();
    }

    protected void onCtaConfirm() {
        // Sync starts only while FeatureFlags reports agreement.
        if (FeatureFlags.isAgreed()) {
            SyncHolder.start(this);
        }
    }

    public void syncAiSearchStateToAiFileService(Boolean isOn) {
        // Binds through the application context rather than this activity. The binding is released
        // again in onStop.
        AiFileServiceClient.INSTANCE.bindAndChangeState(getApplicationContext(), isOn);
    }

    @Override
    protected void onStop() {
        super.onStop();
        AiFileServiceClient.INSTANCE.unbindService();
    }

    /**
     * 当前网络环境：-1 网络不可用，1 Wi-Fi，0 其他
     */
    protected int currentNetworkEnv() {
        // Returns -1 when no network is available, 1 for Wi-Fi and 0 for any other connection. A
        // toast appears only in the no-network case.
        if (Networks.isNetworkAvailable(this)) {
            if (Networks.isWIFI(this)) {
                return 1;
            } else {
                return 0;
            }
        }
        Toast.makeText(this, R.string.net_err, Toast.LENGTH_SHORT).show();
        return -1;
    }

    protected void trackPageStart() {
    }

    protected void trackPageEnd() {
    }

    public boolean isDialogFragmentShowing(DialogFragment dialogFragment) {
        // False for a null fragment, for a fragment whose dialog has not been created yet, and for
        // a hidden dialog.
        return dialogFragment != null && dialogFragment.getDialog() != null && dialogFragment.getDialog().isShowing();
    }

    /**
     * The two overlay layers that onRecentClick adds, and the decor view that holds them. They are
     * kept so restoreUi can remove them.
     */
    private ImageView imageView = null;
    private ImageView imageViewOne = null;
    private ViewGroup group = null;

    protected FmSearchView searchView;
    protected Toolbar toolbar;
    protected ActionBar mActionBar;
    /**
     * Every item of the last decorated options menu. It is kept after the menu is cleared so
     * showOverflow can rebuild the non-action items.
     */
    private ArrayList<MenuItem> menuItems = new ArrayList<>();
    /**
     * Views that setActionBarActions placed in the toolbar. ImageViews among them are reused on
     * the next call.
     */
    private ArrayList<View> actions = new ArrayList<>();

    public boolean closeSearchIfNeed() {
        // Collapses an active search view, drops the reference and restores the normal toolbar.
        // Returning true lets onBackPressed stop there.
        if (searchView != null && searchView.isSearchActive()) {
            searchView.setIconified(true);
            searchView = null;
            setSearchMode(false);
            return true;
        }
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Returning true marks the event as handled, so no view receives touches while
        // HideApiUtils reports the activity as not resumed.
        if (!HideApiUtils.isResumed(this)) {
            return true;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onBackPressed() {
        // Order: an open search closes first, then a subclass may claim the press. MainActivity
        // then finishes directly instead of using the default back handling.
        if (closeSearchIfNeed()) {
            return;
        }
        if (onInterceptBackPressed()) {
            return;
        }
        if (this instanceof MainActivity) {
            finish();
        } else {
            super.onBackPressed();
        }
    }

    protected boolean onInterceptBackPressed() {
        return false;
    }

    protected void onActionBarBackupClick() {
    }

    protected void onLoginSuccess(String lps, String realmId) {
    }

    protected void onLoginFailed(int resultCode, String errMsg) {
    }

    /**
     * Result codes: 0 means success with the token and realm, 1 means the server could not be
     * reached, 2 and 3 both go to onLoginFailed with the code, and any other code except 5 is
     * ignored.
     */
    protected void onCheckAccountResult(BaseViewModel.LoginState result) {
        if (result == null) {
            LogUtil.w("onCheckAccountResult", "state == null");
            return;
        }
        switch (result.getResultCode()) {
            case 0:
                onLoginSuccess(result.getLpsust(), result.getRealmId());
                break;
            case 1:
                onServerUnReachable();
                break;
            case 2:
            case 3:
                onLoginFailed(result.getResultCode(), result.getErrMsg());
                break;
            case 5:
                // Code 5 is not handled here; it throws IllegalArgumentException back to the
                // caller.
                throw new IllegalArgumentException("第三方登录了");
            default:
                break;
        }
    }

    protected void onServerUnReachable() {

    }

    /**
     * Applies the themed navigation bar, then the same status bar color in both modes. The last
     * argument to setStatusBarColor is false in dark mode and true otherwise.
     */
    protected void setStatus() {
        SystemUiUtils.applyThemeNavbar(this);
        if (ThemeUtil.Companion.isDarkMode(this)) {
            StatusBarUtils.setStatusBarColor(this.getWindow(), this.getResources().getColor(R.color.app_status_bar_color), false);
        } else {
            StatusBarUtils.setStatusBarColor(this.getWindow(), this.getResources().getColor(R.color.app_status_bar_color), true);
        }
    }

    /**
     * True while either consent dialog, from either style, is on screen.
     */
    protected boolean isPrivacyDlgShowing(){
        if(privacyDialog != null && privacyDialog.isShowing()){
            return true;
        }
        if(ctaDialog != null && isDialogFragmentShowing(ctaDialog)){
            return true;
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The key monitor and status bar setup come before the CTA check, so even screens that
        // skip the check get them.
        deviceKeyMonitor = new DeviceKeyMonitor(this, this);
        setStatus();
        DeviceDisplayUtils.logDeviceInfo(this);
        start = System.currentTimeMillis();
        // Restores the dialog stage, so a recreated activity reopens showCtaMotoDialog at the
        // stage the user had reached.
        if (savedInstanceState != null) {
            dialogType = savedInstanceState.getInt("cta_type", 1);
        }
        if (this instanceof UsbTransferActivity) {
            // Skip CTA check for UsbTransferActivity
            return;
        }
        checkCTA(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (deviceKeyMonitor != null) {
            deviceKeyMonitor.unregister();
        }
    }

    /**
     * Must run after the content view is set, because the toolbar and title view are found by id.
     * The action bar's own title is turned off, and onTitleChanged writes titles into
     * mActionBarTitle instead.
     */
    protected void setActionBar() {
        toolbar = findViewById(androidx.media3.cast.R.id.toolbar);
        mActionBarTitle = findViewById(zui.platform.R.id.action_bar_title);
        setSupportActionBar(toolbar);
        mActionBar = getSupportActionBar();
        if (mActionBar == null) {
            return;
        }
        mActionBar.setDisplayHomeAsUpEnabled(false);
        mActionBar.setDisplayShowTitleEnabled(false);
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        if (mActionBarTitle != null) {
            mActionBarTitle.setText(title);
        }
    }

    @SuppressLint("PrivateApi")
    protected boolean requiresActionButton(MenuItem item) {
        try {
            Method method = item.getClass().getDeclaredMethod("requiresActionButton");
            return (boolean) method.invoke(item);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    protected int getCustomActionBarWidth() {
        return 0;
    }

    @Override
    public int getActionBarWidth() {
        if (toolbar == null) {
            return 0;
        }
        return getCustomActionBarWidth();
    }

    @Override
    public void setCustomActionModeView(boolean show) {

    }

    @Override
    public void setEditMode(boolean isEditMode) {

    }

    public void setDarkStatusIcon(boolean bDark) {
        DeviceDisplayUtils.setLightStatusBar(getWindow(), bDark);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears any leftover overlay from onRecentClick. Page tracking starts only after
        // agreement, matching onPause.
        restoreUi();
        if (FeatureFlags.isAgreed()) {
            trackPageStart();
        }
    }

    /**
     * Rebuilds the toolbar from visible items. An item with its own action view has that view
     * added as is. Every other item becomes an ImageView, reused from the previous call where
     * possible or inflated otherwise, and is given the item's id, icon and enabled state. Views
     * from the previous call that were not reused are detached, and the new set is remembered for
     * the next call.
     */
    public void setActionBarActions(MenuItem[] actions) {
        if (actions == null) {
            return;
        }
        ArrayList<View> currentActions = new ArrayList<>();
        MenuItem search_menu = null;
        for (int i = 0; i < actions.length; i++) {
            MenuItem action = actions[i];
            if (!action.isVisible()) {
                continue;
            }
            View actionView = action.getActionView();
            if (actionView != null) {
                actionView.setEnabled(action.isEnabled());
                toolbar.addView(actionView);
                Toolbar.LayoutParams lp = (Toolbar.LayoutParams) actionView.getLayoutParams();
                if (lp != null) {
                    lp.gravity = Gravity.END;
                    actionView.setLayoutParams(lp);
                }
                // A search action view is put in toolbar mode and collapsed. Opening it stores it
                // in searchView, hides the other toolbar elements and reports the item as
                // selected.
                if (actionView instanceof FmSearchView) {
                    FmSearchView searchView1 = (FmSearchView) actionView;
                    searchView1.enableToolbarMode();
                    searchView1.setQueryHint(action.getTitle());
                    searchView1.setIconified(true);
                    search_menu = action;
                    searchView1.setOnSearchClickListener(v -> {
                        this.searchView = (FmSearchView) action.getActionView();
                        setSearchMode(true);
                        onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, action);
                    });
                }
                currentActions.add(actionView);
                continue;
            }
            ImageView actionImage = null;
            // Takes views from the front of the previous list. A taken view that is not an
            // ImageView is not reused, and a new image is inflated instead.
            if (this.actions.size() > 0) {
                View view = this.actions.remove(0);
                if (view instanceof ImageView) {
                    actionImage = (ImageView) view;
                }
            }
            if (actionImage == null) {
                actionImage = (ImageView) LayoutInflater.from(this).inflate(R.layout.action_bar_action_item, toolbar, false);
            } else if (actionImage.getParent() != null) {
                ((ViewGroup) actionImage.getParent()).removeView(actionImage);
            }
            actionImage.setEnabled(action.isEnabled());
            actionImage.setVisibility(View.VISIBLE);
            actionImage.setId(action.getItemId());
            actionImage.setOnClickListener(v -> onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, action));
            actionImage.setImageDrawable(actions[i].getIcon());

            Toolbar.LayoutParams lp = (Toolbar.LayoutParams) actionImage.getLayoutParams();
            if (lp == null) {
                lp = new Toolbar.LayoutParams(getResources().getDimensionPixelOffset(R.dimen.action_bar_action_width),
                        getResources().getDimensionPixelOffset(R.dimen.toolbar_action_image_height));
            }
            // Only index 0 of the array gets the start margin. When onCreatePanelMenu adds an
            // overflow item, that item is at index 0.
            if (i == 0) {
                lp.setMarginStart(getResources().getDimensionPixelOffset(R.dimen.action_bar_action_margin_start));
            }
            lp.gravity = Gravity.END;
            actionImage.setLayoutParams(lp);
            toolbar.addView(actionImage);
            currentActions.add(actionImage);
        }
        // Whatever remains in the old list was not reused and is removed from the toolbar.
        for (View action : this.actions) {
            if (action.getParent() != null) ((ViewGroup) action.getParent()).removeView(action);
        }
        // Any search left open from the previous set is collapsed before the lists are swapped.
        closeSearchIfNeed();
        this.actions.clear();
        this.actions.addAll(currentActions);
        // A search item whose view is still active is put back into search mode.
        if (search_menu != null && search_menu.getActionView() instanceof FmSearchView
                && ((FmSearchView) search_menu.getActionView()).isSearchActive()) {
            searchView = (FmSearchView) search_menu.getActionView();
            setSearchMode(true);
            onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, search_menu);
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("cta_type", dialogType);
    }

    /**
     * Needs setActionBar to have found both the action bar and the title view, because both are
     * dereferenced without null checks.
     */
    public void setSearchMode(boolean inSearchMode) {
        mActionBar.setDisplayHomeAsUpEnabled(!inSearchMode);
        hideOtherElementInToolbar(inSearchMode);
    }

    private void hideOtherElementInToolbar(boolean inSearchMode) {
        mActionBarTitle.setVisibility(inSearchMode ? View.GONE : View.VISIBLE);

        // Only the ImageView actions are hidden. A search view added as an action view stays
        // visible.
        for (View action : actions) {
            if (action instanceof ImageView) {
                action.setVisibility(inSearchMode ? View.GONE : View.VISIBLE);
            }
        }
    }

    @Override
    public boolean onCreatePanelMenu(int featureId, Menu menu) {
        // Splits the inflated menu: every item goes into menuItems, and items that need action
        // buttons also go to the toolbar. Example: 5 items of which 2 need buttons leave 3 for the
        // popup, so an overflow item is placed first. If all 5 need buttons, no overflow item is
        // added.
        if (needDecorateMenu() && featureId == Window.FEATURE_OPTIONS_PANEL) {
            boolean mus = super.onCreatePanelMenu(featureId, menu);
            // 收集所有菜单项，需要显示为 Action 的另外单独列出
            menuItems.clear();
            ArrayList<MenuItem> actionItems = new ArrayList<>();
            for (int i = 0; i < menu.size(); i++) {
                MenuItem item = menu.getItem(i);
                if (requiresActionButton(item)) {
                    actionItems.add(item);
                }
                menuItems.add(item);
            }
            if (menuItems.size() > actionItems.size()) {
                MenuItem overflow = menu.add(Menu.NONE, R.id.menu_overflow, 0, "overflow");
                overflow.setIcon(zui.platform.R.drawable.ic_menu_moreoverflow_zui);
                actionItems.add(0, overflow);
            }
            setActionBarActions(actionItems.toArray(new MenuItem[0]));
            // Clearing leaves the platform with no menu of its own to show. The toolbar views and
            // menuItems now carry every item.
            menu.clear();
            return mus;
        }
        return super.onCreatePanelMenu(featureId, menu);
    }

    protected boolean needDecorateMenu() {
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_overflow) {
            // The overflow item opens the popup and is never passed to the default handling.
            showOverflow(item);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showOverflow(MenuItem item) {
        // The anchor can be found because setActionBarActions gives each toolbar image the id of
        // its item.
        View anchor = toolbar.findViewById(item.getItemId());
        if (anchor == null) {
            AppLogger.error("showOverflow", "no anchor view");
            return;
        }
        PopupMenu popupMenu = new PopupMenu(this, anchor, Gravity.END);
        for (MenuItem menuItem : menuItems) {
            // Rebuilt on every opening from menuItems. It skips items that have action buttons and
            // hidden items, and copies each item's enabled state.
            if (!requiresActionButton(menuItem) && menuItem.isVisible()) {
                popupMenu.getMenu()
                        .add(menuItem.getGroupId(),
                                menuItem.getItemId(),
                                menuItem.getOrder(),
                                menuItem.getTitle())
                        .setEnabled(menuItem.isEnabled());
            }
        }
        popupMenu.setOnMenuItemClickListener(menuItem -> {
            return onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menuItem);
        });
        popupMenu.show();
    }

    @Override
    public Resources getResources() {
        // Every resource lookup made through this activity, including the ones above, passes
        // through LocaleUtils.applySimplifiedChinese.
        return LocaleUtils.applySimplifiedChinese(this, super.getResources());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Page tracking ends only after agreement, matching the start in onResume.
        if (FeatureFlags.isAgreed()) {
            trackPageEnd();
        }
    }

    /**
     * Covers the screen with two full-size layers added to the decor view: a blurred screenshot of
     * this activity, and a solid color layer on top of it. Layers from an earlier call are removed
     * first, so they do not pile up. Tapping either layer, gaining window focus, or resuming
     * removes both.
     */
    @Override
    public void onRecentClick() {
        group = (ViewGroup) getWindow().getDecorView();
        if (imageView != null) {
            group.removeView(imageView);
        }
        if (imageViewOne != null) {
            group.removeView(imageViewOne);
        }
        imageView = new ImageView(this);
        imageViewOne = new ImageView(this);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        imageView.setLayoutParams(layoutParams);
        imageViewOne.setLayoutParams(layoutParams);
        imageViewOne.setBackgroundColor(getResources().getColor(R.color.lefile_shot_screen_bg));
        Bitmap bitmap = BlurUtils.rsBlur(this, BlurUtils.activityShot(this), 25);
        imageView.setImageBitmap(bitmap);
        group.addView(imageView);
        group.addView(imageViewOne);
        imageView.setOnClickListener(v -> restoreUi());
        imageViewOne.setOnClickListener(v -> restoreUi());
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            restoreUi();
        }
    }

    /**
     * group is set only by onRecentClick, which also creates the layers, so the null checks
     * protect it too. The fields stay set after removal. Removing a view that is no longer a child
     * does nothing.
     */
    private void restoreUi() {
        if (imageView != null) {
            group.removeView(imageView);
        }
        if (imageViewOne != null) {
            group.removeView(imageViewOne);
        }
    }

    protected IStorage.Name getExtraStorageName(Intent intent) {
        // Accepts the storage name either as an IStorage.Name or as its constant name.
        // Enum.valueOf throws IllegalArgumentException for a string that matches no constant. A
        // missing extra or an empty string returns null.
        Serializable serializableExtra = intent.getSerializableExtra("com.syteza.filemanager.storage_name");
        if (serializableExtra instanceof String) {
            String name = (String) serializableExtra;
            if (!TextUtils.isEmpty(name)) {
                return Enum.valueOf(IStorage.Name.class, name);
            }
        } else if (serializableExtra instanceof IStorage.Name) {
            return (IStorage.Name) serializableExtra;
        }
        return null;
    }

    protected void setNavbarColor(@ColorInt int color) {
        Window window = getWindow();
        // The window needs FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS for setNavigationBarColor to take
        // effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setNavigationBarColor(color);
    }

    public void gotoManageStorageFragment(Bundle bundle) {
        FragmentManager fm = getSupportFragmentManager();
        // Does nothing if the storage fragment is already in the container, so repeated checks do
        // not stack replacements.
        if (fm.findFragmentById(R.id.permission_rationale_container) instanceof ManageStorageFragment) {
            return;
        }
        if (findViewById(R.id.permission_rationale_container) != null) {
            // commitAllowingStateLoss lets this run even after the state has been saved, for
            // example from the consent callbacks.
            fm.beginTransaction().replace(R.id.permission_rationale_container, ManageStorageFragment.newInstance(bundle)).commitAllowingStateLoss();
        }
    }

    public Toolbar getToolbar() {
        return toolbar;
    }
}
