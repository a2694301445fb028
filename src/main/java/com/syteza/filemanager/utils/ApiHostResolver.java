/*
 * Maps a request URL to a host name by checking which of a fixed set of service URL prefixes the
 * URL contains. A static table is built once when the class loads and pairs short keys with
 * prefixes. resolveHost scans that table and turns the matched key into a host string, and it
 * falls back to one default host when nothing matches.
 */
package com.syteza.filemanager.utils;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Describe: 工具类
 */
public class ApiHostResolver {

    /**
     * Key-to-URL-prefix table. Because it is a HashMap, resolveHost scans it in hash order, not
     * insertion order.
     */
    private static final Map<String, String> urlHosts = new HashMap<>();

    static {
        urlHosts.put("rpim001", "https://files-api.example/pimapi/");
        urlHosts.put("rpms001", "https://files-api.example/smsapi/");
        urlHosts.put("rmms001", "https://files-api.example/mmsapi/");
        urlHosts.put("rpms001", "https://files-api.example/smsapi/");
        urlHosts.put("rpca001", "https://files-api.example/appapi/");
        urlHosts.put("rpcp001", "https://files-api.example/photoapi/");
        urlHosts.put("rpdo001", "https://files-api.example/docapi/");
        urlHosts.put("rpat001", "https://files-api.example/active/");
        urlHosts.put("rpcx001", "https://files-api.example/shareapi/");
        urlHosts.put("rpng001", "https://files-api.example/userspaceapi/");
    }


    public static String resolveHost(Context context, String url) {
        for (Map.Entry<String, String> entry : urlHosts.entrySet()) {
            // A null url never matches, so it falls through to the default host. The context
            // parameter is not read.
            if (url != null && url.contains(entry.getValue())) {
                // Only rpcp001, rpcx001 and rpms001 get their own hosts. Every other matched key
                // returns the same host as no match at all.
                switch (entry.getKey()) {
                    case "rpcp001":
                        return "photo.cloud.service.example";
                    case "rpcx001":
                        return "share.cloud.service.example";
                    case "rpms001":
                        return "sms.cloud.service.example";
                    default:
                        return "contact.cloud.service.example";
                }
            }
        }
        return "contact.cloud.service.example";
    }
}
