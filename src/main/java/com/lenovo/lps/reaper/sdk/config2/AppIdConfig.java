package com.lenovo.lps.reaper.sdk.config2;

import android.text.TextUtils;

import com.lenovo.lps.reaper.sdk.util.Logger;

public class AppIdConfig implements ConfigItem {
	private String serverUrl = "https://config.example";

	@Override
	public void reset() {
		serverUrl = "https://config.example";
	}

	public String getServerUrl() {
		return serverUrl;
	}

	@Override
	public void apply(String key, String value) {
		try {
			if (TextUtils.isEmpty(value))
				return;
			// A value without that prefix leaves the current URL unchanged.
			if (value.startsWith("https://")) {
				serverUrl = value;
			}
		} catch (Exception ex) {
			Logger.error("ConServerUrlConfig", "", ex);
		}
	}

	@Override
	public boolean accepts(String key) {
		return "ConfigServerUrl".equals(key);
	}
}
