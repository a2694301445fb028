/*
 * One shared AppManager instance holds session counters and name-keyed timing maps that activity
 * callbacks update. Page and event timing work in pairs. recordPageResume or recordEventBegin
 * stores an elapsedRealtime start under a name, and finishPage or finishEvent later returns the
 * elapsed milliseconds and closes that entry. resetSession zeroes the counters and stamps
 * lastVisitTime, which isTimeToAddSessionVisits then measures against. The traffic helpers read
 * per-uid byte counters from TrafficStats.
 */
package com.lenovo.lps.reaper.sdk.net;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.TrafficStats;
import android.os.SystemClock;
import android.util.Log;

import com.lenovo.lps.reaper.sdk.config2.ServerConfigStorage;
import com.lenovo.lps.reaper.sdk.model.TimeRange;
import com.lenovo.lps.reaper.sdk.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Tracks open activities, page and visit counters and the start times of pages and events.
 */
public class AppManager {
  private List activities = new ArrayList();
  private int visitCount;
  private int pageCount;
  private long lastVisitTime;
  private Activity currentActivity;
  /**
   * Volatile, so a flag set on one thread is seen by readers on others; nothing in this class
   * clears it once set.
   */
  private volatile boolean visitFlagged = false;
  /**
   * Maps a page name to its elapsedRealtime start in ms; a finished entry stays as a key mapped to
   * null rather than being removed.
   */
  private Map pageStartTimes = new HashMap();
  private Map eventStartTimes = new HashMap();
  
  /**
   * Created eagerly when the class loads, so getInstance never returns null.
   */
  private static AppManager instance = new AppManager();
  
  public static AppManager getInstance() {
    return instance;
  }
  
  /**
   * The Linux uid of the app, whose traffic the counters below measure.
   */
  public long getAppUid(Context context) {
    return context.getApplicationInfo().uid;
  }

  /**
   * Preferences holding the traffic counters seen at the last report.
   */
  public SharedPreferences getTrafficSpref(Context context) {
    return context.getSharedPreferences("reaper_traffic", Context.MODE_PRIVATE);
  }

  /**
   * Received bytes as the start and sent bytes as the end of the pair; null when the platform
   * does not count the uid's traffic.
   */
  public TimeRange getAppTrafficStats(long uid) {
    // The uid is narrowed to int because TrafficStats takes an int uid.
    long rx = TrafficStats.getUidRxBytes((int) uid);
    long tx = TrafficStats.getUidTxBytes((int) uid);
    if (rx == TrafficStats.UNSUPPORTED || tx == TrafficStats.UNSUPPORTED) {
      return null;
    }
    return new TimeRange(rx, tx);
  }

  public void incrementVisitCount() {
    visitCount++;
  }
  
  public int getPageCount() {
    return pageCount;
  }

  public int getVisitCount() {
    return visitCount;
  }

  public Activity getCurrentActivity() {
    return currentActivity;
  }
  public boolean isVisitFlagged() {
    return visitFlagged;
  }
  /**
   * True only when both device uptime and the time since the last resetSession exceed the
   * configured value. For example, with 30000, uptime 100000 and lastVisitTime 80000, the gap is
   * 20000, so the result is false. Before any reset, lastVisitTime is 0, so both checks measure
   * uptime.
   */
  public boolean isTimeToAddSessionVisits() {
      long maxInterval = ServerConfigStorage.getInstance().getMaxRecords();
      boolean b1 = true;
      boolean b2  = SystemClock.elapsedRealtime() - 0L
              > maxInterval;
      boolean b3 = SystemClock.elapsedRealtime() - this.lastVisitTime
              > maxInterval;
    if ((b2 == false) || (b3 == false)) {
      b1 = false;
    } else {
      Logger.info("ReaperAppManager", "is Time For Add Session Visits");
    }
    return b1;
  }
  /**
   * Uses elapsedRealtime, the same clock as isTimeToAddSessionVisits, so the measured gap is
   * unaffected by wall-clock changes.
   */
  public void resetSession() {
    this.visitCount = 0;
    this.pageCount = 0;
    this.lastVisitTime = SystemClock.elapsedRealtime();
  }
  
  public void flagVisit() {
    visitFlagged = true;
  }
  
  public void addActivity(Activity activity) {
    activities.add(activity);
  }
  
  public boolean removeActivity(Activity activity) {
    return activities.remove(activity);
  }
  
  public void setCurrentActivity(Activity activity) {
    currentActivity = activity;
  }
  
  /**
   * An empty or null name is logged and not timed, yet both counters still rise, so every call
   * counts as a page view and a visit.
   */
  public void recordPageResume(String pageName) {
    if (pageName == null || pageName.length() == 0) {
      Log.e("ReaperAppManager", "invalid page name");
    } else {
      long now = SystemClock.elapsedRealtime();
      pageStartTimes.put(pageName, now);
    }
    pageCount++;
    visitCount++;
  }

  public void recordEventBegin(String eventAction) {
    if (eventAction == null || eventAction.length() == 0) {
      Log.e("ReaperAppManager", "invalid eventAction");
    } else {
      long now = SystemClock.elapsedRealtime();
      eventStartTimes.put(eventAction, now);
    }
  }
  /**
   * Returns ms since the matching recordEventBegin, or -1 for an empty name or when no begin is
   * open. For example, a begin at 5000 and a finish at 7500 give 2500.
   */
  public long finishEvent(String eventAction) {
    long now;
    if (eventAction == null || eventAction.length() == 0) {
      Log.e("ReaperAppManager", "invalid eventAction");
      now = -1;
    } else {
      Long start = (Long) eventStartTimes.get(eventAction);
      if(start==null){
        Log.e("ReaperAppManager", "not found this begin event of this event action: "+eventAction);
        now=-1;
      }
      else {
        // Storing null closes the pair, so a second finishEvent without a new begin finds null and
        // returns -1.
        eventStartTimes.put(eventAction, null);
        now=SystemClock.elapsedRealtime()-start;
      }
    }
    return now;
  }

  /**
   * Works like finishEvent for pages: a resume at 1000 and a finish at 4000 return 3000, and a
   * repeated finish returns -1.
   */
  public long finishPage(String pageName) {
    long now;
    if (pageName == null || pageName.length() == 0) {
      Log.e("ReaperAppManager", "invalid page name");
      now = -1;
    } else {
      Long start = (Long) pageStartTimes.get(pageName);
      if(start==null){
        Log.e("ReaperAppManager", "not found resume event of this page: "+pageName);
        now=-1;
      }
      else {
        pageStartTimes.put(pageName, null);
        now=SystemClock.elapsedRealtime()-start;
      }
    }
    return now;
  }
  
}
