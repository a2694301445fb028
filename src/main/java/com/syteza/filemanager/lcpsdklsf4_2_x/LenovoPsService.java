/*
 * Contract for the account service held by LcpConfigHub. It offers synchronous queries for user,
 * device, status and tokens, plus async calls that report through LsfOnAuthenListener.
 * DefaultLenovoPsService implements it with empty results.
 */
package com.syteza.filemanager.lcpsdklsf4_2_x;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.util.Locale;

public interface LenovoPsService {
    // 用户在线状态
    int LENOVOUSER_OFFLINE = 1;
    /**
     * Values for getStatus; neither of them is 0.
     */
    int LENOVOUSER_ONLINE = 2;

    String getUserName();

    void getStData(Context context, String realmid, LenovoPsService.LsfOnAuthenListener lsfAuthenListener, boolean forcefetch);

    /**
     * The default body is empty, so implementations that do not override it ignore both listeners
     * and never report a result.
     */
    default void getStData(Context context, String realmid, LenovoPsService.LsfOnAuthenListener lsfAuthenListener, boolean forcefetch, LenovoPsService.LsfOnThirdLoginListener onThirdLoginListener) {
    }

    void asyncAutoRegisterLogin(Context context, String realmId,
                                LsfOnAuthenListener onAuthenListener,
                                boolean fromServer,
                                Bundle option);

    String[] getServerAddresses(String binding);

    String[] getServerAddresses(String binding, Locale locale);

    String getDeviceId();

    int getStatus();

    String getLastErrorString();

    boolean isOnline();

    String getStData(String sAccount, boolean isDigit);

    void asyncGetST(Context context, String reamId, LsfOnAuthenListener listener, boolean fromServer, Bundle option);

    void showAccountPage(Activity context, String account);

    String getRegistLogcation(String token, String account);

    String getST(Context context, String realmId, boolean fromServer);

    String getDeviceId(Context context);

    String getUserId(Context context);

    String getUserName(Context context);

    int getStatus(Context context);

    /**
     * Called with the outcome and a user id; the async methods receive it to report their result.
     */
    interface LsfOnAuthenListener {
        void onFinished(boolean success, String userId);
    }

    interface LsfOnThirdLoginListener {
        void chooseThridPlatform(String str);
    }
}
