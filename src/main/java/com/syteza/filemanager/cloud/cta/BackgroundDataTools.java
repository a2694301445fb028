/*
 * Decides whether the app may use the network on devices that need a CTA confirmation, and shows
 * that confirmation dialog. A device needs it when system properties mark it; otherwise every
 * check passes. The user's answer lives in the static isEnable flag for the process. Once "never
 * show again" is chosen, it is also stored in SettingTools under the AppConstants keys, which
 * isEnable() reads back. CTAConfirm and CTAConfirmTitle show the dialog only when needed and then
 * call ConfirmEven.go or nogo.
 */
package com.syteza.filemanager.cloud.cta;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.CompoundButton;

import com.lenovo.leos.cloud.lcp.common.util.ContextUtil;
import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.lenovo.leos.cloud.lcp.common.util.SettingTools;
import com.syteza.filemanager.DialogUtil.FileManagerDialogHelper;
import com.syteza.filemanager.R;
import com.syteza.filemanager.utils.AppLogger;
import com.syteza.filemanager.utils.SystemPropertiesProxy;

public class BackgroundDataTools {
    private static final String TAG = "BackgroundDataTools";

    /**
     * Mirrors the dialog checkbox through its change listener and is shared by both confirm
     * methods. CTAConfirm resets it to true before each dialog.
     */
    private static boolean ctaCheck = true;
    /**
     * In-memory consent for this process only. It is set by setAllowSYNCitBackgroundData and is
     * false again after a restart.
     */
    private static boolean isEnable = false;

    static boolean isNeedCTA() {
        return BackgroundDataTools.isCTA_ZUI();
    }

    /**
     * Without a CTA need this is true. Otherwise only the literal "true", in any case, in the
     * background-data property counts.
     */
    static boolean isEnableBySystem() {
        if(!isNeedCTA()){
            return true;
        }
        String backgrounddata = SystemPropertiesProxy.getProperty(ContextUtil.getContext(), "persist.backgrounddata.enable");
        return "true".equalsIgnoreCase(backgrounddata);
    }

    /**
     * 是否进行联网
     */
    public static boolean isEnable() {
        boolean isNeedCTA= BackgroundDataTools.isNeedCTA();
        AppLogger.i(TAG, "isEnable-isNeedCTA: "+isNeedCTA+" isEnable "+isEnable);
        //若不需要CTA， 返回true
        if(!isNeedCTA){
            return true;
        }
        // 如果已经确认过，不需要再判断
        if(isEnable) return true;
        // After a restart, consent rests on this stored string. It is written only when "never
        // show again" was saved.
        String allowSYNCit = SettingTools.readString(AppConstants.ALLOW_SYNCit_BACKGROUND_DATA, null);

        String backgrounddata = SystemPropertiesProxy.getProperty(ContextUtil.getContext(), "persist.backgrounddata.enable");
        // The result depends only on the stored string, and the property value appears just in the
        // log. For example, a stored "TRUE" gives true, while null or "false" gives false.
        if(backgrounddata == null){
            boolean ret = "true".equalsIgnoreCase(allowSYNCit);
            AppLogger.d(TAG, "ALLOW_SYNCit_BACKGROUND_DATA1: "+ret+" | ["+allowSYNCit+"]");
            return ret ;
        } else {
            boolean ret = "true".equalsIgnoreCase(allowSYNCit);
            AppLogger.d(TAG, "ALLOW_SYNCit_BACKGROUND_DATA: "+ret+" | ["+allowSYNCit+"] | ["+backgrounddata+ "]");
            return ret;
        }
    }


    /**
     * 设置SYNCit是否可以上网
     */
    public static void setAllowSYNCitBackgroundData(Boolean allow) {
        AppLogger.d(TAG, "setAllowSYNCitBackgroundData is allow:"+allow);
        // Null counts as not allowed.
        isEnable = allow == null ? false : allow;
        // 如果已经选择「不再显示」，那么会影响 isEnable()的结果，所以应该更新他的值
        if(SettingTools.readBoolean(AppConstants.NEVER_SHOW_CONFIRM_DATA_DIALOG,  false)) {
            if (allow == null) {
                SettingTools.remove(AppConstants.ALLOW_SYNCit_BACKGROUND_DATA);
            } else {
                SettingTools.saveString(AppConstants.ALLOW_SYNCit_BACKGROUND_DATA, String.valueOf(allow));
            }
        }
    }

    /**
     * 设置是否隐藏连网弹框
     */
    public static void setConfirmHidden(boolean hidden) {
        AppLogger.d(TAG, "setConfirmHidden is hidden:"+hidden);
        // Stores consent only if it was already given in memory. On a first agree with the box
        // checked, isEnable is still false here. The value is then stored by the
        // setAllowSYNCitBackgroundData call that follows, which sees the flag saved on the next
        // line.
        if(hidden && isEnable){
            SettingTools.saveString(AppConstants.ALLOW_SYNCit_BACKGROUND_DATA, String.valueOf(true));
        }
        SettingTools.saveBoolean(AppConstants.NEVER_SHOW_CONFIRM_DATA_DIALOG, hidden);
    }

    /**
     * 判断是否需要联网确认框
     */
    public static boolean isNeedConfirm() {
        if(!isNeedCTA()){
            return false;
        }
        // A dialog is needed until NEVER_SHOW_CONFIRM_DATA_DIALOG is saved as true.
        boolean hidden = SettingTools.readBoolean(AppConstants.NEVER_SHOW_CONFIRM_DATA_DIALOG, false);
        AppLogger.d(TAG, "NEVER_SHOW_CONFIRM_DATA_DIALOG: "+hidden);
        return !hidden;
    }

    public static void CTAConfirm(Context ctx, ConfirmEven event) {
        CTAConfirm(ctx, event, null);
    }

    /**
     * CTA确认框弹出,并设置是否联网
     */
    public static void CTAConfirm(Context ctx, ConfirmEven event, DialogInterface.OnDismissListener dismissListener) {
        // When no dialog is needed, go() runs at once and consent state is left unchanged.
        if(isNeedConfirm()){
            AppLogger.d(TAG, "showConfirmDialog");
            DialogInterface.OnDismissListener dl = dismissListener;
            if(dl == null){
                // Falls back to a listener that only logs, so a dismiss listener is always set.
                dl = dialog -> AppLogger.d(TAG, "showConfirmDialog onDismiss");
            }
            ctaCheck = true;
            setCATDialog(ctx,
                    ctx.getString(R.string.net_connect_prompt_title),
                    ctx.getString(R.string.cta_content_agree_go_on),
                    ctx.getString(R.string.cta_content_exit),
                    (dialog, which) -> {
                        switch (which) {
                            // Agree saves the checkbox choice and consent, then falls through to
                            // go() and dismiss. Exit calls nogo() and returns without changing
                            // consent.
                            case DialogInterface.BUTTON_POSITIVE:
                                setConfirmHidden(ctaCheck);
                                setAllowSYNCitBackgroundData(true);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                if (event != null) {
                                    event.nogo();
                                }
                                dialog.dismiss();
                                return;
                        }
                        if (event != null) {
                            event.go();
                        }
                        dialog.dismiss();
                    },
                    (buttonView, isChecked) -> {
                        ctaCheck = isChecked;
                        AppLogger.d(TAG, "isChecked" + isChecked);
                    }, dl);
        } else {
            AppLogger.d(TAG, "no need to confirm");
            if(event != null){
                event.go();
            }
        }
    }

    /**
     * Same flow as CTAConfirm, with three differences. An empty title uses the default one, the
     * dismiss listener is fixed, and the dialog is dismissed before the event runs rather than
     * after.
     */
    public static void CTAConfirmTitle(Context ctx, ConfirmEven event, String title) {
        if (isNeedConfirm()) {
            AppLogger.d("butnet", "showConfirmDialog");
            setCATDialog(ctx,
                    TextUtils.isEmpty(title) ? ctx.getString(R.string.net_connect_prompt_title) : title,
                    ctx.getString(R.string.cta_content_agree_go_on),
                    ctx.getString(R.string.cta_content_exit),
                    (dialog, which) -> {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                setConfirmHidden(ctaCheck);
                                setAllowSYNCitBackgroundData(true);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                dialog.dismiss();
                                if (event != null) {
                                    event.nogo();
                                }
                                return;
                        }
                        dialog.dismiss();
                        if (event != null) {
                            event.go();
                        }
                    },
                    (buttonView, isChecked) -> ctaCheck = isChecked,
                    dialog -> AppLogger.d("butnet", "showConfirmDialog onDismiss"));
        } else {
            AppLogger.d("butnet", "no need to confirm");
            if ( event != null ) {
                event.go();
            }
        }
    }

    /**
     * Reads the privacy property through SystemPropertiesProxy and falls back to reflection when
     * it is empty. Only "true", in any case, returns true; for example, "1" returns false.
     */
    public static boolean isSysNeedCta() {
        String cta = SystemPropertiesProxy.getProperty(ContextUtil.getContext(), "persist.sys.lenovo_setup_privacy");
        if(cta == null || cta.length() == 0){
            cta = SystemPropertiesProxy.getPropertyReflective("persist.sys.lenovo_setup_privacy");
        }
        LogUtil.d(TAG, "isCTA_ZUI " + cta);
        if(cta == null || cta.length() == 0 || "false".equalsIgnoreCase(cta)){
            return false;
        }
        return "true".equalsIgnoreCase(cta);
    }

    /**
     * Checks three properties in order and stops at the first hit. The first is a product name
     * containing "cta" in any case. The second is ro.cta.level above zero, for example "2". The
     * third is the privacy property equal to "true".
     */
    private static boolean isCTA_ZUI(){
        Context context=ContextUtil.getContext();
        String ctaProduct=SystemPropertiesProxy.getProperty(context, "ro.product.name");
        if (ctaProduct != null && ctaProduct.toLowerCase().contains("cta")) {
            return true;
        }
        String optr = SystemPropertiesProxy.getProperty(context, "ro.cta.level");
        if (optr != null && !TextUtils.isEmpty(optr) && Integer.valueOf(optr) > 0) {
            return true;
        }
        String cta = SystemPropertiesProxy.getProperty(context, "persist.sys.lenovo_setup_privacy");
        AppLogger.w(TAG,"isCTA_ZUI "+cta);
        if (cta == null || cta.length() == 0 || "false".equalsIgnoreCase(cta)) {
            return false;
        }
        return "true".equalsIgnoreCase(cta);
    }

    /**
     * 联网CTA提示框确认相关
     */
    public interface ConfirmEven {
        void go();
        void nogo();
    }

    /**
     * Builds the dialog from resources with a title, a "display once" checkbox and paired
     * title/message lists. A button is added only when its text is non-null. Both buttons share
     * one click listener, which tells them apart by its which argument.
     */
    public static void setCATDialog(Context mContext, String title,
                                    String textButtonPositive, String textButtonNegative,
                                    DialogInterface.OnClickListener mOnClickListener,
                                    CompoundButton.OnCheckedChangeListener mOncheckChangelistener,
                                    DialogInterface.OnDismissListener dismissListener){
        FileManagerDialogHelper.Builder builder=new FileManagerDialogHelper.Builder(mContext)
                .setTitle(title)
                .setMessageDialogType(0)
                .setCheckMessage(R.string.display_once,true)
                .setOnCheckedChangeListener(mOncheckChangelistener)
                .setPairedItems(R.array.cta_info_list_title_new,R.array.cta_info_list_message_new, 1);
        if(textButtonPositive != null){
            builder.setPositiveButton(textButtonPositive,mOnClickListener);
        }
        if(textButtonNegative != null){
            builder.setNegativeButton(textButtonNegative, mOnClickListener);
        }

        if(dismissListener != null) {
            builder.setOnDismissListener(dismissListener);
        }
        Dialog messageDialog=builder.create();
        messageDialog.show();
        messageDialog.getWindow().setGravity(Gravity.CENTER);
    }
}
