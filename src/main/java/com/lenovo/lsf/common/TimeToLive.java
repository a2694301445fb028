/*
 * Tracks whether something with a lifetime of ttl seconds, starting at a wall-clock effectiveTime
 * in milliseconds, has expired, and stores both values in SharedPreferences. The wall-clock age is
 * converted into a deadline on the monotonic elapsedRealtime clock. This deadline is recomputed
 * whenever ttl or effectiveTime changes, so later wall-clock changes do not affect isExpired.
 */
package com.lenovo.lsf.common;

import android.content.SharedPreferences;
import android.os.SystemClock;

public class TimeToLive {
	private static final String KEY_EFFECTIVE = "TimeToLive.EffectiveTime";
	private static final String KEY_TTL = "TimeToLive.TTL";
	private long effectiveTime;
	/**
	 * Deadline in elapsedRealtime milliseconds; it is the only value isExpired reads.
	 */
	private long expiredElapsedRealTime = 0;
	private int ttl = 0;

	public TimeToLive(int ttl) {
		this(ttl, System.currentTimeMillis());
	}

	public TimeToLive(int ttl_, long effectiveTime_) {
		long now = System.currentTimeMillis();
		this.ttl = ttl_;
		this.effectiveTime = effectiveTime_;

		resetExpiredTime();
	}

	private void resetExpiredTime() {
		long elapsesdRealTime = SystemClock.elapsedRealtime();
		// Subtracts the age already spent and a further 60 seconds. With ttl 3600 and an
		// effectiveTime 600000 ms ago, the deadline is elapsed + 3600000 - 600000 - 60000 =
		// elapsed + 2940000.
		this.expiredElapsedRealTime = elapsesdRealTime + ttl
				* 1000L
				- (System.currentTimeMillis() - this.effectiveTime) - 60 * 1000;
	}

	public static TimeToLive restore(SharedPreferences pref) {
		// Missing keys default to 0, which puts the deadline far before now, so a never-saved
		// instance reports expired.
		return new TimeToLive(pref.getInt(KEY_TTL, 0), pref.getLong(
				KEY_EFFECTIVE, 0));
	}

	public long getEffectiveTime() {
		return effectiveTime;
	}
	
	public int getTtl() {
		return ttl;
	}

	public boolean isExpired() {
		long now = SystemClock.elapsedRealtime();
		return now > this.expiredElapsedRealTime;
	}

	public void save(SharedPreferences.Editor edit) {
		// Only ttl and effectiveTime are stored, and restore rebuilds the deadline from them. The
		// caller must commit or apply the editor.
		edit.putInt(KEY_TTL, this.ttl);
		edit.putLong(KEY_EFFECTIVE, this.effectiveTime);
	}

	/**
	 * 
	 * @param effectiveTime
	 *            in milliseconds from1970.
	 */
	public void setEffectiveTime(long effectiveTime) {
		this.effectiveTime = effectiveTime;
		resetExpiredTime();
	}

	public void setTtl(int ttl) {
		this.ttl = ttl;
		resetExpiredTime();
	}

	@Override
	public String toString() {
		return "ttl=" + ttl + ":expiredElapsedRealTime=" + this.expiredElapsedRealTime + ":effectiveTime=" + this.effectiveTime;
	}
}
