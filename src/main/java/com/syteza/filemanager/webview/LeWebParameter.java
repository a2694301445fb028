/*
 * Holds the options for one web page, which are the target URL, the lpsust token, the realm (sid),
 * header, download and search flags, and a private flag. Instances come either from the query
 * string of a link IntentUtil accepts as a file-manager link or from an Intent extras Bundle.
 * merge then folds a newer set into an existing one. Both parsers return null instead of throwing.
 */
package com.syteza.filemanager.webview;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.syteza.filemanager.utils.ConversionUtils;
import com.syteza.filemanager.utils.IntentUtil;

public class LeWebParameter {

	public String lpsust = null;

	public String realmId = null;

	public String targetUrl = null;

	public boolean isGetLpsust = false;

	/**
	 * Kept as a string flag; defaults to "1" and is replaced only by a non-empty value.
	 */
	public String showHeader = "1";

	public boolean showDownLoad = true;

	public boolean showSearch = true;
	
	public boolean isPrivate = false;

	/**
	 * Extras key for the target URL; links use TARGET_URL_KEY for the same field instead.
	 */
	public static final String URL_KEY = "web.uri.key";

	public static final String SID_KEY = "sid";

	public static final String LPSUST_KEY = "lpsust";

	public static final String GET_LPSUST_KEY = "get_lpsust";

	public static final String SHOW_HEADER = "sh";

	public static final String SHOW_DOWNLOAD = "show_download";

	public static final String SHOW_SEARCH = "show_search";
	
	public static final String GET_PRIVACY_KEY = "get_privacy";

	public static final String TARGET_URL_KEY = "targetUrl";

	public static final String RELOAD = "reload";

	/**
	 * 从url的参数解析限制
	 */
	public static LeWebParameter getParameterFromUrl(String url) {
		// Null is returned for an empty URL, a URL that is not a file-manager link, or any
		// exception during parsing.
		if (!TextUtils.isEmpty(url)) {
			if (IntentUtil.isFilemanagerLink(url)) {
				try {
					LeWebParameter parameter = new LeWebParameter();
					Uri uri = Uri.parse(url);
					if (uri != null) {

						parameter.targetUrl = uri.getQueryParameter(TARGET_URL_KEY);
						parameter.lpsust = uri.getQueryParameter(LPSUST_KEY);
						parameter.realmId = uri.getQueryParameter(SID_KEY);
						parameter.isGetLpsust = ConversionUtils.convertBoolean(uri.getQueryParameter(GET_LPSUST_KEY), false);
						parameter.isPrivate = ConversionUtils.convertBoolean(uri.getQueryParameter(GET_PRIVACY_KEY), false);
						String showHeader = uri.getQueryParameter(SHOW_HEADER);
						// An empty or absent "sh" keeps the default "1"; e.g. "?sh=0" gives "0",
						// but "?sh=" stays "1".
						if (!TextUtils.isEmpty(showHeader)) {
							parameter.showHeader = showHeader;
						}

						String showDownLoadStr = uri.getQueryParameter(SHOW_DOWNLOAD);
						// Absent or empty values keep the default true; otherwise ConversionUtils
						// decides, with true as its fallback.
						if (!TextUtils.isEmpty(showDownLoadStr)) {
							parameter.showDownLoad = ConversionUtils.convertBoolean(showDownLoadStr, true);
						}

						String showSearchStr = uri.getQueryParameter(SHOW_SEARCH);
						if (!TextUtils.isEmpty(showSearchStr)) {
							parameter.showSearch = ConversionUtils.convertBoolean(showSearchStr, true);
						}
					}
					return parameter;
				} catch (Exception e) {
				}
			}
		}
		return null;
	}

	/**
	 * 从extra的参数解析限制
	 */
	public static LeWebParameter getParameterFromExtra(Bundle extras) {
		if (extras == null) {
			return null;
		}
		try {
			LeWebParameter parameter = new LeWebParameter();
			// From extras the target URL is read under URL_KEY, and isPrivate is not read, so it
			// stays false.
			parameter.targetUrl = extras.getString(URL_KEY);
			parameter.lpsust = extras.getString(LPSUST_KEY);
			parameter.realmId = extras.getString(SID_KEY);
			parameter.isGetLpsust = extras.getBoolean(GET_LPSUST_KEY, false);
			String showHeader = extras.getString(SHOW_HEADER);
			if (!TextUtils.isEmpty(showHeader)) {
				parameter.showHeader = showHeader;
			}
			parameter.showDownLoad = extras.getBoolean(SHOW_DOWNLOAD, true);
			parameter.showSearch = extras.getBoolean(SHOW_SEARCH, true);
			return parameter;
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Returns newParameter unchanged when there is no current set. Otherwise the target URL always
	 * comes from the new set, isGetLpsust is OR-ed, lpsust and realmId are filled only where the
	 * current value is empty, and the show flags of the current set are kept.
	 */
	public static LeWebParameter merge(LeWebParameter currentParameter, LeWebParameter newParameter) {
		if (null == currentParameter) {
			return newParameter;
		}
		currentParameter.targetUrl = newParameter.targetUrl;
		currentParameter.isGetLpsust = currentParameter.isGetLpsust || newParameter.isGetLpsust;
		if (TextUtils.isEmpty(currentParameter.lpsust)) {
			currentParameter.lpsust = newParameter.lpsust;
		}
		if (TextUtils.isEmpty(currentParameter.realmId)) {
			currentParameter.realmId = newParameter.realmId;
		}
		return currentParameter;
	}

	@Override
	public String toString() {
		StringBuffer buffer = new StringBuffer("{");
		buffer.append("lpsust:").append(lpsust).append(",");
		buffer.append("realmId:").append(realmId).append(",");
		buffer.append("targetUrl:").append(targetUrl).append(",");
		buffer.append("needlpsust:").append(isGetLpsust).append(",");
		buffer.append("showDownLoad:").append(showDownLoad).append(",");
		buffer.append("showSearch:").append(showSearch).append(",");
		buffer.append("showHeader:").append(showHeader);
		buffer.append("}");
		return buffer.toString();
	}
}
