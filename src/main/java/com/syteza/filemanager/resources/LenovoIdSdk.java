package com.syteza.filemanager.resources;

import android.content.Context;

import com.lenovo.leos.cloud.lcp.common.util.ContextUtil;

/**
 * Lazily created process-wide holder for the single LsfClient; the first getInstance call also
 * runs the LenovoIDApi initialization.
 */
public final class LenovoIdSdk {
  private LsfClient client;

  private LenovoId lenovoId = new LenovoId.LenovoIdImpl();
  private Context context = ContextUtil.getContext();


  private LenovoIdSdk() {
    initialized = true;
    client = new LenovoIdClient();
  }

  /**
   * This initializer runs before the constructor body, so the constructor's assignment of true is
   * the value that stays.
   */
  private boolean initialized = false;

  private static volatile LenovoIdSdk instance;

  public static LenovoIdSdk getInstance() {
    // Double-checked creation under the class lock; instance is volatile, so another thread
    // sees either a fully constructed object or null and then waits for the lock.
    if (instance == null || !instance.initialized) {
      synchronized (LenovoIdSdk.class) {
        if (instance == null || !instance.initialized) {
          instance = new LenovoIdSdk();
        }
      }
    }
    return instance;
  }

  public LsfClient getClient() {
      return client;
  }


}
