/*
 * A process-wide singleton that buffers events in memory. It adds extras, read once from
 * ConfigManager at construction, to each event's ParamMap. flush hands the whole buffer to an
 * EventDbStorage. Callers choose when to flush using the buffer-size, stored-count and
 * elapsed-time checks. setStorage must run before flush or isFlushByCountDue. Every public method
 * synchronizes on the instance.
 */
package com.lenovo.lps.reaper.sdk.db.storage;

import android.text.TextUtils;

import com.lenovo.lps.reaper.sdk.api.ParamMap;
import com.lenovo.lps.reaper.sdk.config.ConfigManager;
import com.lenovo.lps.reaper.sdk.db.Event;
import com.lenovo.lps.reaper.sdk.util.ConfigRecord;
import com.lenovo.lps.reaper.sdk.util.PhoneInfoPolicy;
import com.lenovo.lps.reaper.sdk.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EventCache {
	private static EventCache instance = new EventCache();
	private List events;
	private EventDbStorage storage;
	private ConfigManager settings = ConfigManager.getInstance();
	private HashMap extras;

	public static EventCache getInstance() {
		return instance;
	}

	/**
	 * extras is filled only here, so values that become available in ConfigManager later are never
	 * added.
	 */
	private EventCache() {
		events = new ArrayList();
		extras = new HashMap();
		initExtras();
	}

	private void initExtras() {
		String hardwareKey6 = ConfigManager.getInstance().getHardwareKey6();
		if(!TextUtils.isEmpty(hardwareKey6)) {
			extras.put("padSn_sdk", hardwareKey6);
		}
		// The entries from getSubscriberId2 and getImei are added only when
		// PhoneInfoPolicy.canCollectPhoneIds allows it, and any empty value is skipped.
		if(PhoneInfoPolicy.canCollectPhoneIds()) {
			String subscriberId2 = ConfigManager.getInstance().getSubscriberId2();
			if(!TextUtils.isEmpty(subscriberId2)) {
				extras.put("Imsi2_sdk", subscriberId2);
			}
			if(!TextUtils.isEmpty(ConfigManager.getInstance().getImei())) {
				extras.put("Imei1_sdk", ConfigManager.getInstance().getImei());
			}
		}
	}

	public synchronized void clear() {
		events.clear();
	}

	public synchronized boolean isHighPriority(Event ev) {
		return ev.getPriority().ordinal() == ConfigRecord.LV0.ordinal();
	}

	public synchronized boolean isFlushByCountDue() {
		return storage.countEvents() >= ConfigManager.getInstance().getDbStorageNum();
	}

	public synchronized boolean isEventLimitReached() {
		return settings.getEventCacheSize() <= events.size();
	}

	public synchronized boolean isTimeLimitReached() {
		// True once at least getFlushInterval() has passed since the last markFlushTime, e.g. an
		// interval of 60000 with a flush 61000 ms ago gives true; resetFlushTimer restarts the
		// count.
		return ConfigManager.getInstance().getFlushInterval() <= System.currentTimeMillis() - ConfigManager.getInstance().getFlushTime();
	}

	public synchronized void resetFlushTimer() {
		ConfigManager.getInstance().markFlushTime();
	}

	public synchronized void setStorage(EventDbStorage storage) {
		this.storage = storage;
	}

	public synchronized boolean flush() {
		// An empty buffer returns false without touching storage. Otherwise the list is saved and
		// then cleared, so the same events are not written twice.
		boolean flushFailed = events.size() == 0;
		if (flushFailed) {
			Logger.log("EventCache", "event has been flushed!");
			return false;
		}

		storage.saveEvents(events);
		events.clear();
		return true;
	}

	public synchronized void add(Event ev) {
		events.add(ev);
		ParamMap map = ev.getParamMap();
		if(map == null) {
			map = new ParamMap();
			ev.setParamMap(map);
		}
		map.putExtras(extras);
	}
}
