/*
 * Operation result used across the cloud disk API, carrying the string error codes defined here
 * and an optional JSON data payload. parse() turns a server response holding result, errcode and
 * data into an instance.
 */
package com.syteza.filemanager.sync.inter;

import org.json.JSONException;
import org.json.JSONObject;

import v6.OperationResult;

/**
 * The cloud disk's operation result; success and the error code are those of OperationResult.
 */
public class LcgFarBool extends OperationResult {

    public static final String CALLBACK_ERROR = "CALLBACK_ERROR";                  // 回调错误
    public static final String FILE_CHECKSUM_ERROR = "FILE_CHECKSUM_ERROR";        // 校验错误
    public static final String FILE_CRC_NEED = "FILE_CRC_NEED";                    // need CRC
    public static final String FILE_DOWNLOAD_FAILED = "FILE_DOWNLOAD_FAILED";      // 下载失败
    public static final String FILE_DOWNLOAD_IO = "FILE_DOWNLOAD_IO";              // IO 失败
    public static final String FILE_HASH_NEED = "FILE_HASH_NEED";                  // need 哈希
    public static final String FILE_MD5_NEED = "FILE_MD5_NEED";                    // need MD5
    public static final String FILE_NOT_EXIST = "FILE_NOT_EXIST";                  // 文件不存在
    public static final String FILE_RESPONSE_JSON_EX = "FILE_RESPONSE_JSON_EX";    // JSON 解析失败
    public static final String FILE_UPLOADING_IO = "FILE_UPLOADING_IO";            // 文件 IO 失败
    public static final String NAME_CONFLICT = "NAME_CONFLICT";                    // 重命名冲突
    public static final String NAME_INVALID = "NAME_INVALID";                      // 重命名中包含不合法字符
    public static final String OSS_STORE_ERROR = "OSS_STORE_ERROR";                // 存储错误
    public static final String REQUEST_PARAM_ERROR = "REQUEST_PARAM_ERROR";        // 请求参数错误
    public static final String SERVER_INNER_ERROR = "SERVER_INNER_ERROR";          // 服务器内部错误
    public static final String SIGNATURE_INVALID = "SIGNATURE_INVALID";            // 签名无效
    public static final String SUCCESS = "SUCCESS";                                // 成功
    public static final String USERSPACE_NOT_ENOUGH = "USERSPACE_NOT_ENOUGH";      // 空间不足
    public static final String FILE_NOT_UPLOADING_URL = "FILE_NOT_UPLOADING_URL";  // 上传链接为空
    public static final String FILE_NOT_EXIST_OR_IS_DIRECTORY = "FILE_NOT_EXIST_OR_IS_DIRECTORY";  // 上传文件不存在或者上传文件是一个目录
    public static final String URL_EXPIRED = "URL_EXPIRED";                        // 链接过期
    public static final String FILE_SKIP = "FILE_SKIP";        // 跳过入队
    /**
     * Keys read by parse(): KEY gives success, KEY_ERROR_CODE the error code, and KEY_DATA the
     * payload object.
     */
    public static final String KEY = "result";
    public static final String KEY_ERROR_CODE = "errcode";
    public static final String KEY_DATA = "data";
    /**
     * Private and written only by parse(), so it stays null on instances built any other way.
     */
    private JSONObject jsonObjectData;

    /**
     * Alias for setErrorCode, so errors can be set with the constants above.
     */
    public void setErrCode(String errCode) {
        setErrorCode(errCode);
    }

    public String getErrCode() {
        return getErrorCode();
    }

    public JSONObject getJsonObjectData() {
        return jsonObjectData;
    }

    /**
     * Never returns null and never throws JSONException. A missing result key gives false, a
     * missing errcode gives an empty string, and missing or non-object data gives null. If
     * responseString is not valid JSON, the exception is printed and the instance is returned with
     * OperationResult's defaults untouched.
     */
    public static LcgFarBool parse(String responseString) {
        LcgFarBool result = new LcgFarBool();
        try {
            JSONObject jsonObject = new JSONObject(responseString);
            result.setSuccess(jsonObject.optBoolean(KEY));
            result.setErrorCode(jsonObject.optString(KEY_ERROR_CODE));
            result.jsonObjectData = jsonObject.optJSONObject(KEY_DATA);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

}
