/*
 * Wraps the account client behind static helpers and decides, per realm, whether an st must be
 * fetched from the server. Each realm gets a lazily created TokenCache whose last fetch time and
 * last username are persisted in SharedPreferences through PrefStore. A realm's recorded fetch
 * counts as stale after six hours, when the signed-in username changes, or after a clear, which
 * happens whenever a check finds the user logged out. User id and username are also memoized in
 * DeviceInfoUtils custom slots so later calls can skip the server.
 */
package com.syteza.filemanager.resources;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.lenovo.leos.cloud.lcp.common.util.ContextUtil;
import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.syteza.filemanager.utils.AppLogger;
import com.syteza.filemanager.utils.DeviceInfoUtils;

import com.syteza.filemanager.lcpsdklsf4_2_x.util.DeviceIdentifyStatusPrefUtil;
import common.StopWatch;

import java.util.HashMap;
import java.util.Map;

/**
 * 封装了LsfClient，并按Realm记录st的获取时间，以决定是否从服务器刷新
 *
 */
public class LsfWrapper {

  /**
   * Only touched through the synchronized getTokenCache, so lookups for different realms share the
   * map under the class lock.
   */
  static Map<String, TokenCache> tokenCacheByRealm = new HashMap<>();

  static String getStFromClient(Context context, String realm, boolean fromServer) {
    StopWatch timer = StopWatch.start();
    // Returns whatever the client gives, null when it failed; the two log lines only record
    // emptiness and elapsed time.
    String result = LenovoIdSdk.getInstance().getClient().getSt(context, realm, fromServer);
    timer.stop();
    if (TextUtils.isEmpty(result)) {
      LogUtil.d("LsfWrapper", "LsfWrapper._getST fromserver:" + fromServer + "  null or empty " + "\trealm:" + realm, true);
    }
    LogUtil.d(
        "LsfWrapper",
        "LsfWrapper._getST fromserver:"
            + fromServer
            + " timecost "
            + "\t"
            + timer.elapsed()
            + " "
            + "\trealm:"
            + realm);
    return result;
  }

  public static void fetchStAsync(
      Context context,
      String realm,
      LsfClient.AuthCallback callback,
      boolean fromServer,
      LsfClient.ThirdLoginCallback thirdCallback) {
    // Clearing first when offline zeroes the stored fetch time, so the next cached read after
    // signing in goes to the server.
    if(!isOnline(context)){
      getTokenCache(realm).clear();
    }
    LenovoIdSdk.getInstance()
        .getClient()
        .fetchStAsync(context, realm, callback, fromServer, thirdCallback);
  }

  public static String getSt(Context context, String realm) {
    return getStCached(context, realm, false);
  }

  public static String getStDefault(String realm) {
    return getSt(ContextUtil.getContext(), realm);
  }

  public static String getLastErrorString() {

    return LenovoIdSdk.getInstance().getClient().getLastErrorString();
  }

  public static String getStCached(Context context, String realm, boolean fromServer) {
    // The login state is queried on every call; when logged out the cache is cleared and null
    // returned without touching the client.
    return getTokenCache(realm).getSt(context, fromServer, LsfWrapper.isLoggedIn());
  }

  public static String getStForDefaultContext(String realm, boolean fromServer) {
    return getStCached(ContextUtil.getContext(), realm, fromServer);
  }

  public static String getContactUserIdDefault() {
    return getContactUserId(ContextUtil.getContext());
  }

  public static String getContactUserId(Context context) {
    return getSt(context, "contact.cloud.lps.lenovo.com");
  }

  public static String getStForceRefresh(Context context, String realm) {
    return getStCached(context, realm, true);
  }

  public static String getCachedUserId() {
    // A non-empty custom IMEI, other than "0" written after a failed lookup, is returned without
    // asking the server.
    if (!TextUtils.isEmpty(DeviceInfoUtils.getCustomImei()) && !DeviceInfoUtils.getCustomImei().equals("0")){
      return DeviceInfoUtils.getCustomImei();
    }


    // Reached when no usable custom IMEI is cached; the server call then stores its answer, or
    // "0", in that slot.
    return fetchUserIdFromServer(ContextUtil.getContext());
  }

  public static String resolveUserId() {
    // Lookup order: custom IMEI (also copied into preferences), then the user id saved in
    // preferences, then the server.
    if (!TextUtils.isEmpty(DeviceInfoUtils.getCustomImei()) && !DeviceInfoUtils.getCustomImei().equals("0")){
      String imei = DeviceInfoUtils.getCustomImei();
      DeviceIdentifyStatusPrefUtil.saveUserId(imei);
      return DeviceInfoUtils.getCustomImei();
    }
    if (!TextUtils.isEmpty(DeviceIdentifyStatusPrefUtil.getUserId())){
      return DeviceIdentifyStatusPrefUtil.getUserId();
    }
    return fetchUserIdFromServer(ContextUtil.getContext());
  }

  public static String fetchUserIdFromServer(Context context) {
    // Defaults to "0", which getCachedUserId and resolveUserId skip, so a failed lookup is retried
    // on the next call.
    String result = "0";
    StopWatch timer = StopWatch.start();
    try {
      String ret = LenovoIdSdk.getInstance().getClient().getUserId(context);
      if(TextUtils.isEmpty(ret)){
        LogUtil.d("LsfWrapper", "cannot get userid from server", true);
      }
      else{
        DeviceIdentifyStatusPrefUtil.saveUserId(ret);
        result = ret;
      }
    } catch (Exception e) {
      LogUtil.w("LsfWrapper", "getUserIdFromServer Excetion:" + e.getMessage());
    }
    timer.stop();
    AppLogger.debug("LsfWrapper", "LsfWrapper.getUserId timecost \t" + timer.elapsed());
    // Written even on failure, so the slot holds either the server id or "0".
    DeviceInfoUtils.setCustomImei(result);
    return result;
  }

  public static String getCachedUsername() {
    // The custom OAID slot doubles as the username cache; an empty value forces a server lookup.
    if(!TextUtils.isEmpty(DeviceInfoUtils.getCustomOaid())){
      return DeviceInfoUtils.getCustomOaid();
    }
    return fetchUsernameFromServer(ContextUtil.getContext());
  }

  public static String fetchUsernameFromServer(Context context) {
    StopWatch timer = StopWatch.start();
    // Stays empty if the client throws, and whatever results replaces the cached username slot.
    String username = "";
    try {
      username = LenovoIdSdk.getInstance().getClient().getUserName(context);
    }catch (Exception e){
    }
    timer.stop();
    DeviceInfoUtils.setCustomOaid(username);
    return username;
  }

  private static String cachedUserId = null;
  private static String cachedUsername = null;

  public static int queryLoginStatus(Context context) {
    StopWatch timer = StopWatch.start();
    // Defaults to 1 (logged out) when the client throws.
    int result = 1;
    try{
      result= LenovoIdSdk.getInstance().getClient().getLoginStatus(context);
      AppLogger.debug("LsfWrapper", "result "+ result);
    }catch (Exception e){
      AppLogger.debug("LsfWrapper", "error "+e);
    }
    timer.stop();
    return result;
  }

  public static boolean isLoggedIn() {
    return LsfWrapper.isOnline(ContextUtil.getContext());
  }

  public static boolean isOnline(Context context) {
    return queryLoginStatus(context)==2;
  }

  public static void registerUserChangeListener(LoginChangeListener listener) {
  }

  public static void notifyUserChange() {
    AppLogger.debug("LsfWrapper", "notifyUserChange");
  }

  public static void showLoginPage(Activity activity, String relm) {
    // Dropping the fetch time while offline means the st requested after this login comes from the
    // server.
    if(!isOnline(activity)){
      getTokenCache(relm).clear();
    }
    LenovoIdSdk.getInstance().getClient().showAccountPage(activity, relm);
  }

  /**
   * Creates one TokenCache per realm on first use and reuses it afterwards; the class lock keeps
   * two threads from making two caches for one realm.
   */
  static synchronized TokenCache getTokenCache(String realm) {
    TokenCache tokenCache = tokenCacheByRealm.get(realm);
    if (tokenCache == null) {
      tokenCache = new TokenCache(realm);
      tokenCacheByRealm.put(realm, tokenCache);
    }
    return tokenCache;
  }

  static class TokenCache {

    /**
     * 6*60*60*1000 = 21,600,000 ms, within int range before widening to long.
     */
    static long tokenTtlMs = 6 * 60 * 60 * 1000; // 6小时
    /**
     * A fetched st of 10 characters or fewer is returned but not recorded, so lastFetchTime stays
     * as it was.
     */
    static int maxTokenLength = 10; // token长度不超过该值视为无效

    public TokenCache(String realm) {
      this.realm = realm;
      // Store's constructor loads the persisted fetch time and username into this object's fields;
      // field initializers have already run, so those loaded values are kept.
      this.store = new Store(realm);
    }

    long lastFetchTime = 0;
    String lastUsername = "";
    Store store;

    String realm;

    public String getSt(Context context, boolean forceRefresh, boolean isLoggedIn) {
      synchronized (this) {
        if (!isLoggedIn) {
          clear();
          return null;
        }

        // forceRefresh goes to the server at once; otherwise isExpired decides, and an unexpired
        // entry still asks the client, only with fresh set to false.
        if (forceRefresh) {
          return fetchAndCache(context);
        } else {
          if (isExpired(context)) {
            return fetchAndCache(context);
          } else {
            return getStFromClient(context, realm, false);
          }
        }
      }
    }

    synchronized String fetchAndCache(Context context) {
      // Example: a 40-character st sets lastFetchTime to now and saves it with the current
      // username; a null or 8-character st leaves the time untouched, so with a time of 0 the next
      // read fetches again.
      String result = getStFromClient(context, realm, true);
      if (result != null && result.length() > maxTokenLength) {
        lastFetchTime = store.now();
        lastUsername = fetchUsernameFromServer(context);
        store.saveFetchTime(realm, lastFetchTime);
        store.saveUsername(lastUsername);
      }
      return result;
    }

    boolean isExpired(Context context) {
      synchronized (this) {
        // Calls the server for the username on every check, which also refreshes the custom OAID
        // slot.
        String username = fetchUsernameFromServer(context);
        // Clears when the username is null or empty, differs from the last saved one, or none was
        // saved; a clear sets lastFetchTime to 0, so the check below reports expired.
        if (username == null || !TextUtils.isEmpty(username) && !username.equals(lastUsername) || TextUtils.isEmpty(username) || TextUtils.isEmpty(lastUsername)) {
          clear();
          LsfWrapper.notifyUserChange();
        }
        if (0 == lastFetchTime) {
          return true;
        }
        // abs also treats a clock moved backwards by more than six hours as expiry; e.g. fetched
        // at 0 h and read at 7 h gives 25,200,000 > 21,600,000, so true.
        if (Math.abs(store.now() - lastFetchTime) > tokenTtlMs) {
          return true;
        }
        return false;
      }
    }

    public synchronized void clear() {
      // The username is kept; only the fetch time is zeroed, here and in preferences.
      lastFetchTime = 0;
      store.saveFetchTime(realm, 0);
    }

    class Store {
      public Store(String realm) {
        lastFetchTime = PrefStore.getLastGetStTime(realm);
        lastUsername = PrefStore.getLastUsername();
      }

      public long now() {
        return System.currentTimeMillis();
      }

      public void saveFetchTime(String realm, long stime) {
        // Writes the outer realm and lastFetchTime, not the arguments, so callers set the field
        // first, as clear and fetchAndCache do.
        PrefStore.setLastGetStTime(TokenCache.this.realm, TokenCache.this.lastFetchTime);
      }

      public void saveUsername(String lastUsername) {
        // Likewise writes the outer lastUsername field, which fetchAndCache assigns just before
        // calling.
        PrefStore.setLastUsername(TokenCache.this.lastUsername);
      }
    }
  }

  public static class PrefStore {
    static String prefsName = "lsf_wrapper_pref";
    static String lastGetStTimeKey = "lsf_wrapper_last_getst_time";
    static String lastGetTokenTimeKey = "lsf_wrapper_last_gettoken_time";
    static String lastGotTokenKey = "lsf_wrapper_last_got_token";
    static String lastUsernameKey = "lsf_wrapper_last_username";
    static String lastGotTokenUsernameKey = "lsf_wrapper_last_got_token_username";
    private static String packageName;

    static SharedPreferences getPrefs() {
      // The preference file name is the package name plus .lsf_wrapper_pref.
      String contextName = getPackageName() + "." + prefsName;
      return ContextUtil.getContext().getSharedPreferences(contextName, Context.MODE_PRIVATE);
    }

    public static long getLastGetStTime(String realm) {
      // The full key is package, realm and key name joined by dots, e.g.
      // p.r.lsf_wrapper_last_getst_time; 0 means no recorded fetch.
      return getLongPref(realm + "." + lastGetStTimeKey, 0);
    }

    public static long getLastGetTokenTime(String realm) {
      return getLongPref(realm + "." + lastGetTokenTimeKey, 0);
    }

    public static String getLastGotToken(String realm) {
      return getStringPref(realm + "." + lastGotTokenKey, null);
    }

    public static String getLastGotTokenUsername() {
      return getStringPref(lastGotTokenUsernameKey, "");
    }

    public static String getLastUsername() {
      return getStringPref(lastUsernameKey, "");
    }

    public static String getPackageName() {
      if (TextUtils.isEmpty(packageName)) {
        Context context = ContextUtil.getContext();
        if (context != null) {
          packageName = context.getPackageName();
        }
      }
      return packageName;
    }

    /**
     * Read failures of any kind yield defValue, so a missing context looks like an unrecorded
     * value.
     */
    static long getLongPref(String key, long defValue) {
      try {
        key = getPackageName() + "." + key;
        return getPrefs().getLong(key, defValue);
      } catch (Exception e) {

      }
      return defValue;
    }

    static String getStringPref(String key, String defValue) {
      try {
        key = getPackageName() + "." + key;
        return getPrefs().getString(key, defValue);
      } catch (Exception e) {

      }
      return defValue;
    }

    static void putLongPref(String key, long value) {
      try {
        key = getPackageName() + "." + key;
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putLong(key, value);
        editor.commit();
      } catch (Exception e) {

      }
    }

    static void putStringPref(String key, String value) {
      try {
        key = getPackageName() + "." + key;
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putString(key, value);
        editor.commit();
      } catch (Exception e) {

      }
    }

    public static void setLastGotToken(String realm, String token) {
      putStringPref(realm + "." + lastGotTokenKey, token);
    }

    public static void setLastGetStTime(String realm, long time) {
      putLongPref(realm + "." + lastGetStTimeKey, time);
    }

    public static void setLastGetTokenTime(String realm, long time) {
      putLongPref(realm + "." + lastGetTokenTimeKey, time);
    }

    public static void setLastUsername(String username) {
      putStringPref(lastUsernameKey, username);
    }

    public static void setLastGotTokenUsername(String username) {
      putStringPref(lastGotTokenUsernameKey, username);
    }
  }

  public interface LoginChangeListener {}
}
