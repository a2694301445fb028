/*
 * Keeps a most-recent-first list of search keywords in a private SharedPreferences file, shared by
 * every caller through static state guarded by one lock. Each public method first loads the stored
 * list, once per process, then edits the in-memory copy and writes the whole list back. Matching
 * ignores case, and a keyword saved again moves to the front. The list is capped at 24 entries
 * when the is_pad boolean resource is true and at 16 otherwise.
 */
package com.syteza.filemanager.cloud;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.syteza.filemanager.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class SearchHistoryUtil {
    private static final String TAG = "SearchHistoryUtil";

    private static final int HISTORY_PAD_MAX_SIZE = 24;
    private static final int HISTORY_PHONE_MAX_SIZE = 16;

    private static final String PREFERENCE_NAME = "searchhistory";
    /**
     * Entry i is stored under the keys "h"+i and "t"+i, e.g. h0 and t0 for the newest keyword and
     * its save time in milliseconds.
     */
    private static final String KEY_PREFIX_HISTORY = "h";
    private static final String KEY_PREFIX_TIME = "t";


    private static final int HISTORY_MAX_READ_SIZE = 2;
    private static final long HISTORY_TIME_LIMIT = 90*24*60*60*1000L;

    /**
     * Parallel lists: index i in mTimeList holds the save time of the keyword at index i in
     * mHistoryList, so every add or remove must touch both.
     */
    private static LinkedList<String> mHistoryList = new LinkedList<String>();
    private static LinkedList<Long> mTimeList = new LinkedList<Long>();

    private static SharedPreferences mSharedPreferences;
    private static SharedPreferences.Editor mEdit;

    /**
     * Once true, later calls skip reloading, so changes made to the preference file by other means
     * are not seen until the process restarts.
     */
    private static boolean inited = false;

    private static Object dataLock = new Object();

    public static List<String> getAllHistoryKeywordList(Context context) {
        List<String> ret = new ArrayList<>();
        synchronized (dataLock) {
            initHistoryList(context);
            ret.clear();

            for (String history : mHistoryList) {
                ret.add(history);
            }
        }
        return ret;
    }

    public static void saveKeywordToHistory(Context context, String newHistory) {

        if (TextUtils.isEmpty(newHistory) || newHistory.trim().isEmpty())
            return;

        synchronized (dataLock) {
            initHistoryList(context);
            // check if there is old one, if there is, remove it.
            // Ignore uppercase and lowercase letters
            int existingHistoryIndex = findIndexIgnoreCase(newHistory);
            // Removing the old entry before adding keeps one entry per keyword, e.g. saving "foo"
            // over ["Foo", "bar"] gives ["foo", "bar"] with the new casing and a fresh time.
            if (existingHistoryIndex!=-1) {
                mHistoryList.remove(existingHistoryIndex);
                mTimeList.remove(existingHistoryIndex);
            }

            mHistoryList.addFirst(newHistory);
            long savingTime = System.currentTimeMillis();

            int historyMaxCount = context.getResources().getBoolean(R.bool.is_pad) ? HISTORY_PAD_MAX_SIZE : HISTORY_PHONE_MAX_SIZE;
            mTimeList.addFirst(savingTime);

            // Each call adds only one entry, so dropping the single oldest entry restores the cap.
            if (mHistoryList.size() > historyMaxCount) {
                mHistoryList.removeLast();
                mTimeList.removeLast();
            }

            saveHistoryList(context);
        }
    }
    public static void  removeKeywordFromHistory(Context context, String history) {
        if (TextUtils.isEmpty(history))
            return;

        synchronized (dataLock) {
            initHistoryList(context);

            int existingHistoryIndex = findIndexIgnoreCase(history);
            if (existingHistoryIndex!=-1) {
                mHistoryList.remove(existingHistoryIndex);
                mTimeList.remove(existingHistoryIndex);
            }
            saveHistoryList(context);
        }

    }

    // Ignore uppercase and lowercase letters
    private static int findIndexIgnoreCase(String newHistory) {
        int existingHistoryIndex = -1;
        if (!TextUtils.isEmpty(newHistory)) {
            String lowerNewHistory = newHistory.toLowerCase();
            // Returns the first match; saving keeps keywords unique ignoring case, so there is at
            // most one.
            for (int i = 0, size = mHistoryList.size(); i < size; i++) {
                String item = mHistoryList.get(i);
                String lowerCaseItem = item.toLowerCase();
                if (lowerNewHistory.equals(lowerCaseItem)) {
                    existingHistoryIndex = i;
                    break;
                }
            }
        }
        return existingHistoryIndex;
    }

    public static void clearHistory(Context mContext) {
        synchronized (dataLock) {
            initHistoryList(mContext);
            mHistoryList.clear();
            mTimeList.clear();
            saveHistoryList(mContext);
        }
    }

    private static void initHistoryList(Context context) {
        // The nested synchronized blocks on dataLock do not deadlock because Java monitors are
        // reentrant.
        synchronized (dataLock) {
            if (!inited) {
                mSharedPreferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
                mEdit = mSharedPreferences.edit();
                loadHistoryList(context);
                inited = true;
            }
        }
    }
    private static void loadHistoryList(Context context) {
        synchronized (dataLock) {
            mHistoryList.clear();
            mTimeList.clear();
            long currentTime = System.currentTimeMillis();
            int historyMaxCount = context.getResources().getBoolean(R.bool.is_pad) ? HISTORY_PAD_MAX_SIZE : HISTORY_PHONE_MAX_SIZE;
            String history = "";

            // Reading stops at the first empty slot, so the stored list is taken as contiguous
            // from h0; a missing time reads as 0.
            for (int i = 0; i < historyMaxCount; i++) {

                long time = mSharedPreferences.getLong(KEY_PREFIX_TIME + i, 0);
                history = mSharedPreferences.getString(KEY_PREFIX_HISTORY + i, "");

                if (!TextUtils.isEmpty(history)) {
                    mHistoryList.add(history);
                    mTimeList.add(time);
                } else {
                    break;
                }
            }
        }
    }

    private static void saveHistoryList(Context context) {
        synchronized (dataLock) {
            int i = 0;
            for (; i < mHistoryList.size(); i++) {
                mEdit.putString(KEY_PREFIX_HISTORY + i, mHistoryList.get(i));
                mEdit.putLong(KEY_PREFIX_TIME + i, mTimeList.get(i));
            }
            int historyMaxCount = context.getResources().getBoolean(R.bool.is_pad) ? HISTORY_PAD_MAX_SIZE : HISTORY_PHONE_MAX_SIZE;
            // clear old data
            for (; i < historyMaxCount; i++) {
                mEdit.remove(KEY_PREFIX_HISTORY + i);
                mEdit.remove(KEY_PREFIX_TIME + i);
            }
            // commit writes synchronously on the calling thread while the lock is held.
            mEdit.commit();
        }
    }
}
