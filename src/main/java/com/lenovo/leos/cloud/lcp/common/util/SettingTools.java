/*
 * Reads and writes typed values in a single private SharedPreferences file, using the Context from
 * ContextUtil, so ContextUtil.init must run first. Every method catches any exception, including
 * the NullPointerException raised when no Context is stored, and logs it through LogUtil. In that
 * case the readers return a zero, false or empty fallback rather than defValue. The save and
 * remove methods commit synchronously, while applyLong writes in the background.
 */
package com.lenovo.leos.cloud.lcp.common.util;

import android.content.Context;
import android.content.SharedPreferences;

public final class SettingTools {

	/**
	 * The three-argument LogUtil.e drops this tag and writes the message as the prefix of the
	 * trace.
	 */
	private static final String TAG = "SettingTools";

	/**
	 * Every method opens this same file in MODE_PRIVATE.
	 */
	public static final String PREFERENCE_NAME = "sync_helper_preference";
	// 上次同步账号信息
	public static final String LAST_ACCOUNT = "last_account_info";
	// 联系人同步状态
	public static final String CONTACT_SYNC_TYPE = "CONTACT_SYNC_TYPE";
	// 联系人同步时间
	public static final String CONTACT_SYNC_TIME = "CONTACT_SYNC_TIME";

	// 联系人同步删除空联系人组
	public static final String CONTACT_SYNC_GROUP_DELELE_EMPTY = "CONTACT_SYNC_GROUP_DELELE_EMPTY";

	// 联系人同步显示规则
	public static final String CONTACT_SYNC_RULE = "CONTACT_SYNC_RULE";

	// 联系人db入库批次大小
	public static final String CONTACT_DB_COMMIT_SIZE = "CONTACT_DB_COMMIT_SIZE";
	// 联系人photo入库批次大小
	public static final String CONTACT_PHOTO_DB_COMMIT_SIZE = "CONTACT_PHOTO_DB_COMMIT_SIZE";

	// 联系人同步首次使用指引
	public static final String CONTACT_SYNC_GUIDE = "contact_sync_guide";

	// 联系人同步是否帮助升级首次标记
	public static final String CONTACT_SYNC_VERSION = "contact_sync_version";

	/**
	 * A key must be read with the same type it was saved with: getBoolean on a key stored as a
	 * long throws ClassCastException, which is caught, and the reader returns false.
	 */
	public static final String APP_DATA_DIR_UPDATE_TIME = "APP_DATA_DIR_UPDATE_TIME";

	public static final String LAST_AUTH_TIP_SHOWED_TIME = "last_auth_tip_showed_time_";

    public static final String NEW_VERSION_FIRST_ENTER_REPORTED = "new_version_first_enter_reported_";

	public static final String LAST_FILE_AUTH_TIP_SHOWED_TIME = "last_file_auth_tip_showed_time";
	public static final String CTA_TRANSFER_ALLOW = "cta_transfer_allow";
	public static final String CTA_MY_DEVICE_ALLOW = "cta_my_device_allow";
	public static final String CTA_FEEDBACK_ALLOW = "cta_feedback_allow";

	public static final String SP_KEY_LATEST_FILE_EXIST = "sp_key_latest_file_exist";

	public static final String SP_KEY_SEARCH_AI_TIPS_CLOSE_STATUS = "sp_key_search_ai_tips_close_status";
	public static final String SP_KEY_SEARCH_AI_STATUS_SINGLE = "sp_key_search_ai_status_single";
	public static final String SP_KEY_SMARTCONNECT_BASED = "sp_key_smartconnect_based";
	public static final String SP_KEY_SEARCH_AI_STATUS = "sp_key_search_ai_status_";

	public static final String SP_KEY_FACE_SHOW_STATUS = "sp_key_face_show_status";//人像拍摄标签
	private SettingTools() {
	}

    /**
     * defValue is returned only when the key is absent and nothing throws; with no Context, the
     * call throws, it is caught and the result is false.
     */
    public static boolean readBoolean(String key, boolean defValue) {
		Context context = ContextUtil.getContext();
		// The fallback returned after an exception, whatever defValue was.
		boolean result = false;

		try {
			SharedPreferences sharedPreferences = context.getSharedPreferences(
					PREFERENCE_NAME, Context.MODE_PRIVATE);
			result = sharedPreferences.getBoolean(key, defValue);
		} catch (Exception e) {
			LogUtil.e(TAG,
					"Unexcepted Exception in method readBoolean", e);
		}

		return result;
	}
	/**
	 * Returns 0 rather than defValue after any exception.
	 */
	public static int readInt(String key, int defValue) {
		Context context = ContextUtil.getContext();
		int result = 0;

		try {
			SharedPreferences sharedPreferences = context.getSharedPreferences(
					PREFERENCE_NAME, Context.MODE_PRIVATE);
			result = sharedPreferences.getInt(key, defValue);
		} catch (Exception e) {
			LogUtil.e(TAG,
					"Unexcepted Exception in method readInt", e);
		}

		return result;
	}
	/**
	 * Returns 0 rather than defValue after any exception.
	 */
	public static long readLong(String key, long defValue) {
		Context context = ContextUtil.getContext();
		long result = 0;

		try {
			SharedPreferences sharedPreferences = context.getSharedPreferences(
					PREFERENCE_NAME, Context.MODE_PRIVATE);
			result = sharedPreferences.getLong(key, defValue);
		} catch (Exception e) {
			LogUtil.e(TAG,
					"Unexcepted Exception in method readLong", e);
		}

		return result;
	}

	/**
	 * Returns "" after an exception, but can return null when the key is absent and defValue is
	 * null.
	 */
	public static String readString(String key, String defValue) {
		Context context = ContextUtil.getContext();
		String result = "";

		try {
			SharedPreferences sharedPreferences = context.getSharedPreferences(
					PREFERENCE_NAME, Context.MODE_PRIVATE);
			result = sharedPreferences.getString(key, defValue);
		} catch (Exception e) {
			LogUtil.e(TAG,
					"Unexcepted Exception in method readString", e);
		}

		return result;
	}

	/**
	 * commit() writes synchronously and blocks the caller until the write ends; its boolean result
	 * is ignored.
	 */
	public static void saveBoolean(String key, boolean value) {
		Context context = ContextUtil.getContext();
		try {
			SharedPreferences sharedPreferences = context.getSharedPreferences(
					PREFERENCE_NAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putBoolean(key, value);
			editor.commit();
		} catch (Exception e) {
			LogUtil.e(TAG,
					"Unexcepted Exception in method saveBoolean", e);
		}
	}
	public static void saveInt(String key, int value) {
		Context context = ContextUtil.getContext();
		try {
			SharedPreferences sharedPreferences = context.getSharedPreferences(
					PREFERENCE_NAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putInt(key, value);
			editor.commit();
		} catch (Exception e) {
			LogUtil.e(TAG,
					"Unexcepted Exception in method saveInt", e);
		}
	}
	public static void saveLong(String key, long value) {
		Context context = ContextUtil.getContext();
		try {
			SharedPreferences sharedPreferences = context.getSharedPreferences(
					PREFERENCE_NAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putLong(key, value);
			editor.commit();
		} catch (Exception e) {
			LogUtil.e(TAG,
					"Unexcepted Exception in method saveLong", e);
		}
	}
	/**
	 * Unlike saveLong, apply() returns at once and writes in the background; its log message still
	 * names saveLong.
	 */
	public static void applyLong(String key, long value) {
		Context context = ContextUtil.getContext();
		try {
			SharedPreferences sharedPreferences = context.getSharedPreferences(
					PREFERENCE_NAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putLong(key, value);
			editor.apply();
		} catch (Exception e) {
			LogUtil.e(TAG,
					"Unexcepted Exception in method saveLong", e);
		}
	}
	/**
	 * By the SharedPreferences contract, putString with a null value removes the key.
	 */
	public static void saveString(String key, String value) {
		Context context = ContextUtil.getContext();
		try {
			SharedPreferences sharedPreferences = context.getSharedPreferences(
					PREFERENCE_NAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString(key, value);
			editor.commit();
		} catch (Exception e) {
			LogUtil.e(TAG,
					"Unexcepted Exception in method saveString", e);
		}
	}

    /**
     * isDefault has no effect; this behaves exactly like the two-argument saveBoolean, as do the
     * saveLong and saveString overloads below.
     */
    public static void saveBoolean(String key, boolean value, boolean isDefault) {
        Context context = ContextUtil.getContext();
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences(
                    PREFERENCE_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean(key, value);
            editor.commit();
        } catch (Exception e) {
            LogUtil.e(TAG,
                    "Unexcepted Exception in method saveBoolean", e);
        }
    }

    public static void saveLong(String key, long value, boolean isDefault) {
        Context context = ContextUtil.getContext();
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences(
                    PREFERENCE_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putLong(key, value);
            editor.commit();
        } catch (Exception e) {
            LogUtil.e(TAG,
                    "Unexcepted Exception in method saveLong", e);
        }
    }

    public static void saveString(String key, String value, boolean isDefault) {
        Context context = ContextUtil.getContext();
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences(
					PREFERENCE_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(key, value);
            editor.commit();
        } catch (Exception e) {
            LogUtil.e(TAG,
                    "Unexcepted Exception in method saveString", e);
        }
    }

	/**
	 * Removing a key that is absent is harmless; the commit simply succeeds.
	 */
	public static void remove(String key){
		Context context = ContextUtil.getContext();
		try {
			SharedPreferences sharedPreferences = context.getSharedPreferences(
					PREFERENCE_NAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.remove(key);
			editor.commit();
		} catch (Exception e) {
			LogUtil.e(TAG,
					"Unexcepted Exception in method remove", e);
		}
	}
    
	/**
	 * Returns true for a stored key of any type, and false both when the key is absent and after
	 * an exception; its log message names readBoolean.
	 */
	public static boolean existsConfigItem(String key) {
		Context context = ContextUtil.getContext();
		try {
			SharedPreferences sharedPreferences = context.getSharedPreferences(
					PREFERENCE_NAME, Context.MODE_PRIVATE);
			if(sharedPreferences != null){
				return sharedPreferences.contains(key);
			}
		} catch (Exception e) {
			LogUtil.e(TAG,
					"Unexcepted Exception in method readBoolean", e);
		}
		return false;
	}
}
