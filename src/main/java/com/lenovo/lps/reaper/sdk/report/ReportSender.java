/*
 * Turns a batch of events into text lines separated by newlines, optionally compresses the UTF-8
 * bytes, and posts them over HTTP. postEvents filters the events and fills a shared builder,
 * formatEvent renders each event from configuration and the event's fields, and sendBytes picks
 * the URL and headers. An exception anywhere, such as a missing application token or a status
 * other than 200, is caught in postEvents, which then returns 0.
 */
package com.lenovo.lps.reaper.sdk.report;

import com.lenovo.lps.reaper.sdk.api.Event2;
import com.lenovo.lps.reaper.sdk.config.ConfigManager;
import com.lenovo.lps.reaper.sdk.config2.ServerConfigStorage;
import com.lenovo.lps.reaper.sdk.http.HttpHelper;
import com.lenovo.lps.reaper.sdk.http.HttpRequest;
import com.lenovo.lps.reaper.sdk.http.HttpRequestBuilder;
import com.lenovo.lps.reaper.sdk.model.AppInfo;
import com.lenovo.lps.reaper.sdk.util.ByteUtils;
import com.lenovo.lps.reaper.sdk.util.Logger;

import java.io.IOException;
import java.net.URL;
import java.util.Locale;

public class ReportSender {
    /**
     * One static builder is reused by every call. postEvents empties it before each batch, so its
     * text lasts only until the payload string is taken.
     */
    private static final StringBuilder payloadBuilder = new StringBuilder(1024 * 4);

    /**
     * @return the number of events posted <b>right</b> to the server.
     */
    public int postEvents(final Event2[] events, AppInfo appinfo) {
        Logger.verbose("EventReportHandler", "in postEvents");
        if (events == null) {
            return 0;
        }

        try {
            Logger.info(events.length + " event(s) is(are) reporting");

            // Clears the previous batch's text. Without this step, earlier events would be sent
            // again.
            payloadBuilder.delete(0, payloadBuilder.length());

            // The first compression decision comes from server configuration and uses the full
            // array length, before any filtering.
            boolean compress = ServerConfigStorage.getInstance().isErrorCodeAllowed(events.length);
            int len = 0;
            for (Event2 ev : events) {
                // With app info, a batch size of 0 drops "__PAGEVIEW__" events and a batch size of
                // 1 keeps only them. Any other batch size, or no app info, keeps every event.
                if (appinfo != null
                        && ((appinfo.getBatchSize() == 0 &&
                        ev.getEventName().equals("__PAGEVIEW__"))
                        || (appinfo.getBatchSize() == 1 &&
                        !ev.getEventName().equals("__PAGEVIEW__")))) {
                    continue;
                }
                len++;
                payloadBuilder.append(formatEvent(ev, appinfo)).append("\n");
            }

            final String payload = payloadBuilder.toString();
            Logger.debug("EventReportHandler", payload);
            Logger.debug("EventReportHandler", "events length: " + payloadBuilder.length());

            // With app info, more than one kept event forces compression. For example, three kept
            // events are compressed even if the configured check said no.
            if (appinfo != null && len > 1)
                compress = true;
            // If every event was filtered out, the payload is empty and sendBytes returns without
            // sending. Otherwise it throws unless the server answers 200.
            sendBytes(payload.getBytes("UTF-8"), compress, appinfo);
            Logger.debug("EventReportHandler", "post finished.");

            Logger.info(events.length + " event(s) report success");
        } catch (Exception e) {
            Logger.error("EventReportHandler", "Exception when post events. " + e.getMessage(), e);
            Logger.warn(events.length + " event(s) report fail" + ": "
                    + e.getMessage());
            // Any failure, in formatting, compression or HTTP, returns 0.
            return 0;
        }
        // Success returns the full array length, which also counts events skipped by the
        // batch-size filter.
        return events.length;
    }

    /**
     * Builds one report line from global configuration, the event and optional app info. It throws
     * when no application token is configured, and that aborts the whole batch.
     */
    private String formatEvent(Event2 event, AppInfo appInfo) throws Exception {
        ConfigManager cfgmgr = ConfigManager.getInstance();

        String appToken = cfgmgr.getApplicationToken();
        if (appToken == null)
            throw new Exception("applicationToken is error.");
        String appVersion = event.getAppVersion();
        int versionCode = event.getVersionCode();
        String sdkVersion = event.getSdkVersion();
        String appKey = cfgmgr.getPackageName();

        // App info replaces the token with its app key and supplies the version name and code. In
        // debug mode the package name gets "_" plus the extra value and the SDK version comes from
        // app info; otherwise the SDK version field carries the application token.
        if (appInfo != null) {
            appToken = appInfo.getAppKey();
            appVersion = appInfo.getAppVersion();
            versionCode = appInfo.getVersionCode();
            if (appInfo.isDebug()) {
                appKey = appKey + "_" + appInfo.getExtra();
                sdkVersion = appInfo.getSdkVersion();
            } else
                sdkVersion = cfgmgr.getApplicationToken();
        }


        int eventStartTime = event.getStartTime();
        int eventEndTime = event.getEndTime();
        // When reporting is off, language, country, the hardware keys, subscriber ID and MAC are
        // sent as empty strings, and the other fields stay as they are.
        boolean reportEnabled = ServerConfigStorage.getInstance().isReportEnabled();
        // Locale.CHINA fixes locale-sensitive formatting whatever the device settings. The
        // checksum argument is start time XOR end time XOR a fixed constant, so a start of 10 and
        // an end of 12 give 6 before the constant is applied.
        return String.format(Locale.CHINA,
                "",
                "KLog",
                appKey,
                cfgmgr.getSecondHardwareId(),
                cfgmgr.getFirstHardwareId(),
                appToken,                                            // ApplicationToken
                appVersion,                                          // VersionName
                versionCode,                                         // VersionCode
                sdkVersion,                                          // sdk version
                cfgmgr.getOsVersion(),
                reportEnabled ? cfgmgr.getLanguage() : "",                      // Language
                reportEnabled ? cfgmgr.getCountry() : "",                       // Country
                cfgmgr.getModel(),                                   // Model
                cfgmgr.getManufacturer(),                            // Vendor
                cfgmgr.getResolution(),                              // Resolution
                eventStartTime,                                      // Time
                event.getEventType(),                                // Level
                event.getEventLabel(),                               // Log
                event.getSessionId(),                                // SessionId
                ByteUtils.encode(event.getCategory()),               // Category
                ByteUtils.encode(event.getAction()),                 // Action
                ByteUtils.encode(event.getEventName()),              // Name
                ByteUtils.encode(event.getEventKey()),               // Key
                ByteUtils.encode(event.getEventValue()),             // Value
                event.getExtraInfo(),                                // ExtraInfo
                ByteUtils.encode(event.getParamKey(1)),              // Param Key1
                ByteUtils.encode(event.getParamValue(1)),            // Param Value1
                ByteUtils.encode(event.getParamKey(2)),              // Param Key2
                ByteUtils.encode(event.getParamValue(2)),            // Param Value2
                ByteUtils.encode(event.getParamKey(3)),              // Param Key3
                ByteUtils.encode(event.getParamValue(3)),            // Param Value3
                ByteUtils.encode(event.getParamKey(4)),              // Param Key4
                ByteUtils.encode(event.getParamValue(4)),            // Param Value4
                ByteUtils.encode(event.getParamKey(5)),              // Param Key5
                ByteUtils.encode(event.getParamValue(5)),            // Param Value5
                eventEndTime,                                        // EndTime
                event.getUserId(),                                   // User Id
                eventStartTime ^ eventEndTime ^ 0x132DF79,                // Check Sum
                reportEnabled ? cfgmgr.getHardwareKey7()
                        : "",
                reportEnabled ? cfgmgr.getHardwareKey5()
                        : "",
                reportEnabled ? cfgmgr.getHardwareKey4() : "",
                reportEnabled ? cfgmgr.getSubscriberId() : "",    // IMSI
                event.getEventFlag(),
                reportEnabled ? cfgmgr.getHardwareMac()
                        : "", // HardwareMac
                event.getAdditionalData()      // additional field

        );
    }

    /**
     * When true, the random post and report URIs are used instead of the fixed ones. It starts as
     * false.
     */
    private boolean useIp = false;

    private void sendBytes(byte[] bytes, boolean compress, AppInfo appInfo) throws IOException {
        // An empty payload sends nothing and returns normally, so the caller counts it as success.
        if (bytes == null || bytes.length == 0) {
            return;
        }

        Logger.debug("EventReportHandler", "reportWithIP: " + useIp);

        ConfigManager cfgmgr = ConfigManager.getInstance();
        // The timeout comes from the storage's data update interval, and the HTTPS choice comes
        // from its flag.
        HttpRequestBuilder builder = new HttpRequestBuilder().setRequestMethod(1).setTimeout(ServerConfigStorage.getInstance().getDataUpdateInterval())
                .setUseHttps(ServerConfigStorage.getInstance().isUseHttps())
                .setContentType("binary/octet-stream");

        // Compressed bodies go to the post URIs and uncompressed ones to the report URIs. Debug
        // app info targets fixed endpoints instead, with the app key as a query parameter.
        if (compress) {
            byte[] compressedBytes = ByteUtils.compress(bytes);
            Logger.debug("EventReportHandler", "bytes length after compress: " + compressedBytes.length);
            builder.setBody(compressedBytes);
            if (appInfo == null || !appInfo.isDebug()) {
                builder.setUrl(new URL((useIp ? cfgmgr.getRandomPostUri() : cfgmgr.getPostUri()).toString()));
                // Only the compressed path without debug app info adds the APPTOKEN header.
                builder.addHeader("APPTOKEN", ConfigManager.getInstance().getApplicationToken());
            } else {
                URL u = new URL("https://report.example/reaper/server/gameCompress" + "?appKey=" + appInfo.getAppKey());
                builder.setUrl(u);
            }
        } else {
            Logger.debug("EventReportHandler", "no compress: " + bytes.length);
            builder.setBody(bytes);
            if (appInfo == null || !appInfo.isDebug()) {
                builder.setUrl(new URL((useIp ? cfgmgr.getRandomReportUri() : cfgmgr.getReportUri()).toString()));
            } else {
                URL u = new URL("https://report.example/reaper/server/game" + "?appKey=" + appInfo.getAppKey());
                builder.setUrl(u);
            }
        }

        // Any status other than 200 raises IOException, which postEvents turns into a return of 0.
        // The two certificate serials from configuration are passed with the request.
        if (HttpHelper.send(new HttpRequest(builder),
                cfgmgr.getCertSn1(),
                cfgmgr.getCertSn2()).getStatusCode() != 200)
            throw new IOException("response is not ok!");
    }
}
