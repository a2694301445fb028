/*
 * Fetches the general configuration list and stores it. execute() formats a body beginning with
 * the literal tag "Config", followed by the application token and app and device fields, and sends
 * it to the config URL. On status 200 it parses the reply as a JSON array and passes it to
 * ServerConfigStorage.saveConfigs. The no-argument constructor is used, so the report-permission
 * gate always applies. Like the other tasks, it runs only when isReady agrees, and any failure is
 * logged rather than thrown.
 */
package com.lenovo.lps.reaper.sdk.task;

import android.util.Log;

import com.lenovo.lps.reaper.sdk.config.ConfigManager;
import com.lenovo.lps.reaper.sdk.config2.ServerConfigStorage;
import com.lenovo.lps.reaper.sdk.http.HttpHelper;
import com.lenovo.lps.reaper.sdk.http.HttpRequest;
import com.lenovo.lps.reaper.sdk.http.HttpRequestBuilder;
import com.lenovo.lps.reaper.sdk.http.HttpResponse;
import com.lenovo.lps.reaper.sdk.util.Logger;

import java.net.URL;
import java.net.UnknownHostException;

import org.json.JSONArray;

/**
 * 获取配置任务
 */
public final class ConfigurationUpdateTask extends
		AbstractReaperHttpRequestTask {

	@Override
	public void execute() {
		ConfigManager module = ConfigManager.getInstance();

		Logger.debug("ConfigurationUpdateTask", "add configuration update task.");
		Logger.debug("ConfigurationUpdateTask", module.getConfigUrl());

		try {

			String pattern ="";
			// Unlike the app-config task, the application token is sent in the body rather than in
			// the URL.
			String body = String.format(pattern, "Config",
					module.getPackageName(),
					module.getSecondHardwareId(),
					module.getFirstHardwareId(),
					module.getApplicationToken(), //appkey
					module.getVersionName(), //verName
					module.getVersionCode(), //verCode
					module.getCustomId(), //channel
					module.getOsVersion(), //os
					module.getLanguage(), //lang
					module.getCountry(), //country
					module.getModel(), //model
					module.getManufacturer(), //manu
					module.getResolution()); //reso

			// getBytes() with no argument encodes the body in the platform default charset,
			// whereas the app-config task names UTF-8 explicitly.
			HttpRequestBuilder builder = new HttpRequestBuilder()
					.setRequestMethod(1)
					.setContentType("text/plain; charset=ISO-8859-1")
					.setTimeout(ServerConfigStorage.getInstance().getDataUpdateInterval())
					.setUseHttps(ServerConfigStorage.getInstance().isUseHttps())
					.setUrl(new URL(module.getConfigUrl()))
					.setBody(body.getBytes());

			HttpRequest request = new HttpRequest(builder);

			// The whole request body, device identifiers included, is written at verbose level.
			Logger.verbose("ConfigurationUpdateTask", "ConfigUpdate request: " + body);

			HttpResponse response = HttpHelper.send(request, module.getCertSn1(), module.getCertSn2());

			int status = response.getStatusCode();
			// A status other than 200 leaves previously saved configs in place.
			if (status == 200) {
				processResponse(response.getBody());
				Logger.verbose("ConfigurationUpdateTask", "ConfigUpdate Success: " + response.getBody());
			}
			else
			{
				Logger.warn("ConfigurationUpdateTask", "Get configuration fail, status code: " + status);
			}
		} catch (UnknownHostException e) {
			Logger.error("ConfigurationUpdateTask", "Get configuration fail. " + e.getMessage(), e);
		} catch (Exception e) {
			Logger.error("ConfigurationUpdateTask", "Get configuration fail. " + e.getMessage(), e);
		}
	}

	/**
	 * The request is sent only when shouldUpload is true, on top of the gates in run().
	 */
	@Override
	protected boolean isReady()
	{
		return ServerConfigStorage.getInstance().shouldUpload();
	}

	/**
	 * A JSON array is expected, so an object or malformed body throws inside the try and
	 * saveConfigs is not called.
	 */
	private void processResponse(String body) {
		try
		{
			JSONArray array = new JSONArray(body);
			ServerConfigStorage.getInstance().saveConfigs(array);
		}
		catch (Exception e)
		{
			Log.e("ConfigurationUpdateTask", "process response fail. " + e.getMessage());
		}
	}
}
