/*
 * A do-nothing LenovoPsService. getUserName() returns "default", every other query returns null, 0
 * or false, and no method ever calls a listener it is given. Callers that wait on
 * LsfOnAuthenListener from getStData, asyncGetST or asyncAutoRegisterLogin therefore never get a
 * callback.
 */
package com.syteza.filemanager.lcpsdklsf4_2_x;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.util.Locale;

public class DefaultLenovoPsService implements LenovoPsService {

    private static final String DEFAULT_USER_NAME = "default";

    @Override
    public String getUserName() {
        // Only the no-argument form returns a name; getUserName(Context) returns null.
        return DEFAULT_USER_NAME;
    }

    @Override
    public void getStData(Context context, String realmid, LenovoPsService.LsfOnAuthenListener lsfAuthenListener, boolean forcefetch) {

    }

    @Override
    public String[] getServerAddresses(String binding) {
        // Callers must handle a null address array, since no server addresses are known here.
        return null;
    }

    @Override
    public String[] getServerAddresses(String binding, Locale locale) {
        return null;
    }

    @Override
    public String getDeviceId() {
        return null;
    }

    @Override
    public int getStatus() {
        // 0 matches neither LENOVOUSER_OFFLINE (1) nor LENOVOUSER_ONLINE (2), so callers comparing
        // against those constants see neither state.
        return 0;
    }

    @Override
    public String getLastErrorString() {
        return null;
    }

    @Override
    public boolean isOnline() {
        // Always reports offline, in line with the null user and device ids.
        return false;
    }

    @Override
    public String getStData(String sAccount, boolean isDigit) {
        return null;
    }

    @Override
    public void showAccountPage(Activity context, String account) {

    }

    @Override
    public String getRegistLogcation(String token, String account) {
        return null;
    }

    @Override
    public void asyncGetST(Context context, String realmId, LsfOnAuthenListener listener, boolean fromServer, Bundle option) {

    }

    @Override
    public String getST(Context context, String realmId, boolean fromServer) {
        return null;
    }

    @Override
    public String getDeviceId(Context context) {
        return null;
    }

    @Override
    public String getUserId(Context context) {
        return null;
    }

    @Override
    public String getUserName(Context context) {
        return null;
    }

    @Override
    public int getStatus(Context context) {
        return 0;
    }

    @Override
    public void asyncAutoRegisterLogin(Context context, String realmId, LsfOnAuthenListener onAuthenListener, boolean fromServer, Bundle option) {

    }

}
