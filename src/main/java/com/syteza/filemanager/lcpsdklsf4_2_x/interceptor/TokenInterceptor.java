/*
 * Adds an auth token header to outgoing OkHttp requests and retries once with a force-refreshed
 * token when the first attempt gets no response or a 401. Requests whose URL contains any of a
 * fixed set of path fragments pass through with no token and no retry. Otherwise, a request that
 * already carries the token header is sent unchanged. A request without it gets a cached token
 * from Token.Companion.getToken with the force flag set to false.
 */
package com.syteza.filemanager.lcpsdklsf4_2_x.interceptor;

import android.text.TextUtils;

import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.syteza.filemanager.lcpsdklsf4_2_x.Token;
import com.syteza.net.utils.NetLogger;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 处理Token鉴权
 */
public class TokenInterceptor implements Interceptor {

  private void log(String message) {
    NetLogger.i(message);
  }

  @Override
  public Response intercept(Chain chain) throws IOException {
    Request request = chain.request();
    // Matching is a plain substring test on the whole URL string, so a fragment also matches if it
    // appears in the host or the query.
    if (request.url().toString().contains("/verificationapi/v1/signIn")) {
      return chain.proceed(request);
    }
    if (request.url().toString().contains("cloud-feedback/rest")) {
      return chain.proceed(request);
    }
    if (request.url().toString().contains("feedback/logreport")) {
      log("TokenInterceptor ignored token refresh when feedback/logreport");
      return chain.proceed(request);
    }
    if (request.url().toString().contains("api/activateClientCallback")) {
      log("TokenInterceptor ignored PUSH_ACTIVATE_CLIENT_CALLBACK api/activateClientCallback");
      return chain.proceed(request);
    }
    if (request.url().toString().contains("/userspaceapi/v1/public/sfQrSession/info")) {
      log("TokenInterceptor ignored GET_INFO_BY_SESSION /userspaceapi/v1/public/sfQrSession/info");
      return chain.proceed(request);
    }
    if (request.url().toString().contains("/omsapi/superfm/v1/report")) {
      log("TokenInterceptor ignored REPORT_URL /omsapi/superfm/v1/report");
      return chain.proceed(request);
    }
    if (request.url().toString().contains("https://cloud-rest.example")) {
      log("TokenInterceptor ignored SURVEY_HOST https://cloud-rest.example");
      return chain.proceed(request);
    }
    if (request.url().toString().contains("/omsapi/v1/lefile/android/upgradecheck")) {
      log("TokenInterceptor ignored QUERY_UPDATE_URL /omsapi/v1/lefile/android/upgradecheck");
      return chain.proceed(request);
    }
    if (request.url().toString().contains("lecloudfileapi/v1/download/")) {
      log("TokenInterceptor ignored DOWNLOAD_UPDATE_URL lecloudfileapi/v1/download/");
      return chain.proceed(request);
    }
    if (request.url().toString().contains("/superfileapi/v1/vectorSearch/getConfig")) {
      log("TokenInterceptor ignored VECTOR_CONFIG /superfileapi/v1/vectorSearch/getConfig");
      return chain.proceed(request);
    }
    // Exceptions from the token lookup or the chain are logged and rethrown unchanged, so callers
    // still see the failure.
    try {
      Response response = null;
      String token = request.header("X-Lesync-Token");
      if (TextUtils.isEmpty(token)) {
        log("TokenInterceptor header token isEmpty");
        // An empty or absent header falls back to the cached token. If that is also empty,
        // response stays null and control drops into the forced-refresh branch below.
        token = Token.Companion.getToken("contact.cloud.lps.lenovo.com", false);
        if (token != null && token.length() > 0) {
          // Removing before adding leaves exactly one token header, even if an empty one was
          // present.
          Request tokenRequest = request.newBuilder()
                  .removeHeader("X-Lesync-Token")
                  .addHeader("X-Lesync-Token", token)
                  .build();
          response = chain.proceed(tokenRequest);
        } else {
          log("TokenInterceptor cache token is null");
        }
      } else {
        // A caller-supplied token is sent as is and is only replaced if the server rejects it with
        // 401.
        response = chain.proceed(request);
      }
      // Only one retry happens: the second response is returned whatever its code, including
      // another 401.
      if (response == null || response.code() == 401) {
        LogUtil.d("TokenInterceptor", "TokenInterceptor force refresh token " + response, true);
        if (response != null) {
          response.close();
        }
        //强制刷新token，确保token有效
        token = Token.Companion.getToken("contact.cloud.lps.lenovo.com", true);
        if (token != null && token.length() > 0) {
          //只更新token，其他不动
          Request tokenRequest = request.newBuilder()
                  .removeHeader("X-Lesync-Token")
                  .addHeader("X-Lesync-Token", token)
                  .build();
          // The earlier 401 response is closed before this call.
          response = chain.proceed(tokenRequest);
        } else {
          // With no token even after a forced refresh, the request is not sent at all. This
          // IOException is logged and rethrown by the catch below.
          throw new IOException("TokenInterceptor can not find token force");
        }
      }
      return response;
    } catch (Exception e) {
      log("TokenInterceptor <-- HTTP FAILED: " + e);
      throw e;
    }
  }
}
