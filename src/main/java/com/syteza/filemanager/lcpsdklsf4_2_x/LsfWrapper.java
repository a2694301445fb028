/*
 * Caches and hands out per-realm service tickets from a login service reached through
 * LcpConfigHub, and wraps user-name, user-id, status, logout and account-page calls to that same
 * service. Each realm gets one lazily created STRecord that holds the time of the last good ticket
 * fetch and the user it belonged to, both mirrored into SharedPreferences via LsfPreference. A
 * cached-ticket request first checks that a user is logged in (status 2), then compares the
 * current user with the stored one and the six-hour age limit, and only then decides between the
 * service's cache and a server fetch. Logout removes the account through AccountManager when an
 * enabled framework package of an accepted version is installed, otherwise straight from a local
 * accounts.db, and broadcasts the status on success.
 */
package com.syteza.filemanager.lcpsdklsf4_2_x;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import com.lenovo.leos.cloud.lcp.common.util.ContextUtil;
import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.syteza.filemanager.lcpsdklsf4_2_x.util.DeviceIdentifyStatusPrefUtil;
import com.syteza.filemanager.lcpsdklsf4_2_x.util.TimeSpan;
import com.syteza.filemanager.utils.Devices;
import com.syteza.filemanager.utils.AppLogger;
import com.syteza.filemanager.utils.sdac.DeviceDataImpl;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class LsfWrapper {

    static final String TAG = "LsfWrapper";

    /**
     * Listens to the user switch events
     */
    public interface OnUserChangeListener {
        /**
         * Called synchronously on whichever thread runs notifyUserChange, which can be a thread
         * fetching a ticket while it holds that realm's record lock.
         */
        public void onUserChange();
    }

    /**
     * A single slot: each registration replaces the previous listener, and registering null stops
     * notifications.
     */
    private static OnUserChangeListener listener = null;

    /**
     * Used to register user-switch listener
     * 
     * @param listener
     *            The user-switch listener
     */
    public static void registerUserChangeListener(OnUserChangeListener listener) {
        LsfWrapper.listener = listener;
    }

    /**
     * Used to notify user change
     */
    public static void notifyUserChange() {
        AppLogger.d(TAG, "notifyUserChange");
        if(listener != null) listener.onUserChange();
    }

    /**
     * Util class to store relavant ST timestamp
     */
    static class STRecord {
        /**
         * Milliseconds of the last accepted ticket fetch; 0 means no valid ticket and forces a
         * server fetch on the next cached request.
         */
        long timestamp = 0;
        String reamId = "contact.cloud.lps.lenovo.com";

        /**
         * User that the last accepted ticket belonged to; an empty value makes every needRefresh
         * call reset the record.
         */
        String userName = "";
        TimeStratege timestratege;

        /**
         * Six hours: 6 * 60 * 60 * 1000 = 21,600,000 ms.
         */
        static long REFRESH_SPAN_MILLISEC = 6 * 60 * 60 * 1000;
        /**
         * A fetched ticket must be strictly longer than this to be accepted as a success.
         */
        static int MIN_LPSUST_LENGTH = 10;

        /**
         * reamId must be assigned before TimeStratege is built, because the inner strategy works
         * on this record's fields; the strategy constructor then replaces the initial timestamp
         * and userName with the stored values.
         */
        public STRecord(String ream) {
            reamId = ream;

            timestratege = new TimeStratege(ream);
        }

        /**
         * Asks the service for the current user on every call, which also refreshes the name
         * cached in Devices, so this must not run on the UI thread.
         */
        synchronized boolean needRefresh(Context ctx) {
            String currUser = LsfWrapper.getUserNameFromServer(ctx);

            // The reset fires when the current user is null or empty, differs from the stored one,
            // or the stored one is empty; e.g. stored "" and current "u1" resets, and so does
            // stored "u1" with current "u2". The listener is notified on each such call, not once
            // per change.
            if (currUser == null || (!TextUtils.isEmpty(currUser) && !currUser.equals(userName))
                || TextUtils.isEmpty(currUser) || TextUtils.isEmpty(userName)) {

                resetTime(); // user changed or unknown: force a new ticket on
                             // the next request
                LsfWrapper.notifyUserChange();
            }

            // After a reset this always returns true, so a user switch always leads to a server
            // fetch.
            if (0 == timestamp) {
                return true;
            }

            long curr = timestratege.currentTime();
            // Math.abs makes a clock moved back by more than six hours also count as stale; e.g.
            // last fetch at 1,000,000 and now 22,700,000 gives 21,700,000 > 21,600,000, so a
            // refresh is needed.
            return (Math.abs(curr - timestamp) > REFRESH_SPAN_MILLISEC);

        }

        /**
         * The login flag is computed by the caller before this lock is taken; the whole decision,
         * including any network fetch, runs under this record's lock, so concurrent callers for
         * the same realm wait for each other.
         */
        public synchronized String getSeriveTicket(Context ctx, boolean fromServer, boolean isUserLogin) {

            // Logged out: the stored timestamp is cleared so the next logged-in request goes to
            // the server, and no ticket is returned.
            if (!isUserLogin) {
                resetTime(); // reset
                return null;
            }
            else if (fromServer) {
                // An explicit server request skips both the user check and the age check.
                return getServiceTicketFromServer(ctx);
            }
            else {
                if (needRefresh(ctx)) {
                    return getServiceTicketFromServer(ctx);
                }
                else { // use cache
                    // Passing false lets the service answer from its own ticket cache; this record
                    // keeps only timestamps, never the ticket itself.
                    return LsfWrapper._getST(ctx, reamId, false);
                }
            }

        }

        /**
         * Returns whatever the service gave, even a null or short value; only an accepted ticket
         * updates the timestamp and user, so a rejected one leaves the record as it was.
         */
        synchronized String getServiceTicketFromServer(Context ctx) {
            String lpust = LsfWrapper._getST(ctx, reamId, true);
            // only a ticket of plausible length counts as success
            if (lpust != null && lpust.length() > MIN_LPSUST_LENGTH) {
                // The timestamp field must be assigned before persistTime, because persistTime
                // writes the record's field under the record's realm rather than its arguments.
                timestamp = timestratege.currentTime();
                // A second service call; the stored user is the one seen after the ticket arrived.
                userName = getUserNameFromServer(ctx);

                timestratege.persistTime(reamId, timestamp);
                // persist the sucessful userName
                timestratege.persistUser(userName);
            }
            return lpust;
        }

        /**
         * Clears both the in-memory and the stored timestamp, so even a restarted process sees no
         * valid ticket for this realm.
         */
        public synchronized void resetTime() {
            timestamp = 0;
            timestratege.persistTime(reamId, 0); // reset, persisted to
                                                 // represent no valid ticket
        }

        /**
         * Non-static inner class so it can read and set the enclosing record's timestamp, userName
         * and reamId directly.
         */
        class TimeStratege {
            TimeStratege() { // parameterless constructor used by derived
                             // classes
            }

            /**
             * Loads the last accepted fetch time for this realm and the last user, which is shared
             * by all realms; missing values default to 0 and "".
             */
            public TimeStratege(String realm) {
                // when construct, init the two elements by reading from storage
                timestamp = LsfPreference.lastGetSTTime(realm);
                userName = LsfPreference.lastUserName();
            }

            /**
             * Wall-clock time, so stored values stay comparable across restarts but move when the
             * device clock is changed.
             */
            public long currentTime() {
                return System.currentTimeMillis();
            }

            // persist time with key RealmKey
            public void persistTime(String realm, long time) {
                // Both parameters go unused here; the stored value is the record's current
                // timestamp under its reamId.
                LsfPreference.setLastGetSTTime(reamId, timestamp);
            }

            public void persistUser(String user) {
                LsfPreference.setLastUserName(userName);
            }
        }

        /**
         * Variant that measures time since boot and stores nothing, so a record using it starts
         * each process at timestamp 0 with an empty user and fetches from the server on its first
         * request.
         */
        class ElapsedTimeStratege extends TimeStratege {
            public ElapsedTimeStratege(String realm) {
                super();
                timestamp = 0; // deliberatly set to zero to represent a fresh
                               // start
                userName = "";

            }

            @Override
            public long currentTime() {
                // Time since boot is unaffected by clock changes but restarts at boot, which is
                // why nothing is persisted.
                return SystemClock.elapsedRealtime();
            }

            @Override
            public void persistTime(String realm, long time) {
            }

            @Override
            public void persistUser(String user) {
            }
        }

    }

    /**
     * One record per realm for the life of the process; the only access in this class goes through
     * stRecord, which holds the class lock.
     */
    static Map<String, STRecord> STRecords = new HashMap<String, STRecord>();

    /**
     * Lazily creates the record; building it reads preferences, so the first call for a realm
     * touches disk.
     */
    synchronized static STRecord stRecord(String ream) {
        STRecord record = STRecords.get(ream);
        if (record == null) {
            record = new STRecord(ream);
            STRecords.put(ream, record);
        }

        return record;
    }

    /**
     * Show lenovo login/regist/account manager page.
     * realm 表达想要进入对应的realm
     * 
     * @param context
     *            Current Android activity
     * @param realm
     *            The LPS realm
     */
    public static void showAccountPage(Activity context, String realm) {
        // Clearing the timestamp before the page opens makes the first ticket request after a
        // login go to the server instead of the cache.
        if (!isUserLogin(context)) {
            stRecord(realm).resetTime();
        }

        // Only the given realm's record is reset; other realms keep their stored timestamps until
        // their own user check resets them.
        LcpConfigHub.init().getLenovoPsService().showAccountPage(context, realm);
    }

    public static void showAccountPage(Activity act) {
        showAccountPage(act, "contact.cloud.lps.lenovo.com");
    }

    /**
     * 注册登陆入口
     * 
     * @param context
     *            Current Android activity
     * @param realm
     *            The LPS realm
     * @param listener
     *            The callback used to obtain the result
     * @param fromServer
     *            passed through to the service
     * @param bundle
     *            Extra options passed through to the service
     */
    public static void asyncRegisterLogin(Activity context, String realm, final LenovoPsService.LsfOnAuthenListener listener,
        boolean fromServer, Bundle bundle) {
        // Same pre-reset as showAccountPage, so a login completed here is followed by a fresh
        // server ticket.
        if (!isUserLogin(context)) {
            stRecord(realm).resetTime();
        }
        LcpConfigHub.init().getLenovoPsService().asyncAutoRegisterLogin(context, realm, listener, fromServer, bundle);
    }

    /**
     * Asynchronously get service ticket.
     * 
     * @param context
     *            Current Android activity
     * @param realm
     *            The LPS realm
     * @param listener
     *            The callback used to obtain the result
     * @param fromServer
     *            passed through to the service
     */
    public static void asyncGetST(Activity context, String realm, final LenovoPsService.LsfOnAuthenListener listener,
        boolean fromServer) {

        // The login check adds a status call to the service before the asynchronous request is
        // started.
        if (!isUserLogin(context)) {
            stRecord(realm).resetTime();
        }

        LcpConfigHub.init().getLenovoPsService().getStData(context, realm, listener, fromServer);
    }

    /**
     * Asynchronously get service ticket.
     * 
     * @param context
     *            Android context
     * @param realm
     *            The LPS realm
     * @param listener
     *            The callback used to obtain the result
     * @param fromServer
     *            passed through to the service
     * @param thirdLoginListener
     *            The third-party login callback
     */
    public static void asyncGetST(Context context, String realm, final LenovoPsService.LsfOnAuthenListener listener,
        boolean fromServer, LenovoPsService.LsfOnThirdLoginListener thirdLoginListener) {
        // Same reset rule as the Activity overload; this one also forwards the third-party login
        // callback.
        if (!isUserLogin(context)) {
            stRecord(realm).resetTime();
        }
        LcpConfigHub.init().getLenovoPsService().getStData(context, realm, listener, fromServer, thirdLoginListener);
    }

    /**
     * Get user name from the service and cache it in Devices.
     * 
     * @param context
     *            Android Context
     * @return User name
     */

    public static String getUserNameFromServer(Context context) {
        // Stays "" when the service throws, and that empty name is still written to Devices, so
        // getUserName will ask the service again on its next call.
        String username = "";
        TimeSpan timespan = TimeSpan.start();
        try {
            username = LcpConfigHub.init().getLenovoPsService().getUserName(context);
        }
        catch (Exception e) {
        }
        timespan.stop();
        // Updates the shared cache on every call, including with an empty name.
        Devices.setUserName(username);
        return username;
    }

    /**
     * Get user id from the service and cache it in Devices.
     * 
     * @param context
     *            Android Context
     * @return User Id, "0" if unavailable
     */

    public static String getUserIdFromServer(Context context) {
        // A missing or failed id becomes "0"; only a real id is saved to preferences, but "0" is
        // still cached in Devices.
        String userid = null;
        TimeSpan timespan = TimeSpan.start();
        try {
            userid = LcpConfigHub.init().getLenovoPsService().getUserId(context);
            // An empty id is not an exception, so it is handled here and logged separately from
            // the exception path.
            if (TextUtils.isEmpty(userid)) {
                LogUtil.d(TAG, "cannot get userid from server", true);
                userid = "0";
            }
            else {
                DeviceIdentifyStatusPrefUtil.saveUserId(userid);
            }

        }
        catch (Exception e) {
            userid = "0";
            LogUtil.w(TAG, "getUserIdFromServer Excetion:" + e.getMessage());
            // no userid
        }
        timespan.stop();
        AppLogger.d(TAG, "LsfWrapper.getUserId timecost \t" + timespan.wholeSpan());
        // Because "0" is not empty, getUserId returns this cached "0" afterwards without asking
        // the service again.
        Devices.setUserId(userid);
        return userid;
    }

    /**
     * Get user status from the service.
     * 
     * @param context
     *            Android Context
     * @return the status code reported by the service
     * 
     */
    public static int getUserStatus(Context context) {
        // 1 is what the caller gets when the service throws, so a failed call reads as not logged
        // in.
        int result = 1;

        TimeSpan timespan = TimeSpan.start();
        try {
            result = LcpConfigHub.init().getLenovoPsService().getStatus(context);
            AppLogger.d(TAG, "result " + result);
        }
        catch (Exception e) {
            AppLogger.d(TAG, "error " + e);
        }
        timespan.stop();

        return result;
    }

    /**
     * User is login
     * 
     * @param context
     *            Android Context
     * @return boolean if user login
     */

    public static boolean isUserLogin(Context context) {
        // Status 2 is the only value treated as logged in; each call queries the service again.
        return (getUserStatus(context) == 2);
    }

    /**
     * Remembers which user the cached register location belongs to; it is set only after a
     * successful lookup.
     */
    private static String currentUserName = null;
    private static String currentUserRegisterLocation = null;

    // 获取注册地信息，按用户名缓存
    public static String getRegistLogcation(String accessToken, String packageName) {
        String username = getUserName();
        // Looks up again only when the current user name differs from the one cached; e.g. "u1"
        // then "u1" calls the service once, "u1" then "u2" twice.
        if (currentUserName == null || !currentUserName.equals(username)) {
            try {
                currentUserRegisterLocation = LcpConfigHub.init().getLenovoPsService()
                    .getRegistLogcation(accessToken, packageName);
                // Set after the lookup succeeds, so a throwing lookup leaves the name unchanged
                // and the next call tries again.
                currentUserName = username;
            }
            catch (Exception e) {
            }
        }

        // When a lookup throws, this is the earlier cached value, or null if there never was one.
        return currentUserRegisterLocation;
    }

    /**
     * Get service ticket in current thread. DO NOT invoke in UI thread
     * 
     * @param context
     *            Interface
     * @param realm
     *            LPS realm, short for application code name, e.g. sms.cloud.lps
     *            is used for BNR sync with calllog
     * @return service ticket if all objects are gained as expected, otherwise
     *         null
     */

    static String _getST(Context context, String realm, boolean fromserver) {
        TimeSpan timespan = TimeSpan.start();
        // Blocking service call; fromserver true asks for a new ticket, false allows the service
        // to answer from its own cache.
        String result = LcpConfigHub.init().getLenovoPsService().getST(context, realm, fromserver);
        timespan.stop();

        // Empty results are logged but still returned; callers check the value themselves.
        if (TextUtils.isEmpty(result)) {
            // analytic
            LogUtil.d(TAG, "LsfWrapper._getST fromserver:" + fromserver + "  null or empty \trealm:" + realm, true);
        }

        LogUtil.d(TAG, "LsfWrapper._getST fromserver:" + fromserver + " timecost \t" + timespan.wholeSpan()
            + " \trealm:" + realm);

        return result;

    }

    /**
     * Logs every frame of the calling thread's stack, including this method and getStackTrace
     * itself.
     */
    public static void printCallStack() {
        StackTraceElement[] ste = Thread.currentThread().getStackTrace();
        for (StackTraceElement s : ste) {
            AppLogger.d(TAG, s.toString());
        }
    }

    /**
     * Get service ticket via service
     * 
     * @param context
     *            The Android context
     * @param realm
     *            LPS realm, short for application code name, e.g. sms.cloud.lps
     *            is used for BNR sync with calllog
     * @param bserver
     *            if to retrieve server value
     * @return cached ticket if bserver equals false, otherwise server value
     */
    public static String getST(Context context, String realm, boolean bserver) {
        // The login check uses the application context from ContextUtil, not the given context,
        // and runs before the record lock is taken.
        return stRecord(realm).getSeriveTicket(context, bserver, isUserLogin());
    }

    public static String getCachedST(Context context, String realm) {
        // Cached path: a server fetch happens only when the record is stale or the user changed.
        return LsfWrapper.getST(context, realm, false);
    }

    /**
     * Uses the same realm as getST_Contact, so both share one record and one timestamp.
     */
    public static String getST_App(Context context) {
        return getCachedST(context, "contact.cloud.lps.lenovo.com");
    }

    /**
     * Shares its realm, and so its record, with getST_Sms.
     */
    public static String getST_CallLog(Context context) {
        return getCachedST(context, "sms.cloud.lps.lenovo.com");
    }

    public static String getST_Contact(Context context) {
        return getCachedST(context, "contact.cloud.lps.lenovo.com");
    }

    public static String getST_Sms(Context context) {
        return getCachedST(context, "sms.cloud.lps.lenovo.com");
    }

    /**
     * Unlike the other shortcuts this always fetches from the server, bypassing the six-hour
     * cache.
     */
    public static String getST_PHOTO(Context context) {
        return getServerST(context, "photo.cloud.lps.lenovo.com");
    }

    public static String getServerST(Context context, String realm) {
        return getST(context, realm, true);
    }

    public static String getServerST_App(Context context) {
        return getServerST(context, "contact.cloud.lps.lenovo.com");
    }

    public static String getServerST_CallLog(Context context) {
        return getServerST(context, "sms.cloud.lps.lenovo.com");
    }

    public static String getServerST_Contact(Context context) {
        return getServerST(context, "contact.cloud.lps.lenovo.com");
    }

    public static String getServerST_Sms(Context context) {
        return getServerST(context, "sms.cloud.lps.lenovo.com");
    }

    public static String getDeviceId(Context ctx) {
        return DeviceDataImpl.getDeviceId(ctx);
    }

    /**** shortcut api for current application context ****/

    public static String getUserName() {
        // Prefers the name cached in Devices; an empty cache falls through to the service, which
        // refills it.
        if (!TextUtils.isEmpty(Devices.getUserName())) {
            return Devices.getUserName();
        }

        return LsfWrapper.getUserNameFromServer(ContextUtil.getContext());
    }

    public static String getUserId() {
        // A cached "0" is not empty and is returned as is.
        if (!TextUtils.isEmpty(Devices.getUserId())) {
            return Devices.getUserId();
        }
        return LsfWrapper.getUserIdFromServer(ContextUtil.getContext());
    }

    public static String getUserIdForSafeBox() {
        String userId = null;
        // A cached "0" is skipped here; a real id is copied into preferences so it survives when
        // Devices is cleared.
        if (!TextUtils.isEmpty(Devices.getUserId()) && !Devices.getUserId().equals("0")) {
            userId = Devices.getUserId();
            DeviceIdentifyStatusPrefUtil.saveUserId(userId);
            return userId;
        }

        else if (!TextUtils.isEmpty(DeviceIdentifyStatusPrefUtil.getUserId())) {
            // Falls back to the id saved by an earlier successful lookup.
            return DeviceIdentifyStatusPrefUtil.getUserId();
        }
        else {
            // Only reached when neither cache has an id; the result may be "0".
            userId = LsfWrapper.getUserIdFromServer(ContextUtil.getContext());
            return userId;
        }

    }

    public static int getUserStatus() {
        return LsfWrapper.getUserStatus(ContextUtil.getContext());
    }

    public static boolean isUserLogin() {
        return LsfWrapper.isUserLogin(ContextUtil.getContext());
    }

    public static String getST(String realm, boolean bserver) {
        return LsfWrapper.getST(ContextUtil.getContext(), realm, bserver);
    }

    public static String getCachedST(String realm) {
        return LsfWrapper.getCachedST(ContextUtil.getContext(), realm);
    }

    public static String getST_App() {
        return LsfWrapper.getST_App(ContextUtil.getContext());
    }

    public static String getST_CallLog() {
        return LsfWrapper.getST_CallLog(ContextUtil.getContext());
    }

    public static String getST_Contact() {
        return LsfWrapper.getST_Contact(ContextUtil.getContext());
    }

    public static String getST_Sms() {
        return LsfWrapper.getST_Sms(ContextUtil.getContext());
    }

    public static String getServerST(String realm) {
        return LsfWrapper.getServerST(ContextUtil.getContext(), realm);
    }

    public static String getServerST_App() {
        return LsfWrapper.getServerST_App(ContextUtil.getContext());
    }

    public static String getServerST_CallLog() {
        return LsfWrapper.getServerST_CallLog(ContextUtil.getContext());
    }

    public static String getServerST_Contact() {
        return LsfWrapper.getServerST_Contact(ContextUtil.getContext());
    }

    public static String getServerST_Sms() {
        return LsfWrapper.getServerST_Sms(ContextUtil.getContext());
    }

    public static String getDeviceId() {
        return LsfWrapper.getDeviceId(ContextUtil.getContext());
    }

    public static String getLastErrorString() {
        return LcpConfigHub.init().getLenovoPsService().getLastErrorString();
    }

    /**
     * Log out a user
     * 
     * @return If logout succesfully
     */
    public static boolean logout() {
        // Returns false without touching accounts when no user name is known.
        boolean result = false;

        String username = getUserName();
        // getUserName may itself call the service when no name is cached.
        if (!TextUtils.isEmpty(username)) {
            result = LsfInnor.logout(username);
        }

        return result;
    }

    static class LsfInnor {

        /**
         * True only when the package is installed, enabled and its versionName does not start with
         * one of the excluded prefixes.
         */
        public static boolean frameworkExist() {
            Context context = ContextUtil.getContext();
            try {
                PackageInfo info = context.getPackageManager().getPackageInfo("com.lenovo.lsf",
                    PackageManager.GET_SIGNATURES);
                // A disabled package counts as absent.
                if (info != null && !info.applicationInfo.enabled) {
                    return false;
                }
                // framework versions 3.5.x, 4.0.0.x and 4.0.5.x are treated as absent
                if (info != null && (info.versionName.startsWith("V3.5.") || info.versionName.startsWith("V4.0.0.") || info.versionName.startsWith("V4.0.5."))) {
                    return false;
                }

                // A missing package throws NameNotFoundException and ends in the catch below; a
                // null versionName also throws and ends there.
                return info != null;
            }
            catch (Exception e) {
            }

            return false;
        }

        /**
         * Logout the app/username
         * 
         * @param username
         *            The username
         * @return If logout succesfully
         */
        public static boolean logout(String username) {
            // Either removal path ends with the broadcast, but only when it reports success.
            boolean result = false;
            if (frameworkExist()) {
                result = removeAccount(username);
            }
            else {
                // Without the framework, the row is deleted from the local accounts database and
                // the logout is counted as successful whether a row matched or not.
                LsfCacheDB.removeAccount(username);
                result = true;
            }

            if (result) {
                broadcastLogout(1);
            }

            return result;
        }

        /**
         * Returns true only when the AccountManager confirms removal; no match, a timeout or any
         * exception gives false.
         */
        static boolean removeAccount(String username) {
            boolean result = false;
            Context context = ContextUtil.getContext();

            try {
                AccountManager am = AccountManager.get(context);
                // Only accounts of this type are searched.
                Account[] accounts = am.getAccountsByType("com.lenovo.lsf.account");
                AccountManagerFuture<Boolean> future = null;

                for (Account maccount : accounts) {

                    // The first account whose name matches ignoring case is removed; others with
                    // the same name are left.
                    if (maccount.name.equalsIgnoreCase(username)) {
                        future = am.removeAccount(maccount, null, null);
                        break;
                    }

                }
                if (future != null) {
                    // Blocks up to 60 seconds, so this must run off the UI thread; a timeout
                    // throws and is caught, giving false.
                    Boolean succ = future.getResult(60, TimeUnit.SECONDS);
                    // The local row is deleted only after the account removal succeeded.
                    if (succ != null && succ.booleanValue()) {
                        LsfCacheDB.removeAccount(username);// 删除数据库中的数据
                        result = succ.booleanValue();
                    }
                }

            }
            catch (Exception e) {
            }

            return result;
        }

        /**
         * Any receiver registered for this action gets the status as a string extra, e.g. 1 is
         * sent as "1".
         */
        static void broadcastLogout(int status) {
            Context context = ContextUtil.getContext();
            Intent intent = new Intent("android.intent.action.LENOVOUSER_STATUS");
            intent.putExtra("status", String.valueOf(status));
            context.sendBroadcast(intent);
        }

        /**
         * Opens accounts.db in this app's own database directory; onCreate and onUpgrade do
         * nothing, so no tables are created here.
         */
        static class LsfCacheDB extends SQLiteOpenHelper {
            /**
             * Opening a file whose stored version differs calls onUpgrade or onDowngrade, both of
             * which leave it as it is.
             */
            private static final int DATABASE_VERSION = 7;

            public LsfCacheDB() {
                super(ContextUtil.getContext(), "accounts.db", null, DATABASE_VERSION);
            }

            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }

            @Override
            public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // Sent to onUpgrade so that a newer file is opened as it is; the SQLiteOpenHelper
                // default would throw on a downgrade.
                onUpgrade(db, oldVersion, newVersion);
            }

            /**
             * If having transaction unsuccessful, a rollback will be issued
             * 
             * @param username
             *            The username to remove
             */
            public static void removeAccount(String username) {
                // A new helper per call, closed in the finally block, so nothing stays open
                // between logouts.
                LsfCacheDB openHelper = new LsfCacheDB();
                // Opened before the try, so a failure to open goes to the caller instead of being
                // caught below.
                SQLiteDatabase db = openHelper.getWritableDatabase();

                // If delete throws, for example because the table does not exist, the exception is
                // caught, success is never marked and endTransaction rolls back.
                db.beginTransaction();
                try {
                    db.delete("accounts", "name=?", new String[] { username });

                    // Without this call endTransaction would roll the delete back.
                    db.setTransactionSuccessful();
                }
                catch (Exception e) {
                }
                finally {
                    // endTransaction must come before close, and the helper is closed after the
                    // database.
                    db.endTransaction();
                    db.close();
                    openHelper.close();
                }
            }
        }

    }

    /**
     * Stores wrapper state in one private preference file per app, and prefixes every key with the
     * package name; realm-specific keys also carry the realm.
     */
    public static class LsfPreference {
        /**
         * Cached on first use; while ContextUtil has no context it stays null, and string
         * concatenation then produces keys starting with "null.".
         */
        static String packageName;
        static String PREF_LAST_GETST_TIME = "lsf_wrapper_last_getst_time";
        static String PREF_LAST_GET_TOKEN_TIME = "lsf_wrapper_last_gettoken_time";
        static String PREF_LAST_GOT_TOKEN = "lsf_wrapper_last_got_token";
        static String PREF_LAST_USER_NAME = "lsf_wrapper_last_username";

        static String PREF_LAST_GOT_TOKEN_USER_NAME = "lsf_wrapper_last_got_token_username";

        static String PREFERENCE_NAME = "lsf_wrapper_pref";

        public static String packageName() {
            if (TextUtils.isEmpty(packageName)) {
                Context context = ContextUtil.getContext();
                if (context != null) {
                    packageName = context.getPackageName();
                }
            }

            return packageName;
        }

        // Hanlde Token Timestamp
        public static long lastGetTokenTime(String realm) {
            // The int literal 0 widens to long, selecting the long read overload; readInt is never
            // chosen by overloading.
            return read(realm + "." + PREF_LAST_GET_TOKEN_TIME, 0);
        }

        public static String lastGotToken(String realm) {
            // A null default selects the String overload, so a missing token reads as null.
            return read(realm + "." + PREF_LAST_GOT_TOKEN, null);
        }

        public static long lastGetSTTime(String realm) {
            return read(realm + "." + PREF_LAST_GETST_TIME, 0);
        }

        public static void setLastGetSTTime(String realm, long time) {
            save(realm + "." + PREF_LAST_GETST_TIME, time);
        }

        public static void setLastGetTokenTime(String realm, long time) {
            save(realm + "." + PREF_LAST_GET_TOKEN_TIME, time);
        }

        public static void setGotToken(String realm, String token) {
            save(realm + "." + PREF_LAST_GOT_TOKEN, token);
        }

        public static String lastUserName() {
            return read(PREF_LAST_USER_NAME, "");
        }

        public static String lastGotTokenUserName() {
            return read(PREF_LAST_GOT_TOKEN_USER_NAME, "");
        }

        public static void setLastUserName(String val) {
            save(PREF_LAST_USER_NAME, val);
        }

        public static void setTokenUserName(String val) {
            save(PREF_LAST_GOT_TOKEN_USER_NAME, val);
        }

        public static void cleanAllPref() {
            remove(PREF_LAST_GETST_TIME);
            remove(PREF_LAST_USER_NAME);
        }

        static SharedPreferences getPreference() throws PackageManager.NameNotFoundException {
            Context currentAppContext = ContextUtil.getContext();
            // For package "com.example.app" the file is "com.example.app.lsf_wrapper_pref".
            String prefName = packageName() + "." + PREFERENCE_NAME;
            return currentAppContext.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        }

        static void save(String key, int value) {
            try {
                // The full key repeats the package name inside a file already named after it; e.g.
                // realm "r" gives "com.example.app.r.lsf_wrapper_last_getst_time".
                String realKey = packageName() + "." + key;
                SharedPreferences.Editor edit = getPreference().edit();
                edit.putInt(realKey, value);
                edit.commit();

            }
            catch (Exception e) {
            }
        }

        /**
         * Any failure, including a value of another type under this key, returns the default.
         */
        static int readInt(String key, int defValue) {
            int retVal = defValue;
            try {
                String realKey = packageName() + "." + key;
                retVal = getPreference().getInt(realKey, defValue);
            }
            catch (Exception e) {
            }
            return retVal;
        }

        static void save(String key, String value) {
            try {
                String realKey = packageName() + "." + key;
                SharedPreferences.Editor edit = getPreference().edit();
                edit.putString(realKey, value);
                edit.commit();
            }
            catch (Exception e) {
            }
        }

        /**
         * Failures are swallowed, so callers see the default and cannot tell a missing key from an
         * error.
         */
        static String read(String key, String defValue) {
            String retVal = defValue;
            try {
                String realKey = packageName() + "." + key;
                retVal = getPreference().getString(realKey, defValue);
            }
            catch (Exception e) {
            }
            return retVal;
        }

        static void save(String key, long value) {
            try {
                String realKey = packageName() + "." + key;
                SharedPreferences.Editor edit = getPreference().edit();
                edit.putLong(realKey, value);
                edit.commit();
            }
            catch (Exception e) {
            }
        }

        /**
         * Reading a key stored by the int or String save throws ClassCastException inside the try,
         * which yields the default.
         */
        static long read(String key, long defValue) {
            long retVal = defValue;
            try {
                String realKey = packageName() + "." + key;
                retVal = getPreference().getLong(realKey, defValue);
            }
            catch (Exception e) {
            }
            return retVal;
        }

        /**
         * commit writes synchronously, so the removal is on disk when this returns unless it
         * threw.
         */
        static void remove(String key) {
            try {
                String realKey = packageName() + "." + key;
                SharedPreferences.Editor edit = getPreference().edit();
                edit.remove(realKey);
                edit.commit();
            }
            catch (Exception e) {
            }
        }
    }

}
