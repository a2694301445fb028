/*
 * Holds one object obtained by reflection from a static getDefault(Context) factory and forwards
 * init and unInit to it. Each call is skipped when the lookup gave null and swallows any
 * exception.
 */
package com.lenovo.lps.reaper.sdk.appinfo;

import android.content.Context;

import com.lenovo.lps.reaper.sdk.sdac.ReflectionUtil;

public class AppInfoBridge
{
  private static AppInfoBridge instance;
  private Object appInfoManager;

  private AppInfoBridge(Context context)
  {
    this.appInfoManager = ReflectionUtil.invokeStatic("com.lenovo.reaper.AppInfoManager", "getDefault", new Class[] { Context.class }, new Object[] { context });
  }

  /**
   * Only the first caller's Context is used; later calls return the same bridge whatever Context
   * they pass.
   */
  public static synchronized AppInfoBridge getInstance(Context context)
  {
    if (instance == null) {
      instance = new AppInfoBridge(context);
    }

    return instance;
  }

  public void release()
  {
    if (this.appInfoManager != null) {
      try {
        ReflectionUtil.invoke(this.appInfoManager, "unInit");
      }
      catch (Exception e)
      {
      }
    }
  }

  public void init() {
    if (this.appInfoManager != null)
      try {
        ReflectionUtil.invoke(this.appInfoManager, "init");
      }
      catch (Exception e)
      {
      }
  }
}
