/*
 * Declares the methods an implementing class must supply, covering page lifecycle, tracing, device
 * and SIM queries, login, cookies, payment and activity launching, with no behaviour defined here.
 * Several methods take a String named callback and return void, so their result cannot come back
 * as a return value. Three names are overloaded, each shorter form taking a prefix of the longer
 * form's parameters.
 */
package com.syteza.filemanager.webview;

public interface IJsInterface {
    void finish();

    void onBackPress();

    String getNativeUserInfo();

    String getMac();

    String getDeviceId();

    String getDeviceInfo();

    void traceUserAction(String event, String pageName, String log);

    void traceEvent(String event, String qid, String eventType);

    void traceResume(String qid, String pageName);

    String getPilingInfo();

    String getChannelId();

    void tracePause(String pageName);

    String getCurReferer();

    String getCurPageName();

    int getScreenHeight();

    int getScreenWidth();

    int getDpi();

    /**
     * The longer overload keeps these same seven parameters and adds currency, goods image URL and
     * service type.
     */
    void startPay(String channelId, String productId, String orderId, String goodsName, String goodsInfo, int customer, String notifyUrl);

    void startPay(String channelId, String productId, String orderId, String goodsName, String goodsInfo, int customer, String notifyUrl, String currency, String goodsImageUrl, String serviceType);

    void showLogin();

    boolean isUserLogin();

    int getVersionCode();

    String getVersion();

    String getUserName();

    /**
     * Returns void, so the caller gets nothing back directly and supplies callback as a String.
     */
    void getLpsust(String type, boolean forceNew, String callback);

    boolean isDarkmode();

    boolean isCommonLeCloudInstalled(String pkgName);

    void checkLoginState();

    String getNetworkOperator();

    String getSimOperator();

    String getIMSI();

    int getSimStatus();

    String getPhoneModel();

    int getOrientation();

    String getCookie(String key);

    boolean isLayoutPad();

    void setCookie(String key, String value);

    void setCookie(String key, String value, String domain);

    void showLoginDialog(int hasClose);

    void showToast(String content);

    void updateCookie();

    String getDefaultFont();

    int getApiLevel();

    void notifyDeviceInfo();

    /**
     * Differs from isDarkmode only by letter case, which Java treats as a separate name; the boxed
     * Boolean return allows null.
     */
    Boolean isDarkMode();

    String getPackageName();

    void registerOnEventCallBack(String callback);

    void getBanner(String bannerPosition);

    String getLine1Number();

    void getUserId(String callback);

    String getApp5IMEI();

    void getUserInfo(String callback);

    /**
     * The interface fixes no meaning for the returned int.
     */
    int startActivity(String packageName, String clsName);

    int startActivityByUri(String packageName, String uri);

    void startPhotosDownLoad(String data);

    void registerBackEventCallBack(String callback);

    void sendFeedBack(String pkg, String uploadUrl);

    void showActivity(String url);

    void hideHeader(boolean hidden);

    void hideHeader(boolean hidden, String color);

    void jump2Scan();

    String getIpAddress(String domain);
}
