/*
 * Mutable pair of start and end timestamps stored as longs; nothing checks that start comes before
 * end.
 */
package com.lenovo.lps.reaper.sdk.model;

public class TimeRange {
	public TimeRange(long start, long end){
		this.startTime = start;
		this.endTime = end;
	}
	public long getStartTime() {
		return startTime;
	}
	public long getEndTime() {
		return endTime;
	}
	private long startTime;
	private long endTime;
	
	public void setStartTime(long start){
		this.startTime = start;
	}
	public void setEndTime(long end){
		this.endTime = end;
	}
}
