/*
 * Stores an interval in seconds, 300 by default, read from the "HttpTimeout" key and returned in
 * milliseconds.
 */
package com.lenovo.lps.reaper.sdk.config2;

import com.lenovo.lps.reaper.sdk.util.Logger;

class DataUpdateInterval implements ConfigItem {
	private int interval = 300;

	@Override
	public void reset() {
		interval = 300;
	}

	public int getInterval() {
		// Converts seconds to milliseconds, so the default gives 300000.
		return interval * 1000;
	}

	@Override
	public void apply(String name, String value) {
		try {
			// A value that cannot be parsed keeps the previous setting.
			int n = Integer.parseInt(value);
			interval = n;
			Logger.verbose("", name + ":" + n);
		} catch (NumberFormatException ex) {
			Logger.error("", "Wrong Value: " + value, ex);
		}
	}

	@Override
	public boolean accepts(String key) {
		return "HttpTimeout".equals(key);
	}
}
