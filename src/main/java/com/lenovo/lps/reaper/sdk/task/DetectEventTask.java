/*
 * Builds a network diagnostic event for one target host, which EventSaveTask.run then checks,
 * caches and may send. The factory sets the detect type and target before the task runs.
 * createEvent returns null when no network is reported, so run logs a failure and stops for an
 * unforced task. The Domain type carries DNS properties plus ping and host-probe results, and any
 * other type carries two HTTP probe results. When reporting is not permitted, each probe slot
 * keeps the TRAFFIC_NOT_PERMITTED marker instead of measured output.
 */
package com.lenovo.lps.reaper.sdk.task;

import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.lps.reaper.sdk.api.ParamMap;
import com.lenovo.lps.reaper.sdk.config.ConfigManager;
import com.lenovo.lps.reaper.sdk.config2.ServerConfigStorage;
import com.lenovo.lps.reaper.sdk.db.Event;
import com.lenovo.lps.reaper.sdk.net.NetworkState;
import com.lenovo.lps.reaper.sdk.util.ByteUtils;
import com.lenovo.lps.reaper.sdk.util.ConfigRecord;
import com.lenovo.lps.reaper.sdk.util.DetectType;

public class DetectEventTask extends EventSaveTask {

    /**
     * Must be set before run, since createEvent calls equals on it and a null value would throw.
     */
    private DetectType detectType;
    
    private String target;

    public DetectEventTask(boolean forced) {
        super(forced);
    }

    public void setDetectType(DetectType type) {
        detectType = type;
    }

    /**
     * Only the host is stored; the method argument is not kept.
     */
    public void setTarget(String target, String method) {
        this.target = target;
    }

    /**
     * Decides which strings may reach the ping shell command. A string passes only when it is
     * non-empty, does not start with '-', and holds nothing but ASCII letters, digits and . - _ :
     * %. For example "example.com" passes, "-c" fails on its first character and "a b" fails on
     * the space.
     */
    private static boolean isHostName(String host) {
        if (host == null || host.length() == 0 || host.charAt(0) == '-') {
            return false;
        }
        for (int i = 0; i < host.length(); i++) {
            char c = host.charAt(i);
            boolean allowed = (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')
                    || (c >= '0' && c <= '9') || c == '.' || c == '-'
                    || c == '_' || c == ':' || c == '%';
            if (!allowed) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected Event createEvent() {

        Event event = null;

        if (!NetworkState.isNetworkAvailable()) {
            return null;
        }

        // Domain selects the ping and DNS branch; every other type, Http included, falls to the
        // else branch.
        if (detectType.equals(DetectType.Domain)) {

            String label = "__DETECT__";
            String action = "Domain";

            String host = this.target;

            ConfigManager conf = ConfigManager.getInstance();

            String packagename = conf.getContext().getPackageName();
            String appkey = conf.getApplicationToken();
            // get dns info
            String dns = ByteUtils.runCommand("getprop", "dns");
            String k1 = conf.getSdkKey();
            String k2 = conf.getSdkValue();
            // get priority
            ConfigRecord priority = ServerConfigStorage.getInstance().dispatch(label, action);

            // One marker fills every result slot, so a target supplied while reporting is off
            // still yields four entries, each showing that no traffic was allowed.
            String dnsString = "TRAFFIC_NOT_PERMITTED";
            String pingString = dnsString;
            String pingCountString = dnsString;
            String httpPingString = dnsString;
            String httpDnsString = dnsString;

            // initial extra data
            ParamMap extra = new ParamMap();
            // A null or empty target leaves extra empty, so the event holds only the DNS output.
            if (host != null && host.length() > 0) {
                if(AnalyticsTracker.getInstance().isPermitReportData()){
                    if (isHostName(host)) {
                        pingString = ByteUtils.runCommand(String.format("ping -c 3 %s", host), "");
                        pingCountString = ByteUtils.runCommand(String.format("ping -c 3 %s", host), "");
                    } else {
                        pingString = "";
                        pingCountString = "";
                    }
                    httpPingString = ByteUtils.probeHost(host);
                    httpDnsString = ByteUtils.probeHost(host);
                }

                // Keys 1 to 4 fix the order of results: first ping output, second ping output,
                // then the two probe results.
                extra.put(1, host, pingString);
                extra.put(2, host, pingCountString);
                extra.put(3, host, httpPingString);
                extra.put(4, host, httpDnsString);
            }

            // The DNS output goes in the fifth argument, where the Http branch passes an empty
            // string; 1.0 fills the numeric field.
            event = new Event(packagename, appkey, label, action, dns,
                    1.0, k1, k2, priority,
                    extra);
            
        } else {

            String label = "__DETECT__";
            String action = "Http";

            String host = this.target;

            ConfigManager conf = ConfigManager.getInstance();

            String packagename = conf.getContext().getPackageName();
            String appkey = conf.getApplicationToken();
            String k1 = conf.getSdkKey();
            String k2 = conf.getSdkValue();
            // get priority
            ConfigRecord priority = ServerConfigStorage.getInstance().dispatch(label, action);

            String httpString = "TRAFFIC_NOT_PERMITTED";
            String httpCountString = httpString;

            // initial extra data
            ParamMap extra = new ParamMap();
            // Same shape as the Domain branch but with two slots; probeHttp's result is turned
            // into text with String.valueOf before it is stored.
            if (host != null && host.length() > 0) {
                if(AnalyticsTracker.getInstance().isPermitReportData()){
                    httpString = String.valueOf(ByteUtils.probeHttp(host));
                    httpCountString = String.valueOf(ByteUtils.probeHttp(host));
                }

                extra.put(1, host, httpString);
                extra.put(2, host, httpCountString);
            }

            event = new Event(packagename, appkey, label, action, "",
                    1.0, k1, k2, priority,
                    extra);
        }

        return event;
    }
}
