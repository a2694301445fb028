/*
 * Fetches a path setting from a remote configuration endpoint on a pool thread and stores the
 * response's "data" string in the "Perference.Setting" shared preferences. A caller gets the
 * single instance through getInstance, which also sets the static context that the fetch later
 * reads, then calls loadInBackground to queue the fetch. If the response reports no success, or
 * any step throws, the error is only logged and the stored value is left as it was.
 */
package com.syteza.filemanager.latest;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.syteza.filemanager.utils.AppLogger;
import com.syteza.filemanager.utils.ThreadPoolHelper;

import com.syteza.net.OkHttpFacade;

import org.json.JSONObject;

public class LastFilePathLoader {
    private static LastFilePathLoader instance2;
    private static Context appContext;

    private LastFilePathLoader(Context context) {
        appContext = context;
    }

    /**
     * Only the first call's context is kept; later calls return the existing instance and ignore
     * their argument.
     */
    public static synchronized LastFilePathLoader getInstance(Context context) {
        if (instance2 == null) {
            synchronized (LastFilePathLoader.class) {
                instance2 = new LastFilePathLoader(context);
            }
        }
        return instance2;
    }

    private static void fetchLastFilePath() {
        try {
            String url = "https://api.example/omsapi/v1/uniconfig/client?path=/fileManager/commonPathConfig";
            String str = OkHttpFacade.get(url).executeWithStrResponse();

            JSONObject jSONObject = new JSONObject(str);
            // optBoolean gives false when "result" is missing, so a response without that field
            // takes the error branch.
            boolean isSuccess = jSONObject.optBoolean("result");
            String errocode = jSONObject.optString("errcode");
            if (isSuccess) {
                String data = jSONObject.optString("data");
                SharedPreferences sharedPreferences = appContext.getSharedPreferences("Perference.Setting", 0);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("Perference_Setting_app_filepath_value", data);
                // On the main thread apply writes asynchronously so the UI is not blocked; on the
                // pool thread commit writes synchronously before the task ends.
                if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                    editor.apply();
                } else {
                    editor.commit();
                }
            } else {
                AppLogger.error("LastHttp", "getLastFilePath" + errocode);
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.error("LastHttp", "getLastFilePath" + e);
        }
    }

    public void loadInBackground() {
        // The network call runs on the shared pool so the caller's thread, often the main one,
        // never waits on it.
        ThreadPoolHelper.getInstance().execute(() -> {
            fetchLastFilePath();
        });
    }
}
