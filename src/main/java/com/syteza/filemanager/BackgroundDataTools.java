/*
 * Decides whether background data use is allowed on the device. When none of the system properties
 * checked by isCTA_ZUI marks the device, isEnable returns true at once. Otherwise it returns true
 * only when the stored ALLOW_SYNCit_BACKGROUND_DATA setting reads "true" in any letter case. It
 * returns false when that setting is absent or holds anything else.
 */
package com.syteza.filemanager;

import android.content.Context;
import android.text.TextUtils;

import com.lenovo.leos.cloud.lcp.common.util.ContextUtil;
import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.lenovo.leos.cloud.lcp.common.util.SettingTools;
import com.syteza.filemanager.utils.AppLogger;
import com.syteza.filemanager.utils.SystemPropertiesProxy;

public class BackgroundDataTools {

	private static final String TAG = "BackgroundDataTools";
	/**
	 * isNeedCTA and isCTA both forward to isCTA_ZUI, so they always give the same answer.
	 */
	private static boolean isNeedCTA(){
		return isCTA_ZUI();
	}
	public static boolean isCTA(){
		return isCTA_ZUI();
	}
	public static boolean isEnable(){

		LogUtil.d(TAG, "isEnable-isNeedCTA: " + isNeedCTA());
		if(!isNeedCTA()){
			return true;
		}

		String allowSYNCit = SettingTools.readString(AppConstants.ALLOW_SYNCit_BACKGROUND_DATA,null);

		// Whether this property is null only changes which log line is written; in both branches
		// the result depends on allowSYNCit alone.
		String backgrounddata = SystemPropertiesProxy.getProperty(ContextUtil.getContext(), "persist.backgrounddata.enable");
		boolean result = false;

		if(backgrounddata == null ){
			if(allowSYNCit != null){
				result = ("true".equalsIgnoreCase(allowSYNCit)) ? true : false;
				AppLogger.d(TAG,AppConstants.ALLOW_SYNCit_BACKGROUND_DATA + "1: " + result + " | [" + allowSYNCit + "]");
			}
		}else{
			if(allowSYNCit != null){
				result = ("true".equalsIgnoreCase(allowSYNCit)) ? true : false;
				AppLogger.d(TAG,AppConstants.ALLOW_SYNCit_BACKGROUND_DATA +": " + result + " | [" + allowSYNCit + "] | [" + backgrounddata + "]");
			}
		}

		return result;
	}

	/**
	 * Checks three properties in order and returns on the first match: a product name containing
	 * "cta" in any case, then a cta level above zero, then a privacy property equal to "true". For
	 * example, a level of "2" returns true without reading the third property.
	 */
	private static boolean isCTA_ZUI(){
		Context context = ContextUtil.getContext();
		String cta = SystemPropertiesProxy.getProperty(context, "ro.product.name");
		if ((cta != null) && (cta.toLowerCase().contains("cta")))
			return true;

		cta = SystemPropertiesProxy.getProperty(context, "ro.cta.level");
		// A non-numeric level such as "abc" makes Integer.valueOf throw NumberFormatException, and
		// nothing here catches it.
		if ((cta != null) && (!TextUtils.isEmpty(cta)) && (Integer.valueOf(cta).intValue() > 0))
			return true;

		cta = SystemPropertiesProxy.getProperty(context, "persist.sys.lenovo_setup_privacy");
		// An empty or null result from the context-based lookup falls back to a reflective read of
		// the same key.
		if((cta == null) || (cta.length() == 0))
			cta = SystemPropertiesProxy.getPropertyReflective("persist.sys.lenovo_setup_privacy");
		LogUtil.d(TAG, "isCTA_ZUI " + cta);
		if ((cta == null) || (cta.length() == 0) || ("false".equalsIgnoreCase(cta))) {
			return false;
		}
		if ("true".equalsIgnoreCase(cta)) {
			return true;
		}
		return false;
	}


}
