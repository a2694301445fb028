/*
 * Builds HTTP headers for cloud requests. A non-empty token puts the same quoted-token
 * authorization value into two headers, plus a device token header; a null or empty token yields
 * an empty header set.
 */
package com.syteza.filemanager.cloud;

import android.text.TextUtils;

import com.syteza.filemanager.AppGlobals;
import com.syteza.filemanager.resources.DeviceIdentify;
import com.syteza.net.model.HttpHeaders;

public class CloudAuthHeaders {
    public static HttpHeaders buildAuthHeaders(String token) {
        HttpHeaders httpHeaders = new HttpHeaders();
        if (!TextUtils.isEmpty(token)) {
            StringBuilder authorizationBuilder = new StringBuilder();
            authorizationBuilder.append("LenovoAuth LPSUST=\"");
            authorizationBuilder.append(token);
            authorizationBuilder.append("\"");
            // The token sits between double quotes after the scheme prefix, so token abc ends in
            // LPSUST="abc".
            String authorization = authorizationBuilder.toString();
            var deviceToken = DeviceIdentify.INSTANCE.checkIdentify(AppGlobals.getApplication(), false);
            httpHeaders.put("Authorization", authorization)
                    .put("X-Lenovows-Authorization", authorization)
                    .put("X-Lesync-DeviceToken", deviceToken);
        }
        return httpHeaders;
    }
}
