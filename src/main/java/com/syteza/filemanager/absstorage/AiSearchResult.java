/*
 * Converts search results grouped by file type code (1 to 7) to JSON and back. generalJsonString
 * stores each non-empty group under its numeric key as a JSON array encoded into a string.
 * getFileInfo accepts either that string form or a plain array for each key and rebuilds each item
 * with FileInfo.fromJson.
 */
package com.syteza.filemanager.absstorage;

import android.text.TextUtils;

import com.lenovo.leos.cloud.lcp.common.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AiSearchResult {
    //图片唯一标识为1
    public static int TYPE_IMAGE = 1;
    //视频唯一标识为2
    public static int TYPE_VIDEO = 2;
    //音频唯一标识为3
    public static int TYPE_AUDIO = 3;
    //文档唯一标识为4
    public static int TYPE_DOC = 4;
    //应用唯一标识为5
    public static int TYPE_APK = 5;
    //压缩文件唯一标识为6
    public static int TYPE_ZIP = 6;
    //文件夹唯一标识为7
    public static int TYPE_FILE_DIRECTORY = 7;

    /**
     * 将按类型分组的文件列表转为json字符串
     *
     * @throws JSONException
     */
    public static String generalJsonString(HashMap<Integer, List<FileInfo>> maps)
            throws JSONException {
        JSONObject jsonObject = new JSONObject();
        for (Map.Entry<Integer, List<FileInfo>> entry : maps.entrySet()) {
            int key = entry.getKey();
            List<FileInfo> fileItem = entry.getValue();
            // Null or empty groups are left out, so their keys are missing rather than mapped to
            // empty arrays. Each value is a string, for example {1=[a]} gives {"1":"[{...}]"}.
            if (fileItem != null && fileItem.size() > 0) {
                jsonObject.put(String.valueOf(key), generalJsonArrayString(fileItem));
            }
        }
        return jsonObject.toString();
    }

    /**
     * Returns "" for a null or empty list and null if any item's toJson throws; the list is copied
     * first and the copy is iterated.
     */
    public static String generalJsonArrayString(List<FileInfo> fileInfos) {
        if (fileInfos == null || fileInfos.size() == 0) {
            return "";
        }
        List<FileInfo> datas = new ArrayList<>();
        datas.addAll(fileInfos);
        try {
            JSONArray jsonArray = new JSONArray();
            for (FileInfo file : datas) {
                JSONObject jsonObject = file.toJson();
                jsonArray.put(jsonObject);
            }
            return jsonArray.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns null for empty input or any JSONException. Otherwise it returns a map of only those
     * keys from 1 to 7 that were present, and other keys are ignored.
     */
    public static Map<Integer, List<FileInfo>> getFileInfo(String jsonString) {
        if (TextUtils.isEmpty(jsonString)) {
            return null;
        }
        HashMap<Integer, List<FileInfo>> fileMaps = new HashMap<>();
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            for (int i = TYPE_IMAGE; i <= TYPE_FILE_DIRECTORY; i++) {
                JSONArray arrayImage = jsonObject.optJSONArray(String.valueOf(i));
                if (arrayImage == null) {
                    // Falls back to a string value holding array text, which is the form
                    // generalJsonString writes.
                    String arrayText = jsonObject.optString(String.valueOf(i), null);
                    if (!TextUtils.isEmpty(arrayText)) {
                        arrayImage = new JSONArray(arrayText);
                    }
                }
                if (arrayImage != null) {
                    List<FileInfo> fileInfos = new ArrayList<>();
                    for (int m = 0; m < arrayImage.length(); m++) {
                        // Each element must be a JSON object; its text is parsed again by
                        // FileInfo.fromJson.
                        JSONObject item = (JSONObject) arrayImage.get(m);
                        FileInfo fileInfo = FileInfo.fromJson(item.toString());
                        fileInfos.add(fileInfo);
                    }
                    fileMaps.put(i, fileInfos);
                }
            }
            return fileMaps;
        } catch (JSONException e) {
            LogUtil.e("aisearchtest111", "execption is:" + e.getMessage());
            e.printStackTrace();
        }
        return null;
    }
}
