/*
 * Runs as an activity lifecycle callback and counts started activities. It broadcasts
 * enterForeground when that count rises from zero, and enterBackground when it falls to zero and
 * no activity is back in the foreground 500 ms later. A static map marks each activity true from
 * start or resume until stop, and the static query methods read that map. A static list of created
 * activities lets finishAll close them. AppCompat activities also get fragment callbacks
 * registered on creation, and resume and pause update the Tracker session.
 */
package com.syteza.filemanager;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.syteza.filemanager.utils.Tracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 跟踪Activity的前后台状态，APP进入前台或后台时发送广播
 */
public class SimpleActivityLifecycle implements Application.ActivityLifecycleCallbacks {

    private static final String TAG="SimpleActivityLifecycle";
    public static final String enterForegroundAction="enterForeground"; //在前台
    public static final String enterBackgroundAction="enterBackground"; //在后台

    /**
     * Static, so the queries work without an instance. Entries are set on start or resume, flipped
     * to false on stop and removed only on destroy.
     */
    private static Map<Activity, Boolean> foregroundActivities = new HashMap<>();//是否在前台
    private static List<Activity> activities = new ArrayList<>();//所有的Activity都在这里

    //判断当前是否在前台
    public static boolean isAppForeground(){
        for (Boolean item:foregroundActivities.values()){
            if (item){
                LogUtil.d(TAG,"isAppForeground true");
                return true;
            }
        }
        LogUtil.d(TAG,"isAppForeground false");

        return false;
    }

    //在前台显示的activity
    public static Activity getForegroundActivity(){
        Activity result=null;

        // HashMap iteration order is unspecified, so when several entries are true, any one of
        // them may be returned.
        for (Activity item:foregroundActivities.keySet()){
            if (Boolean.TRUE.equals(foregroundActivities.get(item))){
                result=item;
                LogUtil.d(TAG,"getForegroundActivity "+item.toString());
                break;
            }
        }

        if(result==null){
            LogUtil.d(TAG,"getForegroundActivity null");
        }

        return result;
    }


    /**
     * This count belongs to the instance, while the map and the list are static.
     */
    private int activityCount = 0;//记录Activity个数

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {//Activity创建的时候，都应该添加
        activities.add(activity);

        // Add Fragment监听
        if (activity instanceof AppCompatActivity) {
            new FragmentLifecycleRegistrar().registerFragmentCallbacks((AppCompatActivity) activity);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // The check runs before the increment: going from 0 to 1 sends enterForeground, while
        // going from 1 to 2 sends nothing.
        if (activityCount == 0) {//如果从0变成1了，表示APP在前台显示
            Intent intent=new Intent(enterForegroundAction);
            activity.sendBroadcast(intent);
        }
        activityCount++;

        foregroundActivities.put(activity,true);//改成true，表示是前台运行
    }

    @Override
    public void onActivityResumed(Activity activity) {
        foregroundActivities.put(activity,true);//改成true，表示是前台运行
        LogUtil.d(TAG, activity.getLocalClassName());
        // Each resume asks Tracker for a new session id if the old one has expired; each pause
        // records the leave time that this check later reads.
        Tracker.SessionInfo.getSessionIdIfExpired();
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Tracker.SessionInfo.saveLeaveNow();
    }

    @Override
    public void onActivityStopped(Activity activity) {
        foregroundActivities.put(activity,false);

        activityCount--;
        // The delayed re-check lets a quick restart cancel the broadcast. If an activity starts
        // again within 500 ms, its map entry is true, isAppForeground returns true and no
        // enterBackground is sent.
        if (activityCount <= 0) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isAppForeground()){
                        //这个延时一段时间，确认真的在后台，发送广播
                        Intent intent=new Intent(enterBackgroundAction);
                        activity.sendBroadcast(intent);
                    }
                }
            },500);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        LogUtil.d(TAG + " destory", activity.getLocalClassName());
        activities.remove(activity);

        // Removing the entry, rather than leaving it false, keeps destroyed activities from being
        // returned or counted later.
        foregroundActivities.remove(activity);
    }

    /**
     * Calls finish on each tracked activity not already finishing, then empties both collections,
     * so later destroy callbacks find nothing left to remove.
     */
    public void finishAll() {
        for (Activity activity : activities) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
        foregroundActivities.clear();
    }

}
