/*
 * Turns a batch of stored events into one text payload and uploads it over HTTP, recording the
 * attempt through AnalysisManager. postEvents filters the events and groups their array positions
 * by app version and channel with groupEvent. buildPayload then writes a header line, followed by
 * one line per group and one line per event in that group. sendPayload picks compression, endpoint
 * and checksum header, sends the request and maps the outcome to a status passed to endAnalysis.
 * RetryBackoff is reset on success and advanced on failure.
 */
package com.lenovo.lps.reaper.sdk.report;

import com.lenovo.lps.reaper.sdk.analysis.AnalysisManager;
import com.lenovo.lps.reaper.sdk.analysis.RetryBackoff;
import com.lenovo.lps.reaper.sdk.api.ParamMap;
import com.lenovo.lps.reaper.sdk.config.ConfigManager;
import com.lenovo.lps.reaper.sdk.config2.ServerConfigStorage;
import com.lenovo.lps.reaper.sdk.db.Event;
import com.lenovo.lps.reaper.sdk.http.HttpHelper;
import com.lenovo.lps.reaper.sdk.http.HttpRequest;
import com.lenovo.lps.reaper.sdk.http.HttpRequestBuilder;
import com.lenovo.lps.reaper.sdk.http.HttpResponse;
import com.lenovo.lps.reaper.sdk.model.AppInfo;
import com.lenovo.lps.reaper.sdk.net.NetworkState;
import com.lenovo.lps.reaper.sdk.util.ByteUtils;
import com.lenovo.lps.reaper.sdk.util.Logger;
import com.lenovo.lps.reaper.sdk.util.ServerResponseException;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.CRC32;

public class EventReporter
{
  /**
   * Static, so every EventReporter appends into the same builder; postEvents and buildPayload both
   * empty it before writing.
   */
  private static final StringBuilder buffer = new StringBuilder(4096);
  private static final CRC32 crc = new CRC32();
  /**
   * Selects the random backup URIs instead of the primary ones in sendPayload; set from silent
   * mode at construction and again after each response.
   */
  private boolean preferBackup = ServerConfigStorage.getInstance().isSilentMode();
  /**
   * Maps a version-name|version-code|channel key to the positions in the events array that share
   * it; buildPayload indexes back into that same array.
   */
  private HashMap eventGroups = new HashMap();

  /**
   * Adds position to the list for the event's key, creating the list on first use; e.g. two events
   * with version 1.2, code 12 and one channel share one key and one group line.
   */
  private void groupEvent(int position, Event event)
  {
    String eventKey = event.getAppVersionName() + "|" + event.getAppVersionCode() + "|" + event.getAppChannel();

    List events = null;
    if (this.eventGroups.containsKey(eventKey))
      events = (List)this.eventGroups.get(eventKey);
    else {
      events = new ArrayList();
      this.eventGroups.put(eventKey, events);
    }
    if (events == null) {
      events = new ArrayList();
      this.eventGroups.put(eventKey, events);
    }
    events.add(Integer.valueOf(position));
  }

  private String buildPayload(Event[] events, AppInfo appInfo) throws Exception
  {
    buffer.delete(0, buffer.length());
    ConfigManager mConfig = ConfigManager.getInstance();

    String token = mConfig.getApplicationToken();
    // A missing application token aborts the payload, which postEvents reports as a failure
    // returning 0.
    if (token == null) {
      throw new Exception("applicationToken is error.");
    }
    String appKey = mConfig.getPackageName();
    // An AppInfo replaces the token with its app key, and in debug mode suffixes the package name
    // with an underscore and its extra value.
    if (appInfo != null) {
      token = appInfo.getAppKey();
      if (appInfo.isDebug()) {
        appKey = appKey + "_" + appInfo.getExtra();
      }
    }

    // When reporting is disabled, language, Android ID, device ID, hardware key 5, IMEI,
    // subscriber ID and MAC are written as empty strings; the other fields are included either
    // way.
    boolean isReportEnabled = ServerConfigStorage.getInstance().isReportEnabled();
    buffer.append(String.format(Locale.CHINA, "", new Object[] { "HLog", appKey, mConfig.getSdkVersion(), mConfig.getSdkVersion(), token, mConfig.getOsVersion(), isReportEnabled ? mConfig.getLanguage() : "", isReportEnabled ? mConfig.getAndroidId() : "", mConfig.getModel(), mConfig.getManufacturer(), mConfig.getResolution(), isReportEnabled ? mConfig.getDeviceId() : "", isReportEnabled ? mConfig.getHardwareKey5() : "", isReportEnabled ? mConfig.getImei() : "", isReportEnabled ? mConfig.getSubscriberId() : "", isReportEnabled ? mConfig.getHardwareMac() : "", mConfig.getHardwareSerial(), mConfig.getHardwareKey4() })).append("\n");

    for (Iterator groupGen = this.eventGroups.entrySet().iterator(); groupGen.hasNext(); ) {
      Map.Entry kvEntry = (Map.Entry)groupGen.next();

      if (kvEntry == null) {
        // A null entry or an empty group list stops the payload with an exception instead of
        // writing a group line with no events.
        throw new Exception("event group error.");
      }
      List mEventList = (List)kvEntry.getValue();
      if ((mEventList == null) || (mEventList.isEmpty())) {
        throw new Exception("event group error too.");
      }

      // The group's first event supplies the version fields shared by the group; an AppInfo
      // overrides them, with the channel becoming its SDK version in debug mode and the
      // application token otherwise.
      Event ge = events[((Integer)mEventList.get(0)).intValue()];
      String appVersionName = ge.getAppVersionName();
      int appVersionCode = ge.getAppVersionCode();
      String appChannel = ge.getAppChannel();
      if (appInfo != null) {
        appVersionName = appInfo.getAppVersion();
        appVersionCode = appInfo.getVersionCode();
        if (appInfo.isDebug())
          appChannel = appInfo.getSdkVersion();
        else {
          appChannel = mConfig.getApplicationToken();
        }
      }
      buffer.append(String.format(Locale.CHINA, "", new Object[] { appVersionName, Integer.valueOf(appVersionCode), appChannel })).append("\n");

      for (Iterator eventGen = ((List)kvEntry.getValue()).iterator(); eventGen.hasNext(); ) {
        int eventIndex = ((Integer)eventGen.next()).intValue();
        Event event = events[eventIndex];

        int counter = event.getRandomVal();
        int loginId = event.getSessionId();
        // check value derived from the random value and the session id
        int crc32 = counter ^ loginId ^ 0x132DF79;
        buffer.append(String.format(Locale.CHINA, "", new Object[] { Integer.valueOf(counter), Integer.valueOf(event.getLogType()), Long.valueOf(event.getTimestampEvent()), Integer.valueOf(event.getNetworkStatus()), ByteUtils.encode(event.getUserIdClass()), ByteUtils.encode(event.getUserId()), ByteUtils.encode(event.getCategory()), ByteUtils.encode(event.getAction()), ByteUtils.encode(event.getLabel()), Double.valueOf(event.getValue()), ByteUtils.encode(event.getParamName(1)), ByteUtils.encode(event.getParamValue(1)), ByteUtils.encode(event.getParamName(2)), ByteUtils.encode(event.getParamValue(2)), ByteUtils.encode(event.getParamName(3)), ByteUtils.encode(event.getParamValue(3)), ByteUtils.encode(event.getParamName(4)), ByteUtils.encode(event.getParamValue(4)), ByteUtils.encode(event.getParamName(5)), ByteUtils.encode(event.getParamValue(5)), Integer.valueOf(loginId), Integer.valueOf(event.getVisits()), Integer.valueOf(crc32), Integer.valueOf(event.getNetSubType()), event.getExtraParamsWithString() })).append("\n");
      }

    }

    return buffer.toString();
  }

  public int postEvents(Event[] events, AppInfo appInfo)
  {
    Logger.verbose("EventReportHandler", "in postEvents");

    boolean gzip = true;
    String scene = null;
    try {
      // Null input returns -1 without touching state; an exception returns 0, and success returns
      // events.length, which also counts filtered-out events.
      if (events == null) {
        return -1;
      }
      Logger.info(events.length + " event(s) is(are) reporting");

      // Clears the groups left by the previous call so old positions are not read against this
      // array.
      for (Iterator iterator = this.eventGroups.entrySet().iterator(); iterator.hasNext(); ) {
        Map.Entry kvEntry = (Map.Entry)iterator.next();
        List mEventList = (List)kvEntry.getValue();
        if (mEventList != null) {
          mEventList.clear();
        }
      }
      this.eventGroups.clear();

      buffer.delete(0, buffer.length());

      // Initial compression choice from the server config for this batch size; it may be turned
      // off below.
      gzip = ServerConfigStorage.getInstance().isErrorCodeAllowed(events.length);

      // One timestamp string ties the attempt together: it is stamped on each included event and
      // passed to startAnalysis as its rssi value.
      scene = String.valueOf(System.currentTimeMillis());
      int generation = 0;

      for (int index = 0; index < events.length; index++) {
        Event next = events[index];
        // With an AppInfo, batch size 0 drops page-view events and batch size 1 keeps only them;
        // skipped events are neither grouped, stamped nor counted.
        if (appInfo != null) {
          if ((appInfo.getBatchSize() == 0) && (next.getCategory().equals("__PAGEVIEW__")))
          {
            continue;
          }
          if ((appInfo.getBatchSize() == 1) && (!next.getCategory().equals("__PAGEVIEW__")))
          {
            continue;
          }

          groupEvent(index, next);
        } else {
          groupEvent(index, next);
        }

        // mark each reported event with the timestamp of this report
        if (ServerConfigStorage.getInstance().isReporting()) {
          ParamMap paramMap = next.getParamMap();
          if (paramMap == null) {
            paramMap = new ParamMap();
            next.setParamMap(paramMap);
          }
          paramMap.putExtra("Specal_+_Flag", scene);
        }
        // Counts included events only; e.g. ten events with batch size 1, three of them page
        // views, give 3.
        generation++;
      }

      String payload = buildPayload(events, appInfo);
      Logger.debug("EventReportHandler", payload);

      Logger.debug("EventReportHandler", "events length: " + buffer.length());

      // Compression is off for an AppInfo batch of more than one event, or otherwise when HTTPS is
      // used.
      if ((appInfo != null) && (generation > 1)) {
        gzip = false;
      }
      else if (ServerConfigStorage.getInstance().isUseHttps()) {
        gzip = false;
      }
      // The record is opened before sending so the endAnalysis calls in sendPayload complete it.
      AnalysisManager.getInstance().startAnalysis(generation, NetworkState.getConnectionType(), scene);

      sendPayload(payload.getBytes("UTF-8"), gzip, appInfo);

      Logger.debug("EventReportHandler", "post finished.");
      Logger.info(events.length + " event(s) report success");

      // Success restarts the backoff sequence; any failure below moves it one step.
      RetryBackoff.getInstance().reset();
      return events.length;
    }
    catch (Exception e) {
      Logger.error("EventReportHandler", "Exception when post events. " + e.getMessage(), e);
      Logger.warn(events.length + " event(s) report fail: " + e.getMessage());

      RetryBackoff.getInstance().advance();
    }return 0;
  }

  private void sendPayload(byte[] payload, boolean gzip, AppInfo appInfo)
    throws IOException
  {
    // For an empty payload nothing is sent and the record opened by startAnalysis gets no end.
    if ((payload == null) || (payload.length == 0)) {
      return;
    }

    ConfigManager mConfig = ConfigManager.getInstance();

    HttpRequestBuilder hrb = new HttpRequestBuilder().setRequestMethod(1).setTimeout(ServerConfigStorage.getInstance().getDataUpdateInterval()).setUseHttps(ServerConfigStorage.getInstance().isUseHttps()).setContentType("binary/octet-stream");

    if (gzip) {
      byte[] gzipPayload = ByteUtils.compress(payload);

      // Debug apps post to the compressed game endpoint keyed by app key, with no checksum or
      // token header.
      if ((appInfo != null) && (appInfo.isDebug())) {
        hrb.setUrl(new URL("https://stats.example/reaper/server/gameCompress?appKey=" + appInfo.getAppKey()));

        hrb.setBody(gzipPayload);
      } else {
        // The checksum covers the compressed bytes actually sent; reset is needed because crc is
        // static and keeps state between calls.
        crc.reset();
        crc.update(gzipPayload);
        hrb.addHeader("", "" + crc.getValue());
        hrb.setBody(gzipPayload);

        hrb.setUrl(new URL((this.preferBackup ? mConfig.getRandomPostUri() : mConfig.getPostUri()).toString()));

        hrb.addHeader("APPTOKEN", ConfigManager.getInstance().getApplicationToken());
        Logger.debug("EventReportHandler", "url: " + (this.preferBackup ? mConfig.getRandomPostUri() : mConfig.getPostUri()));
      }

    }
    else if ((appInfo != null) && (appInfo.isDebug())) {
      Logger.debug("EventReportHandler", "no compress: " + payload.length);

      hrb.setUrl(new URL("https://stats.example/reaper/server/game?appKey=" + appInfo.getAppKey()));
      hrb.setBody(payload);
    }
    else {
      Logger.debug("EventReportHandler", "no compress: " + payload.length);

      // Without HTTPS the uncompressed body gets a CRC32 header; with HTTPS it is sent without
      // one.
      if (!ServerConfigStorage.getInstance().isUseHttps()) {
        crc.reset();
        crc.update(payload);
        hrb.addHeader("", "" + crc.getValue());
      }

      hrb.setUrl(new URL((this.preferBackup ? mConfig.getRandomReportUri() : mConfig.getReportUri()).toString()));
      hrb.setBody(payload);
      Logger.debug("EventReportHandler", "url: " + (this.preferBackup ? mConfig.getRandomReportUri() : mConfig.getReportUri()));
    }

    HttpRequest req = new HttpRequest(hrb);
    try {
      HttpResponse response = HttpHelper.send(req, mConfig.getCertSn1(), mConfig.getCertSn2());

      // Any response, whatever its status, refreshes the backup preference from silent mode.
      this.preferBackup = ServerConfigStorage.getInstance().isSilentMode();

      // The HTTP status is recorded first; a non-200 status is then thrown and rewrapped by the
      // ServerResponseException handler without a second endAnalysis.
      AnalysisManager.getInstance().endAnalysis(response.getStatusCode());

      if (response.getStatusCode() == 200)
        return;
      throw new ServerResponseException("response is not ok!");
    } catch (ProtocolException e) {
      AnalysisManager.getInstance().endAnalysis(600);
      throw e;
    } catch (SocketTimeoutException e) {
      AnalysisManager.getInstance().endAnalysis(602);
      throw e;
    } catch (UnknownHostException e) {
      AnalysisManager.getInstance().endAnalysis(603);
      throw e;
    } catch (ServerResponseException e) {
      throw new ServerResponseException(e);
    } catch (InterruptedIOException e) {
      AnalysisManager.getInstance().endAnalysis(605);
      throw e;
    } catch (IOException e) {
      // The exception class name is appended to this record's rssi only; clearTag keeps it off
      // later records.
      AnalysisManager.getInstance().setTag(e.getClass().getName());
      AnalysisManager.getInstance().endAnalysis(604);
      AnalysisManager.getInstance().clearTag();
      throw e;
    } catch (RuntimeException e) {
      AnalysisManager.getInstance().setTag(e.getClass().getName());
      AnalysisManager.getInstance().endAnalysis(601);
      AnalysisManager.getInstance().clearTag();
      throw e;
    }
  }
}
