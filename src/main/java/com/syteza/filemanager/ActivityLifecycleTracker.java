/*
 * Tracks the app's activities through Application lifecycle callbacks, which only arrive once an
 * instance is registered with the Application. It keeps a static list of created activities and a
 * static map from each activity to a foreground flag, which the static query methods read. It also
 * counts started activities and broadcasts "enterForeground" when the first one starts. It
 * broadcasts "enterBackground" when the count falls to zero and no activity is flagged foreground
 * 500 ms later. Pause and resume also feed the Tracker session helpers.
 */
package com.syteza.filemanager;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.syteza.filemanager.utils.Tracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {

    /**
     * Static, so every instance's callbacks write the same map. A value is true from start or
     * resume until stop, and an entry goes away on destroy or in finishAllActivities.
     */
    private static Map<Activity, Boolean> foregroundActivities = new HashMap<>();
    /**
     * Per-instance count of started, not yet stopped activities. For example, A starts (0 to 1,
     * broadcast), B starts (1 to 2), A stops (2 to 1), then B stops (1 to 0, delayed background
     * check).
     */
    private int startedCount = 0;
    /**
     * Activities that have been created and not yet destroyed, in creation order.
     */
    private static List<Activity> activities = new ArrayList<>();

    /**
     * Returns the first activity flagged true in HashMap iteration order, which is not creation
     * order, so with several flagged activities any of them may come back; returns null when none
     * is flagged.
     */
    public static Activity getForegroundActivity() {
        for (Activity activity : foregroundActivities.keySet()) {
            if (Boolean.TRUE.equals(foregroundActivities.get(activity))) {
                LogUtil.d("SimpleActivityLifecycle", "getForegroundActivity " + activity.toString());
                return activity;
            }
        }
        LogUtil.d("SimpleActivityLifecycle", "getForegroundActivity null");
        return null;
    }

    public static boolean isAppForeground() {
        for (boolean isForeground : foregroundActivities.values()) {
            if (isForeground) {
                LogUtil.d("SimpleActivityLifecycle", "isAppForeground true");
                return true;
            }
        }
        LogUtil.d("SimpleActivityLifecycle", "isAppForeground false");
        return false;
    }

    /**
     * Finishes each activity not already finishing, then empties both collections. Later
     * onActivityDestroyed calls then remove from already empty collections without effect.
     */
    public void finishAllActivities() {
        for (Activity activity : activities) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
        // 清空前台状态记录
        foregroundActivities.clear();
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        // A new registrar is made for each created AppCompatActivity, so each activity gets its
        // own callbacks object.
        activities.add(activity);

        if (activity instanceof AppCompatActivity) {
            new FragmentLifecycleRegistrar().registerFragmentCallbacks((AppCompatActivity) activity);
        }
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        LogUtil.d("SimpleActivityLifecycle destory", activity.getLocalClassName());
        // 从列表中移除 Activity
        activities.remove(activity);
        // 从前台状态映射中移除
        foregroundActivities.remove(activity);
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
        // Called on every pause, including when the app switches between its own activities.
        Tracker.SessionInfo.saveLeaveNow();
    }

    @Override
    public void onActivityResumed(@NonNull Activity originActivity) {
        foregroundActivities.put(originActivity, Boolean.TRUE);
        LogUtil.d("SimpleActivityLifecycle", originActivity.getLocalClassName());
        // Paired with saveLeaveNow in onActivityPaused and run on every resume.
        Tracker.SessionInfo.getSessionIdIfExpired();
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        // Only the 0-to-1 transition broadcasts, so starting a second activity sends nothing.
        if (startedCount == 0) {
            activity.sendBroadcast(new Intent("enterForeground"));
        }
        startedCount++;
        // 记录 Activity 为前台
        foregroundActivities.put(activity, Boolean.TRUE);
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
        // The flag is cleared before the count check, so the delayed isAppForeground call already
        // sees this activity as stopped.
        foregroundActivities.put(activity, Boolean.FALSE);
        startedCount--;
        // Uses <= rather than == so a count that has gone below zero still triggers the check.
        if (startedCount <= 0) {
            // The Handler binds to the calling thread's looper. The 500 ms delay lets the next
            // activity start or resume and mark itself foreground, so a switch between activities
            // sends no background broadcast.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isAppForeground()) {
                        Intent intent = new Intent("enterBackground");
                        activity.sendBroadcast(intent);
                    }
                }
            }, 500);
        }
    }
}
