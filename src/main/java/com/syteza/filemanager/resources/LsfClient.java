/*
 * Defines the account operations LsfWrapper reaches through LenovoIdSdk, plus two callback types
 * used for asynchronous st requests and third-party platform choice.
 */
package com.syteza.filemanager.resources;

import android.app.Activity;
import android.content.Context;

public interface LsfClient {

    /**
     * Receives the platform the user chose on the account page; LenovoIdClient forwards it only
     * when a non-null callback was given.
     */
    public static interface ThirdLoginCallback {
        /**
         * 第三方登录选择平台
         *
         * @param platform 平台
         */
        void chooseThridPlatform(String platform);
    }

    /**
     * Invoked once the asynchronous st request ends; LenovoIdClient passes the SDK's success flag
     * and string straight through.
     */
    public static interface AuthCallback {
        /**
         * 登录回调
         *
         * @param isSuccess 是否登录成功
         * @param errString 出错信息
         */
        void onFinished(boolean isSuccess, String errString);
    }

    String getLastErrorString();

    /**
     * 显示登录界面
     */
    void showAccountPage(Activity activity, String realm);

    /**
     * 获取登录用户ID，最多等待5秒
     */
    String getUserId(Context context);

    /**
     * 获取用户鉴权令牌，失败时返回null
     */
    String getSt(Context context, String realm, boolean fresh);

    /**
     * 获取用户名
     */
    String getUserName(Context context);

    /**
     * 获取登录状态 1为未登录 2为登录
     * @return @see LOGIN_STATUS
     */
    int getLoginStatus(Context context);
    /**
     * 获取指定realm的st异步回调
     */
    default void fetchStAsync(
            Context context,
            String realm,
            AuthCallback callback,
            boolean fromServer,
            ThirdLoginCallback thirdCallback) {}

}
