/*
 * Sends one HttpRequest over HTTPS and hands the connection to HttpResponse.read for the result.
 * When either certificate fingerprint is non-empty, the connection gets a TLS socket factory built
 * on PinnedTrustManager. Otherwise the platform's default trust applies.
 */
package com.lenovo.lps.reaper.sdk.http;

import android.text.TextUtils;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

public class HttpHelper {

	public static HttpResponse send(HttpRequest httpRequest, String certSn1, String certSn2) throws IOException {
		// The URL must use https, or this cast throws ClassCastException.
		HttpsURLConnection httpsURLConnection = (HttpsURLConnection) httpRequest.getUrl().openConnection();
		if (!TextUtils.isEmpty(certSn1) || !TextUtils.isEmpty(certSn2)) {
			try {
				TrustManager[] arrayOfTrustManager = { new PinnedTrustManager(certSn1, certSn2) };
				SSLContext sslContext = SSLContext.getInstance("TLS");
				sslContext.init(null, arrayOfTrustManager, null);
				httpsURLConnection.setSSLSocketFactory(sslContext.getSocketFactory());

			} catch (Exception e) {
			}
		}

		httpsURLConnection.setDoInput(true);
		httpsURLConnection.setUseCaches(false);
		// The connect timeout is fixed at 300000 ms, five minutes; only the read timeout comes
		// from the request.
		httpsURLConnection.setConnectTimeout(300000);
		httpsURLConnection.setReadTimeout(httpRequest.getTimeout());
		httpsURLConnection.setRequestProperty("Connection", "close");
		httpsURLConnection.setRequestProperty("Content-Type", httpRequest.getContentType());
		// Custom headers are set after Content-Type, so a header with the same name replaces it.
		HashMap headers = httpRequest.getHeaders();
		if (headers != null) {
			Iterator it = headers.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry entry = (Map.Entry) it.next();
				httpsURLConnection.setRequestProperty((String) entry.getKey(), (String) entry.getValue());
			}
		}
		// 0 means GET and 1 means POST; any other code throws before a request is sent.
		switch (httpRequest.getRequestMethod()) {
			case 0:
				httpsURLConnection.setRequestMethod("GET");
				break;
			case 1:
				httpsURLConnection.setRequestMethod("POST");
				byte[] postData = httpRequest.getPostData();
				// A POST with neither body nor params sends no body; when there is data, its
				// stream is written and closed before the response is read.
				if (postData != null) {
					httpsURLConnection.setDoOutput(true);
					DataOutputStream dos = new DataOutputStream(httpsURLConnection.getOutputStream());
					dos.write(postData);
					dos.close();
				}
				break;

			default:
				throw new IllegalStateException("Unknown method type.");
		}		
		return HttpResponse.read(httpsURLConnection);
	}
}
