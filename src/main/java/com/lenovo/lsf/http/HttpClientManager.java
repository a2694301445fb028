/*
 * Hands out lazily created HttpClient instances keyed by a caller tag plus the current thread id,
 * so each thread gets its own client per tag. Both methods synchronize on the class and share the
 * static map, which exists only while at least one client is held. shutdown must run on the same
 * thread that called getHttpClient, because it rebuilds the key from the calling thread.
 */
package com.lenovo.lsf.http;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.HttpClient;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * 管理http请求需要使用的一些资源。
 */
public class HttpClientManager {
	/**
	 * 连接超时时间
	 */
	private final static int DEFAULT_CONNECTION_TIMEOUT = 10 * 1000;
	/**
	 * 等待接收数据超时时间
	 */
	private final static int DEFAULT_SO_TIMEOUT = 20 * 1000;
	
	/**
	 * 存放HttpClient的静态map
	 */
	private static Map<String, HttpClient> httpClientMap = null;
	
	/**
	 * 获取HttpClient对象。<br>
	 * 每个线程维护单独一个httpClient对象
	 * 
	 * @param tag 用于区分同一个线程中不同的HttpClient对象
	 * @return httpClient对象
	 */
	public synchronized static HttpClient getHttpClient(String tag) {
		// Example: tag "RequestServerAddress" on thread 12 becomes key "RequestServerAddress12".
		tag += Thread.currentThread().getId();
		if (httpClientMap == null) {
			httpClientMap = new HashMap<String, HttpClient>();
		}
		HttpClient httpClient = httpClientMap.get(tag);
		if (httpClient == null) {
			httpClient = newHttpClient();
			httpClientMap.put(tag, httpClient);
		}
		return httpClient;
	}
	
	/**
	 * 生成一个{@link org.apache.http.client.HttpClient}对象用于发送http请求。
	 * 
	 * @return HttpClient
	 */
	private static HttpClient newHttpClient() {
		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, DEFAULT_CONNECTION_TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParams, DEFAULT_SO_TIMEOUT);
		HttpClientParams.setRedirecting(httpParams, true);
		return new DefaultHttpClient(httpParams);
	}
	
	/**
	 * 释放{@link #getHttpClient(String) getHttpClient}获取到的HttpClient对象。
	 * 
	 * @param tag getHttpClient时传递的tag
	 */
	public synchronized static void shutdown(String tag) {
		tag += Thread.currentThread().getId();
		if (httpClientMap != null) {
			HttpClient httpClient = httpClientMap.get(tag);
			if (httpClient != null) {
				// Closes the client's connections before dropping it from the map; a tag never
				// fetched on this thread is ignored.
				httpClient.getConnectionManager().shutdown();
				httpClientMap.remove(tag);
				if (httpClientMap.isEmpty()) {
					httpClientMap = null;
				}
			}
		}
	}
}
