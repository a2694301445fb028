/*
 * Shows the self-update dialog. Each prompt builds an Intent whose extras carry the dialog type,
 * an optional page name and the fields that SelfUpgradeInfo.attach adds. Those extras become the
 * arguments of an UpdateDialogFragment shown under the tag "upd", and no second dialog is shown
 * while one with that tag exists. The Activity passed in must be an AppCompatActivity, because the
 * code casts to it to get the fragment manager.
 */
package com.syteza.filemanager.upgrade;

import android.app.Activity;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.syteza.filemanager.trans.ISupportPageReport;

public class SelfUpdateNotifier {

    private static final String TAG = "SelfUpdateNotifier";

    /**
     * 展示软件更新对话框
     * 1、IPC动作
     * 2、Intent携带辅助说明
     */
    public static final String KEY_SHOW_SELFUPDATE_DIALOG = "type";

    public static final int SHOW_SELFUPDATE_DIALOG_UNKNOWN = 0;

    public static final int SHOW_SELFUPDATE_DIALOG_MSG = 1;

    public static final int SHOW_SELFUPDATE_DIALOG_INSTALL = 2;

    public static final int SHOW_SELFUPDATE_DIALOG_DOWNLOAD = 3;

    private static final String ACTION_SHOW_SELFUPDATE_DIALOG = "com.lenovo.leos.cloud.sync.SELF_UPDATE_DIALOG";

    /**
     * 当版本升级启动时，程序主动提示用户
     */
    static void promptNewVersionComing(Activity ctx, SelfUpgradeInfo selfUpgradeInfo) {
        if (selfUpgradeInfo != null) {
            final Intent intent = new Intent();
            intent.setPackage(ctx.getPackageName());
            intent.putExtra(KEY_SHOW_SELFUPDATE_DIALOG,
                    SHOW_SELFUPDATE_DIALOG_MSG);
            // Page name is added only when the activity can report one.
            if (ctx instanceof ISupportPageReport) {
                intent.putExtra("pageReport",
                        ((ISupportPageReport)ctx).pageNameReport());
            }

            selfUpgradeInfo.attach(intent);
            FragmentManager fragmentManager = ((AppCompatActivity)ctx).getSupportFragmentManager();
            // Skips showing when an "upd" dialog is already present, so repeated checks do not
            // stack dialogs.
            if(fragmentManager.findFragmentByTag("upd")==null){
                UpdateDialogFragment updateDialogFragment = new UpdateDialogFragment();
                updateDialogFragment.setArguments(intent.getExtras());
                updateDialogFragment.show(fragmentManager,"upd");
            }

        }
    }

    /**
     * 当新版本安装包下载到本地后，主动提示用户
     */
    public static void promptNewVerDownloaded(Activity ctx, SelfUpgradeInfo selfUpgradeInfo) {

        final Intent intent = new Intent();
        intent.setPackage(ctx.getPackageName());
        intent.putExtra(KEY_SHOW_SELFUPDATE_DIALOG,
                SHOW_SELFUPDATE_DIALOG_INSTALL);
        if (ctx instanceof ISupportPageReport) {
            intent.putExtra("pageReport",
                    ((ISupportPageReport)ctx).pageNameReport());
        }

        selfUpgradeInfo.attach(intent);
        FragmentManager fragmentManager = ((AppCompatActivity)ctx).getSupportFragmentManager();
        if(fragmentManager.findFragmentByTag("upd")==null){
            UpdateDialogFragment updateDialogFragment = new UpdateDialogFragment();
            updateDialogFragment.setArguments(intent.getExtras());
            updateDialogFragment.show(fragmentManager,"upd");
        }

    }

    static void notifyNewVersionComing(SelfUpgradeInfo selfUpgradeInfo) {
    }

    static void notifyNewVerDownloadedOnBg(SelfUpgradeInfo selfUpgradeInfo) {
    }
}
