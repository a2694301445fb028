/*
 * Implements the account client on top of the LenovoIDApi account SDK. The constructor initializes
 * the SDK and registers a logout hook that sends an app-scoped broadcast. The other methods
 * forward to the SDK and turn its results or failures into simple values. The user-id lookup first
 * obtains a contact-realm st through LsfWrapper, then asks the SDK on a worker thread with a
 * five-second limit. Two small adapters convert the app's callback interfaces into the SDK
 * listener types, mapping a null callback to a null listener.
 */
package com.syteza.filemanager.resources;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lenovo.leos.cloud.lcp.common.util.ContextUtil;
import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.lenovo.lsf.lenovoid.LOGIN_STATUS;
import com.lenovo.lsf.lenovoid.LenovoIDApi;
import com.lenovo.lsf.lenovoid.OnAuthenListener;
import com.lenovo.lsf.lenovoid.OnLogoutFinishListener;
import com.lenovo.lsf.lenovoid.OnThirdLoginListener;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class LenovoIdClient implements LsfClient {

    private Context context;

    /**
     * Field initializers run before this body, so logoutListener is already set when it is
     * registered below.
     */
    public LenovoIdClient() {
        context = ContextUtil.getContext();
        LenovoIDApi.init(context, null, null);
        LenovoIDApi.setLogoutFinishListener(logoutListener);
    }

    private OnLogoutFinishListener logoutListener = new OnLogoutFinishListener() {
        @Override
        public void onLogoutFinish() {
            sendLogoutBroadcast();
        }
    };
    private void sendLogoutBroadcast() {
        try {
            String packageName = ContextUtil.getContext().getPackageName();
            // The action is the package name plus a fixed suffix, e.g. package a.b gives
            // a.b.android.intent.action.LENOVOUSER_STATUS; any failure is printed and swallowed so
            // logout handling does not throw.
            Intent intent = new Intent(packageName + ".android.intent.action.LENOVOUSER_STATUS");
            ContextUtil.getContext().sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String queryUserId(Context context){
        // The contact st comes from LsfWrapper's token cache, which may itself contact the server
        // before the SDK query runs.
        return LenovoIDApi.getUserId(context, LsfWrapper.getContactUserIdDefault(), "contact.cloud.lps.lenovo.com").getUserId();
    }

    private static String queryUserIdSafe(Context context){
        return queryUserId(context);
    }
    @Override
    public int getLoginStatus(Context context) {
        // Maps the SDK state to the codes LsfWrapper expects: ONLINE gives 2, every other state
        // gives 1.
        int status = 1;
        if(LOGIN_STATUS.ONLINE ==  LenovoIDApi.getStatus(context)){
            status = 2;
        }
        return status;
    }

    @Override
    public String getLastErrorString() {
        return LenovoIDApi.getLastErrorString(this.context);
    }

    @Override
    public void showAccountPage(Activity activity, String realm) {
        // The third-party listener passed here ignores the platform the user picks.
        LenovoIDApi.showAccountPage(activity, realm, new OnThirdLoginListener(){

            @Override
            public void chooseThridPlatform(String platform) {
            }

        });
    }

    @Override
    public String getUserId(Context context) {
        Callable<String> callable = () -> {
            return queryUserIdSafe(context);
        };
        // A new executor is made per call; shutdown in finally does not interrupt a query still
        // running after a timeout, it only lets the thread end once that query returns.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        String userId = null;
        try {
            Future<String> future = executor.submit(callable);

            // Waits at most 5000 ms: a null answer becomes an empty string, while a timeout or
            // other exception leaves null, so callers can tell the cases apart.
            userId = future.get(5000, TimeUnit.MILLISECONDS);
            if(userId==null){
                userId = "";
            }
        }
        catch(TimeoutException e){
            LogUtil.w("LsfService4_2_1", "getUserId 超时");
            e.printStackTrace();
        }
        catch(Exception e){
            LogUtil.w("LsfService4_2_1", "getUserId 获取失败");
            e.printStackTrace();
        }
        finally {
            executor.shutdown();
        }
        return userId;
    }

    @Override
    public String getSt(Context context, String realm, boolean fresh) {
        String result = null;
        try{
            // Any SDK exception is swallowed and reported as null.
            result = LenovoIDApi.getStData(context, realm, fresh);
        }
        catch (Exception e){
        }
        return result;
    }

    @Override
    public void fetchStAsync(
            Context context,
            String realm,
            AuthCallback callback,
            boolean fromServer, ThirdLoginCallback thirdCallback) {
        // Null callbacks become null listeners through wrap, so the SDK receives null rather than
        // an empty adapter.
        LenovoIDApi.getStData(
                context,
                realm,
                AuthListenerAdapter.wrap(callback),
                fromServer, ThirdLoginAdapter.wrap(thirdCallback));
    }



    @Override
    public String getUserName(Context context) {
        return LenovoIDApi.getUserName(context);
    }

    static class ThirdLoginAdapter implements OnThirdLoginListener {
        ThirdLoginCallback callback ;

        ThirdLoginAdapter(ThirdLoginCallback callback){
            this.callback = callback;
        }

        public static OnThirdLoginListener wrap(ThirdLoginCallback callback){
            if(callback!=null){
                return new ThirdLoginAdapter(callback);
            }
            return null;
        }

        @Override
        public void chooseThridPlatform(String platform) {
            if(callback!=null){
                callback.chooseThridPlatform(platform);
            }
        }

    }

    static class AuthListenerAdapter implements OnAuthenListener {

        AuthCallback callback ;

        AuthListenerAdapter(AuthCallback callback){
            this.callback = callback;
        }

        public static OnAuthenListener wrap(AuthCallback callback){
            if(callback!=null){
                return new AuthListenerAdapter(callback);
            }
            return null;
        }

        @Override
        public void onFinished(boolean success, String st) {
            if(callback!=null){
                callback.onFinished(success, st);
            }
        }

    }

}
