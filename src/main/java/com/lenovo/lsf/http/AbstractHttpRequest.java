/*
 * Runs one HTTP exchange over a shared HttpClient. A subclass builds the request in getRequest,
 * and execute sends it. The status code then routes the response to handleSuccess (200 only) or to
 * handleError (anything else). Transport failures are wrapped in RequestFailedException, so
 * callers see either a boolean outcome or that one checked exception. Static helpers build GET and
 * form-encoded POST requests, URL-encode values and split query-style bodies into maps.
 */
package com.lenovo.lsf.http;

import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;

public abstract class AbstractHttpRequest {

	private final static String TAG = "AbstractHttpRequest";
	
	private static final String CONTENT_TYPE_URLENCODED = "application/x-www-form-urlencoded";	
		
	private HttpClient httpClient;

	protected AbstractHttpRequest(HttpClient httpClient) {
		super();
		this.httpClient = httpClient;
	}

	protected abstract HttpUriRequest getRequest();
	protected abstract void handleSuccess(HttpResponse response) throws RequestFailedException;
	protected abstract void handleError(HttpResponse response) throws RequestFailedException;
	
	/**
	 * Encodes as UTF-8 form data; if that charset were unavailable the error is logged and an
	 * empty string is returned instead of throwing.
	 */
	public static String encode(String value){
		String result = "";
		
		try {
			result = URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			Log.e(TAG, "encode error : " + e);
		}

		return result;
	}
	
	/**
	 * Returns true only when the server answered 200, and false when getRequest yields null or
	 * handleError returns without throwing.
	 */
	public final boolean execute(boolean keepAlive) throws RequestFailedException {
		return executeRequest(keepAlive, getRequest());
	}
	
	// 执行请求
	private final boolean executeRequest(boolean keepAlive, HttpUriRequest request) throws RequestFailedException {
		if (request == null){
			return false;
		}
		// The header asks for a 20 second idle timeout and at most 20 requests per connection;
		// without keepAlive nothing is added.
		if(keepAlive){
			request.addHeader("Keep-Alive","timeout=20, max=20");
		}
		Log.d(TAG, "Execute request:" + request.getURI().toString());
		
		HttpResponse response = null;

		try {
			response = httpClient.execute(request);
			
		} catch (ClientProtocolException e) {				
			throw new RequestFailedException("ClientProtocolException while excuting request:" + request.getURI().toASCIIString(), e);
		}catch (IOException e) {			
			// 如果是https请求, 记录日志后直接抛出异常
			if("https".equalsIgnoreCase(request.getURI().getScheme())) {
				// For https the cause is also logged as a warning with its stack trace; both
				// branches throw the same wrapped exception.
				Log.w(TAG, "IOException (" + e.getMessage() + ") to execute request:" + request.getURI().toString(), e);
				throw new RequestFailedException("IOException while excuting request:" + request.getURI().toASCIIString(), e);
			} else {
				throw new RequestFailedException("IOException while excuting request:" + request.getURI().toASCIIString(), e);
			}
			
		} 
		
		boolean result = true;
		
		// Any status other than exactly 200, including other 2xx codes such as 204, goes to
		// handleError; if handleError throws, the caller gets that exception instead of false.
		if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
			handleSuccess(response);
		} else {
			handleError(response);
			result = false;
		}
		
		return result;
	}
	
	// 生成GET请求
	protected static HttpGet generateGetRequest(String reqUrl){
		return new HttpGet(reqUrl);
	}	
	
	// 生成POST请求
	protected static HttpPost generatePostRequest(String reqUrl, String reqBody){
		HttpPost post = new HttpPost(reqUrl);
		// The body is always marked form-urlencoded, so reqBody must already be key=value pairs
		// joined by '&' with encoded values; if the entity cannot be built the request is returned
		// with no body.
		post.addHeader("Content-Type",CONTENT_TYPE_URLENCODED);				
		try {
			StringEntity entity = new StringEntity(reqBody);
			post.setEntity(entity);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		return post;
	}
	
	/**
	 * Splits on '&' and then '=', keeping only pairs with exactly two parts; values are not
	 * URL-decoded and a later duplicate key overwrites an earlier one. Example: "a=1&b=&c=2=3&a=4"
	 * yields {a=4}, because "b=" splits into one part and "c=2=3" into three.
	 */
	protected static Map<String,String> parseParams(String content) {		
		String[] params = content.split("&");
		Map<String,String> map = new HashMap<String, String>();
		for (String param : params) {
			String[] kv = param.split("=");
			if (kv.length==2){
				map.put(kv[0], kv[1]);	
			}				
		}
		return map;
	}
	
    private final HttpUriRequest toHttpRequest(HttpUriRequest request) {
    	HttpUriRequest resquest = null;
    	String method = request.getMethod();
    	URI uri = null;
		try {
			// 替换请求URI的scheme为http
			uri = new URI(request.getURI().toString().replace("https", "http"));
		} catch (URISyntaxException e) {
			Log.e(TAG, "Failed to transform https request to http:" + e.getMessage());
			return null;
		}
		
    	if ("POST".equalsIgnoreCase(method)) {
    		if (request instanceof HttpPost) {
    			resquest = (HttpPost) request;
    			((HttpPost) resquest).setURI(uri);
    		}
    	} else if ("GET".equalsIgnoreCase(method)) {
    		if (request instanceof HttpGet) {
    			resquest = (HttpGet) request;
    			((HttpGet) resquest).setURI(uri);
    		}
    	} else {	    		
    		Log.e(TAG, "Not support request method:" + method + "when transforming https request to http!");
    	}
    	return resquest;
    }

}
