/*
 * Holds one source-to-destination pair for a sync run. It also carries the conflict strategy (SKIP
 * unless set), the destination folder and a conflict flag. isRightData checks that the pair is
 * usable.
 */
package com.lenovo.leos.cloud.lcp.task.filetasks;

import com.syteza.filemanager.sync.utils.ConflictStrategy;

public class SyncData<S,D> {
	public S source;
	public D dest;
	/**
	 * 代表对目标冲突文件的处理策略
	 */
	public ConflictStrategy op = ConflictStrategy.SKIP;
	public String initDir;
	/**
	 * 目标文件夹
	 */
	String parentDir;
	public boolean isConflict = false;

	

	public SyncData(){

	}
	/**
	 * source 和 dest 不能为 null 或空字符串，parentDir 不能为 null
	 */
	public boolean isRightData() {
		if(source == null || dest == null || parentDir == null) {
			return false;
		}
		// Emptiness is only checked for String values; other types pass once they are non-null.
		if(source instanceof String && ((String)source).length() < 1) {
			return false;
		}
		if(dest instanceof String && ((String)dest).length() < 1) {
			return false;
		}
		return true;
	}
}
