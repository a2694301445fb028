/*
 * Holds one process-wide Context: init stores only the first Context it is given, and getContext
 * returns that Context, or null before any init. Both methods lock on the class, so callers on
 * different threads see the same stored value.
 */
package com.lenovo.leos.cloud.lcp.common.util;

import android.content.Context;
import android.text.TextUtils;

public final class ContextUtil {
	
	static final String[] LENOVO_SYNC_PACKAGE_NAME = {"com.syteza.filemanager"};
	static Boolean isLeSync;
	
	public static synchronized Context getContext() {
		if(app != null){
			return app;
		}
		return app;
	}
	/**
	 * Later calls are ignored, so whichever caller reaches init first decides the Context shared
	 * by every user of getContext.
	 */
	public static synchronized void init(Context context) {
		if (app == null){
			app = context;
		}
	}
	private static Context app;
	@SuppressWarnings("unused")
	private ContextUtil(){
		synchronized (ContextUtil.class) {
			// isLeSync stays null when no Context is stored or its package name is empty;
			// otherwise it is true only when the package name equals an entry of the list.
			if(isLeSync == null){
				if(app != null){
					String pkgName = app.getPackageName();
					if(!TextUtils.isEmpty(pkgName)){
						isLeSync = false;
						for(String p : LENOVO_SYNC_PACKAGE_NAME){
							if(p.equals(pkgName)){
								isLeSync =true;
								break;
							}
						}
					}
				}
			}
		}
	}
}
