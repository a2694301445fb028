package com.syteza.filemanager.utils;

import java.net.URI;
import java.net.URISyntaxException;

public class WhiteListUtil {
    static String[] whiteList = { "h5-test.files.example",
            "files.portal.example",
            "files-test.shop.example",
            "fe-test.storage.example",
            "storage.portal.example",
            "sync.portal.example",
            "mobile.shop.example",
            "billing.shop.example",
            "api.weixin.qq.com",};

    public static boolean checkDomain(String inputUrl){
        URI url;
        try {
            url = new URI(inputUrl);
        } catch (URISyntaxException e1) {
            return false;
        }

        //wechat pay 用到微信客户端
        if ("weixin".equalsIgnoreCase(url.getScheme())) {
            return true;
        }

        if(!inputUrl.startsWith("http://")&&!inputUrl.startsWith("https://")){
            return false;
        }

        String inputDomain = url.getHost();
        if (inputDomain == null) {
            return false;
        }

        for (String whiteDomain : whiteList ){
            // The dot prefix limits matches to real subdomains: a.files.portal.example passes, but
            // xfiles.portal.example does not end with .files.portal.example and is rejected.
            if (inputDomain.equals(whiteDomain) || inputDomain.endsWith("." + whiteDomain)){
                return true;
            }
        }
        return false;
    }
}
