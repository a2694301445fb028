/*
 * Builds HTTPS endpoint URLs from two hosts: a reaper server for the report and post endpoints,
 * and a config server for didsync, statis, config2 and appparams. loadServerConfig reads optional
 * custom hosts from the app's manifest metadata. Every getter first re-resolves its host through
 * ServerConfigStorage and the custom values, then rebuilds its cached URL only when the cache no
 * longer contains that host.
 */
package com.lenovo.lps.reaper.sdk.config;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.lenovo.lps.reaper.sdk.config2.ServerConfigStorage;
import com.lenovo.lps.reaper.sdk.util.Logger;

import java.net.URI;
import java.security.SecureRandom;

class ServerConfig {

    private String reaperServer;
    private String configServer;

    private String customReaperServer;

    private String customConfigServer;
    
    private String randomServer;

    private URI reportUri;
    private URI reportUriCache;

    private URI postUri;
    private URI postUriCache;

    private String statisUrl;

    private String configUrl;

    private String appParamsUrl;
    private String didSyncUrl;

    private boolean customServerSet = false;

    private String customServer = null;


    private String ensureHttps(String url) {
        String newUrl = url;
        if (!url.startsWith("https") && url.startsWith("http")) {
            newUrl = url.replaceFirst("http", "https");
        }
        Logger.log("newUrl ="+newUrl);
        return newUrl;
    }

    /**
     * Starts from the storage's getAppId value and switches to the manifest's custom config server
     * only while storage is network-only and that custom value is non-empty.
     */
    private void refreshConfigServer() {
        configServer = ServerConfigStorage.getInstance().getAppId();

        if(ServerConfigStorage.getInstance().isNetworkOnly() && !TextUtils.isEmpty(customConfigServer)){
            configServer = customConfigServer;
        }
    }
    /**
     * Precedence, lowest to highest: the storage server URL, then the manifest custom server when
     * storage is network-only, then a value given to setCustomServer.
     */
    private void refreshReaperServer() {
        reaperServer = ServerConfigStorage.getInstance().getServerUrl();

        if(ServerConfigStorage.getInstance().isNetworkOnly()  && !TextUtils.isEmpty(customReaperServer)){
            reaperServer = customReaperServer;
        }

        if (customServerSet && !TextUtils.isEmpty(customServer)) {
            reaperServer = customServer;
        }

    }

    /**
     * Each getter calls a refresh method before building its URL, so the reaperServer and
     * configServer values set here are replaced on first use; what persists are the two custom
     * fields, which later refreshes consult. Any exception is logged and leaves the fields as they
     * were.
     */
    public void loadServerConfig(Context context) {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(),
                    PackageManager.GET_META_DATA);

            Bundle meta = ai.metaData;
            if (meta != null) {
                customReaperServer = meta.getString("lenovo:customReaperServer");
                customConfigServer = ai.metaData.getString("lenovo:customConfigServer");
            }

            if (customReaperServer != null && customReaperServer.length() > 0) {
                reaperServer = customReaperServer;
                Logger.log("config: customReaperServer=" + reaperServer);
            } else {
                reaperServer = "https://reaper-server.example";
            }

            if (customConfigServer != null && customConfigServer.length() > 0) {
                configServer = customConfigServer;
            } else {

                configServer = "https://reaper-server.example";
            }
        } catch (Exception e) {
            Logger.error("SDKConfig", e.getMessage(), e);
        }
    }

    public String getDidSyncUrl() {
        refreshConfigServer();
        if (didSyncUrl == null || !didSyncUrl.contains(configServer)) {
            didSyncUrl = configServer + "/reaper/server/didsync";
        }
        didSyncUrl = ensureHttps(didSyncUrl);
        return didSyncUrl;
    }

    public URI getRandomReportUri() {
        String[] list = ServerConfigStorage.getInstance().getServerIps();
        try {

            // An empty list makes nextInt throw and a null list throws too; both are swallowed,
            // leaving randomServer at the host chosen by an earlier report or post call, since the
            // field is shared by both.
            randomServer = list[new SecureRandom().nextInt(list.length)];
        } catch (Exception e) {
        }

        if (TextUtils.isEmpty(randomServer)) {
            return getReportUri();
        }
        String url = null;
        // The report cache is kept while it still contains the chosen host, so repeated picks of
        // the same host reuse one URI object.
        if (reportUriCache == null || !reportUriCache.toString().contains(randomServer)) {
            url = randomServer + "/reaper/server/report3";
        }

        if (url != null) {
            reportUriCache = URI.create(ensureHttps(url));
        }

        return reportUriCache;


    }

    public URI getRandomPostUri() {
        String[] list = ServerConfigStorage.getInstance().getServerIps();
        try {

            randomServer = list[new SecureRandom().nextInt(list.length)];
        } catch (Exception e) {
        }

        if (TextUtils.isEmpty(randomServer)) {
            return getPostUri();
        }
        String url = null;
        if (postUriCache == null || !postUriCache.toString().contains(randomServer)) {
            url = randomServer + "/reaper/server/post3";
        }

        if (url != null) {
            postUriCache = URI.create(ensureHttps(url));
        }
        return postUriCache;
    }

    public URI getReportUri() {
        refreshReaperServer();
        String url = null;
        // Rebuilt whenever the refreshed reaper server is no longer part of the cached URI string,
        // so a change in storage or a custom server takes effect on the next call.
        if (reportUri == null || !reportUri.toString().contains(reaperServer)) {
            url = reaperServer + "/reaper/server/report3";
        }
        if (url != null) {
            reportUri = URI.create(ensureHttps(url));
        }
        return reportUri;
    }

    public URI getPostUri() {
        refreshReaperServer();
        String url = null;
        if (postUri == null || !postUri.toString().contains(reaperServer)) {
            url = reaperServer + "/reaper/server/post3";
        }
        if (url != null) {
            postUri = URI.create(ensureHttps(url));
        }
        return postUri;
    }

    public String getStatisUrl() {
        refreshConfigServer();
        if (statisUrl == null || !statisUrl.contains(configServer)) {
            statisUrl = configServer + "/reaper/server/statis";
        }
        statisUrl = ensureHttps(statisUrl);
        return statisUrl;
    }

    /**
     * Once set, the custom server stays in force for this object's lifetime, because an empty
     * argument cannot clear it.
     */
    public void setCustomServer(String server) {

        if (!TextUtils.isEmpty(server)) {
            customServerSet = true;
            customServer = server;
        }
    }


    public String getConfigUrl() {
        refreshConfigServer();
        if (configUrl == null || !configUrl.contains(configServer)) {
            configUrl = configServer + "/reaper/server/config2";
        }
        configUrl = ensureHttps(configUrl);
        return configUrl;
    }


    public String getAppParamsUrl() {
        refreshConfigServer();
        if (appParamsUrl == null || !appParamsUrl.contains(configServer)) {
            appParamsUrl = configServer + "/reaper/server/appparams";
        }
        appParamsUrl = ensureHttps(appParamsUrl);
        return appParamsUrl;
    }

}
