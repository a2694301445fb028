package com.syteza.filemanager.utils;

import java.net.URI;
import java.net.URISyntaxException;

public class UrlWhitelist {
    /**
     * Entries are matched exactly or as a dot-separated suffix. So for an entry "example.org",
     * "a.example.org" passes but "badexample.org" does not.
     */
    static String[] allowedHosts = {"files-h5-test.vendor-mobile-cn.example", "files.vendor.example", "files-test.store.vendor-cn.example", "cloud-fe-test.vendor-mobile-cn.example", "cloud.vendor.example", "pim.vendor.example", "3g.vendor-mobile.example", "pay.vendor-mobile.example", "api.weixin.qq.com"};

    public static boolean isAllowedUrl(String str) {
        try {
            URI uri = new URI(str);
            // A URI with no scheme or no host is rejected below.
            if ("weixin".equalsIgnoreCase(uri.getScheme())) {
                return true;
            }
            // This prefix test is case-sensitive and runs on the raw string, while the scheme test
            // above ignores case.
            if (!str.startsWith("http://") && !str.startsWith("https://")) {
                return false;
            }
            String host = uri.getHost();
            if (host == null) {
                return false;
            }
            for (String allowedHost : allowedHosts) {
                // Host comparison is case-sensitive, because getHost returns the host as it was
                // written.
                if (host.equals(allowedHost) || host.endsWith("." + allowedHost)) {
                    return true;
                }
            }
            return false;
        } catch (URISyntaxException e) {
            return false;
        }
    }
}
