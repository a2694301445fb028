/*
 * Reads the app-setting value stored under "Perference.AppSetting_Value" in the private
 * "Perference.AppSetting" preferences. The value can take two forms: a JSON array of plain key
 * strings, or a Gson list of AppFile objects. loadAppSettings turns either form into a new list of
 * AppFile. applyAppSettings instead writes visibility from the stored value onto the caller's list
 * in place. Both methods try the plain-string form first. They fall back to Gson when JSONArray
 * parsing throws or when an element is an object.
 */
package com.syteza.filemanager.latest.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syteza.filemanager.absstorage.AppFile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class AppSettingUtils {

    /**
     * When nothing is stored, the "" default makes JSONArray throw, so control goes to the Gson
     * branch. Keys from the plain form always come back hidden. For example, ["a","b"] gives two
     * AppFiles with keys "a" and "b", both with visible set to false.
     */
    public static List<AppFile> loadAppSettings(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("Perference.AppSetting", Context.MODE_PRIVATE);
        String settings = preferences.getString("Perference.AppSetting_Value", "");

        try {
            JSONArray array = new JSONArray(settings);
            List<AppFile> result = new ArrayList<>();
            for(int i = 0; i < array.length(); ++i) {
                // A list of AppFile objects (what the settings pages save) goes to the Gson branch.
                if (array.optJSONObject(i) != null) throw new JSONException("AppFile list");
                // optString returns the element's string form, so a number such as 3 becomes the
                // key "3".
                String key = array.optString(i);

                AppFile appFile = new AppFile();
                appFile.setKey(key);
                appFile.setVisible(false);
                result.add(appFile);
            }
            return result;
        } catch (JSONException jsonException) {
            // Not a plain JSON array of keys: parse the stored value as a list of AppFile objects
            try {
                Gson gson = new Gson();
                return (List<AppFile>) gson.fromJson(settings, new TypeToken<List<AppFile>>(){}.getType());
            } catch (Exception e) {
                Log.e("AppSettingUtils", jsonException.toString());
            }
            // Collections.emptyList is immutable, so a caller that adds to the result on this path
            // gets UnsupportedOperationException.
            return Collections.emptyList();
        }
    }

    /**
     * Hides the file only on an exact key match; a file with a null key is never touched.
     */
    private static void clearMatchingFile(String key, AppFile it) {
        if (it.getKey() != null && it.getKey().equals(key)) {
            it.setVisible(false);
        }
    }

    /**
     * Mutates appFiles and returns nothing. In the plain form, every file whose key is listed is
     * hidden and all other files keep their state. In the object form, each file copies the
     * visibility of the stored entry with the same key; files with no match stay unchanged.
     */
    public static void applyAppSettings(Context context, List<AppFile> appFiles) {
        SharedPreferences preferences = context.getSharedPreferences("Perference.AppSetting", Context.MODE_PRIVATE);
        String settings = preferences.getString("Perference.AppSetting_Value", "");

        try {
            JSONArray array = new JSONArray(settings);
            for(int i = 0; i < array.length(); ++i) {
                if (array.optJSONObject(i) != null) throw new JSONException("AppFile list");
                String key = array.optString(i);
                appFiles.forEach(it -> clearMatchingFile(key, it));
            }
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
            try {
                Gson gson = new Gson();
                List<AppFile> tempList = (List<AppFile>) gson.fromJson(settings,
                        new TypeToken<List<AppFile>>(){}.getType());
                // A null or empty stored list leaves every file in appFiles as it was.
                if (tempList == null || tempList.size() <= 0) {
                    return;
                }

                for (int i = 0; i < appFiles.size(); i++) {
                    String key = appFiles.get(i).getKey();
                    for (int j = 0; j < tempList.size(); j++) {
                        if (key.equals(tempList.get(j).getKey())) {
                            appFiles.get(i).setVisible(tempList.get(j).isVisible());
                            // Stops at the first stored entry with this key, so for duplicate keys
                            // the earliest entry decides.
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                Log.e("ComPareAppSetting", jsonException.toString());
            }
        }
    }
}
