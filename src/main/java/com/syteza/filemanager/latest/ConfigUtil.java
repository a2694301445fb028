/*
 * Fetches a remote list of per-app file paths, keeps the raw JSON in private shared preferences,
 * and later reads it back as a map from app name to paths. saveLastFilePath makes the request
 * inside a task handed to ThreadSimEx and writes the preference only when the response reports
 * success. getLastAppFiles reads the same key, so it returns an empty map until a successful save.
 */
package com.syteza.filemanager.latest;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.text.TextUtils;

import com.syteza.filemanager.utils.AppLogger;
import com.syteza.filemanager.utils.ThreadSimEx;
import com.syteza.net.OkHttpFacade;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigUtil {
    private static final String TAG = "LastHttp";
    /**
     * Created by the first getInstance call; later calls return this same object and ignore the
     * context they pass.
     */
    private static ConfigUtil instance;
    private static Context mContext;

    private ConfigUtil(Context context) {
        mContext = context;
    }

    public static ConfigUtil getInstance(Context context) {
        synchronized (ConfigUtil.class) {
            if (instance == null) {
                synchronized (ConfigUtil.class) {
                    instance = new ConfigUtil(context);
                }
            }
            return instance;
        }
    }



    public void saveLastFilePath(){
        ThreadSimEx.getInstance().start(()->{
            final String url = "https://files-config.example/omsapi/v1/uniconfig/client?path=/fileManager/commonPathConfig";
            try {
                final String response = OkHttpFacade.get(url)
                        .executeWithStrResponse();
                // The body must be a JSON object; a parse failure lands in the catch below and
                // nothing is stored.
                final JSONObject responseJson = new JSONObject(response);

                final boolean result = responseJson.optBoolean("result");
                final String errorCode = responseJson.optString("errcode");
                if (result) {
                    // The data field is saved exactly as received, with no check that it is a JSON
                    // array; getLastAppFiles parses it later.
                    final String jsonString = responseJson.optString("data");
                    SharedPreferences setting = mContext.getSharedPreferences("Perference.Setting", mContext.MODE_PRIVATE);
                    SharedPreferences.Editor mEditor = setting.edit();
                    mEditor.putString("Perference_Setting_app_filepath_value", jsonString);
                    // apply writes to disk asynchronously and suits the main thread, while commit
                    // blocks until the write finishes, which is acceptable off the main thread.
                    if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                        mEditor.apply();
                    } else {
                        mEditor.commit();
                    }
                } else {
                    AppLogger.e(TAG, "getLastFilePath" + errorCode);
                }
            } catch (Exception e) {
                e.printStackTrace();
                AppLogger.e(TAG, "getLastFilePath" + e);
            }
        });
    }

    public Map<String, List<String>> getLastAppFiles() throws JSONException {
        Map<String, List<String>> appFilesPath = new HashMap<>();
        SharedPreferences prefer = mContext.getSharedPreferences("Perference.Setting", mContext.MODE_PRIVATE);
        String JsonString = prefer.getString("Perference_Setting_app_filepath_value", "");
        if (!TextUtils.isEmpty(JsonString)) {
            // Throws JSONException if the stored text is not a JSON array, and getJSONObject below
            // throws if any element is not an object.
            JSONArray jsonAppFiles = new JSONArray(JsonString);
            int appFileSize = jsonAppFiles.length();
            for (int i = 0; i < appFileSize; i++) {
                final JSONObject objects = jsonAppFiles.getJSONObject(i);
                final String appName = objects.optString("name");
                final JSONArray jsonArray = objects.optJSONArray("paths");
                if (jsonArray != null && jsonArray.length() > 0) {
                    List<String> filePath = new ArrayList<>();
                    for (int j = 0; j < jsonArray.length(); j++) {
                        String path = jsonArray.optString(j);
                        if (!TextUtils.isEmpty(path)) {
                            filePath.add(path);
                        }
                    }
                    // An entry is kept only with a non-empty name and at least one non-empty path,
                    // and a repeated name replaces the earlier one; for example
                    // [{"name":"a","paths":["x",""]}] gives {a=[x]}.
                    if (!TextUtils.isEmpty(appName) && filePath.size()>0) {
                        appFilesPath.put(appName, filePath);
                    }
                }

            }
        }
        return appFilesPath;
    }

}
