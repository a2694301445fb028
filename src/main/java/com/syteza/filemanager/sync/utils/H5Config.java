/*
 * Returns fixed web page addresses, each a hard-coded string behind its own parameterless static
 * getter, with no shared state, parameters or environment switching, so changing where a page
 * points means editing its literal here.
 */
package com.syteza.filemanager.sync.utils;

import com.syteza.filemanager.utils.AppLogger;

public class H5Config {

    /**
     * The only getter with a side effect: each call writes a debug log line with an empty tag
     * before returning.
     */
    public static String getSpaceUseUrl() {
        AppLogger.d("", "TEST-space-use-filemanager");
        return "https://portal.example/lesynch5/space-use";
    }

    public static String getDirectBuyUrl() {
        return "https://portal.example/lesynch5/LefileSpaceSku";
    }

    public static String getVipChangeUrl() {
        return "https://portal.example/lesynch5/vipexchange";
    }

    /**
     * Points at a different host from all the other getters, so a change of the main portal host
     * does not apply to this one.
     */
    public static String getInActivityUseUrl() {
        return "https://activity.example/activity/1111";
    }
    public static String getSpaceBuyUrl() {
        return "https://portal.example/webspace/space-buy";
    }

    public static String getTryoutLoginAddr() {
        return "https://portal.example/webspace/home";
    }

    public static String unLoginContactAddr() {
        return "https://portal.example/webspace/contact";
    }

    public static String unLoginPhotoAddr() {
        return "https://portal.example/webspace/photo";
    }
    public static String getSpaceCautionUrl() {
        return "https://portal.example/lesynch5/simplebuy";
    }

    public static String getSignUrl() {
        return "https://portal.example/lesynch5/clock";
    }

    public static String getRenewUrl() {
        return "https://portal.example/lesynch5/renew";
    }

    public static String getSpaceCautionVideoUrl() {
        return "https://portal.example/lesynch5/simplebuyvideo";
    }

    public static String getAdUrl() {
        return "https://portal.example/lesynch5/bevip";
    }

}
