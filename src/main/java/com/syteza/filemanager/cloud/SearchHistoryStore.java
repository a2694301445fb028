/*
 * Keeps a capped, most-recent-first list of search keywords in a SharedPreferences file, held in
 * process-wide static state. Two parallel lists hold the texts and their timestamps at matching
 * indexes. Each public method takes the lock and loads from preferences on first use through
 * ensureLoaded; every method that changes the lists writes them all back through saveToPrefs. Slot
 * i is stored under keys h plus i and t plus i. The cap is 24 when is_pad is true and 16
 * otherwise, and keyword matching ignores case.
 */
package com.syteza.filemanager.cloud;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.lenovo.leos.cloud.lcp.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class SearchHistoryStore {

    private static Object lock = new Object();
    /**
     * Must stay the same length as historyTimes; every insertion or removal touches both at the
     * same index.
     */
    private static LinkedList<String> historyTexts = new LinkedList<>();
    private static LinkedList<Long> historyTimes =  new LinkedList<>();

    /**
     * Once true, the in-memory lists are used and preferences are never reread.
     */
    private static boolean loaded = false;
    private static SharedPreferences prefs;
    private static SharedPreferences.Editor editor;

    public static void clearHistory(Context context) {
        synchronized (lock) {
            ensureLoaded(context);
            historyTexts.clear();
            historyTimes.clear();
            saveToPrefs(context);
        }
    }

    /**
     * Returns the first index whose lowercased text equals the lowercased input, or -1 for empty
     * input or no match; callers already hold the lock.
     */
    private static int indexOfHistory(String str) {
        String keyword;
        if (!TextUtils.isEmpty(str)) {
            keyword = str.toLowerCase();
            int size = historyTexts.size();
            int i = 0;
            while (i < size) {
                if (!keyword.equals(historyTexts.get(i).toLowerCase())) {
                    i++;
                } else {
                    return i;
                }
            }
        }
        return -1;
    }

    public static List<String> getHistory(Context context) {
        List<String> list = new ArrayList<>();
        synchronized (lock) {
            ensureLoaded(context);
            list.clear();
            Iterator<String> it = historyTexts.iterator();
            while (it.hasNext()) {
                list.add(it.next());
            }
        }
        return list;
    }

    private static void ensureLoaded(Context context) {
        synchronized (lock) {
            if (!loaded) {
                prefs = context.getSharedPreferences("searchhistory", 0);
                editor = prefs.edit();
                loadFromPrefs(context);
                loaded = true;
            }
        }
    }

    private static void loadFromPrefs(Context context) {
        synchronized (lock) {
            historyTexts.clear();
            historyTimes.clear();
            System.currentTimeMillis();
            int maxHistory = context.getResources().getBoolean(R.bool.is_pad) ? 24 : 16;
            // Loading stops at the first empty text slot: with h0 and h1 set and h2 empty, two
            // entries load even if h3 exists. A missing timestamp reads as 0.
            for (int i = 0; i < maxHistory; i++) {
                long longVal = prefs.getLong("t" + i, 0);
                String strVal = prefs.getString("h" + i, "");
                if (TextUtils.isEmpty(strVal)) {
                    return;
                }
                historyTexts.add(strVal);
                historyTimes.add(longVal);
            }
        }
    }

    public static void removeHistory(Context context, String value) {
        if (!TextUtils.isEmpty(value)) {
            synchronized (lock) {
                ensureLoaded(context);
                int indexOfSearchEngine = indexOfHistory(value);
                if (indexOfSearchEngine != -1) {
                    historyTexts.remove(indexOfSearchEngine);
                    historyTimes.remove(indexOfSearchEngine);
                }
                saveToPrefs(context);
            }
        }
    }

    private static void saveToPrefs(Context context) {
        synchronized (lock) {
            // After writing slots 0 to size-1, i runs on to the cap removing stale keys, so a list
            // that shrank from 5 to 3 entries drops h3, t3, h4 and t4.
            int i = 0;
            while (i < historyTexts.size()) {
                editor.putString("h" + i, historyTexts.get(i));
                editor.putLong("t" + i, historyTimes.get(i));
                i++;
            }
            int maxHistory = context.getResources().getBoolean(R.bool.is_pad) ? 24 : 16;
            while (i < maxHistory) {
                editor.remove("h" + i);
                editor.remove("t" + i);
                i++;
            }
            editor.commit();
        }
    }

    public static void addHistory(Context context, String text) {
        if (!TextUtils.isEmpty(text) && !text.trim().isEmpty()) {
            synchronized (lock) {
                ensureLoaded(context);
                int indexOfHistory = indexOfHistory(text);
                if (indexOfHistory != -1) {
                    // Removing the case-insensitive match first keeps a single entry, so adding
                    // Cat after cat leaves only Cat, now at the front.
                    historyTexts.remove(indexOfHistory);
                    historyTimes.remove(indexOfHistory);
                }
                historyTexts.addFirst(text);

                int maxHistory = context.getResources().getBoolean(R.bool.is_pad) ? 24 : 16;

                historyTimes.addFirst(System.currentTimeMillis());
                // Only the oldest entry is dropped per add; with 16 stored on a non-pad device, a
                // new keyword pushes out the last one.
                if (historyTexts.size() > maxHistory) {
                    historyTexts.removeLast();
                    historyTimes.removeLast();
                }
                saveToPrefs(context);
            }
        }
    }
}
