/*
 * Records one upload attempt as an Analysis row. startAnalysis stores the start time, event count,
 * network type, a caller-supplied string and a baseline of this process's sent plus received
 * bytes. endAnalysis then fills in the byte delta, end time, status and optional tag, and saves
 * the row the last startAnalysis created. startAnalysis, setTag and endAnalysis return early
 * unless reporting is on.
 */
package com.lenovo.lps.reaper.sdk.analysis;

import android.net.TrafficStats;
import android.os.Process;

import com.lenovo.lps.reaper.sdk.config.ConfigManager;
import com.lenovo.lps.reaper.sdk.config2.ServerConfigStorage;
import com.lenovo.lps.reaper.sdk.db.Analysis;
import com.lenovo.lps.reaper.sdk.db.AnalysisDao;
import com.lenovo.lps.reaper.sdk.net.NetworkState;
import com.lenovo.lps.reaper.sdk.sdac.ReflectionUtil;

public class AnalysisManager
{
  private static AnalysisManager instance = new AnalysisManager();
  private Analysis analysis = null;
  private AnalysisDao analysisDao = null;
  /**
   * Received plus sent byte count for this process's uid when the attempt began; zero means no
   * baseline has been taken yet.
   */
  private long startBytes = 0;
  private String tag = null;
  
  public static AnalysisManager getInstance() {
    return instance;
  }

  public void startAnalysis(int count, int netType, String rssi) {
    if (!ServerConfigStorage.getInstance().isReporting()) return;

    analysis = new Analysis(String.valueOf(System.currentTimeMillis()));
    startBytes = TrafficStats.getUidRxBytes(Process.myUid()) + TrafficStats.getUidTxBytes(Process.myUid());
    analysis.setStartTime(System.currentTimeMillis());
    analysis.setCount(count);
    analysis.setNetworkType(netType);
    analysis.setRssi(rssi);
    // Both this save and the one in endAnalysis use the DAO given to setDao, so setDao must run
    // before either.
    analysisDao.insertOrReplace(analysis);
  }
  
  public void clearTag()
  {
    this.tag = null;
  }

  public void setDao(AnalysisDao analysisDao) {
    this.analysisDao = analysisDao;
  }

  public void setTag(String tag) {
    if (!ServerConfigStorage.getInstance().isReporting()) return;

    this.tag = tag;
  }

  public synchronized boolean shouldAnalyze() {
    // Requires reporting to be on and 14400000 ms (four hours) since the stored analysis time. It
    // also requires either no custom ID, or a custom ID with screen-off-no-traffic unset, and a
    // connection type of 2 or 3.
    return (ServerConfigStorage.getInstance().isReporting()) && ((System.currentTimeMillis() - ConfigManager.getInstance().getAnalysisTime() >= 14400000L)) && ((ReflectionUtil.isEmpty(ConfigManager.getInstance().getCustomId())) || ((!ReflectionUtil.isEmpty(ConfigManager.getInstance().getCustomId())) && (!ConfigManager.getInstance().isScreenOffNoTraffic()))) && ((NetworkState.getConnectionType() == 2) || (NetworkState.getConnectionType() == 3));
  }

  public void endAnalysis(int statusCode)
  {
    if (!ServerConfigStorage.getInstance().isReporting()) return;

    // With no baseline, the current count becomes the baseline and bytes stay unset; otherwise,
    // e.g. start 1000 and now 1500, bytes become 500.
    if (startBytes == 0L) {
      startBytes = TrafficStats.getUidRxBytes(Process.myUid()) + TrafficStats.getUidTxBytes(Process.myUid());
    } else {
      analysis.setBytes(TrafficStats.getUidRxBytes(Process.myUid()) + TrafficStats.getUidTxBytes(Process.myUid()) - startBytes);
    }

    analysis.setEndTime(System.currentTimeMillis());
    analysis.setStatus(statusCode);
    String rssi = analysis.getRssi();
    // String concatenation turns a null tag into "null", so an untagged record ends in "|null".
    analysis.setRssi(rssi + "|" + this.tag);
    analysisDao.insertOrReplace(analysis);
  }
}
