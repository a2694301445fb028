/*
 * Fetches the app-level online configuration and stores it. execute() formats a body from app and
 * device fields and sends it to the app-params URL with the application token as a query value. On
 * status 200 it parses the reply as a JSON object and hands it to
 * ServerConfigStorage.saveAppConfig. It runs only when the base gates pass and isReady reports an
 * app update is due. Every failure is logged and never thrown.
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

import org.json.JSONObject;

/**
 * get configurations online task
 */
public final class AppOnlineConfigurationUpdateTask extends
		AbstractReaperHttpRequestTask {

	/**
	 * The flag becomes skipTrafficCheck, so passing true lets this task run even when data
	 * reporting is not permitted.
	 */
	public AppOnlineConfigurationUpdateTask(final boolean boolean1) {
		super(boolean1);
	}

	@Override
	public void execute() {
		ConfigManager module = ConfigManager.getInstance();

		Logger.debug("AppOnlineConfigurationUpdateTask", "add app online configuration update task.");
		Logger.debug("AppOnlineConfigurationUpdateTask", module.getAppParamsUrl());

		try {
			Logger.info("try get app online configuration.");


			String pattern ="";
			// String.format consumes these arguments by position, so their order has to match the
			// specifiers in pattern.
			String body = String.format(pattern,
					module.getPackageName(),
					module.getSecondHardwareId(),
					module.getFirstHardwareId(),
					module.getVersionName(), //verName
					module.getVersionCode(), //verCode
					module.getCustomId(), //channel
					module.getOsVersion(), //os
					module.getLanguage(), //lang
					module.getCountry(), //country
					module.getModel(), //model
					module.getManufacturer(), //manu
					module.getResolution()); //reso

			// The timeout and the HTTPS choice both come from the server-driven
			// ServerConfigStorage rather than local settings.
			HttpRequestBuilder builder = new HttpRequestBuilder()
					.setRequestMethod(1)
					.setContentType("text/plain; charset=ISO-8859-1")
					.setTimeout(ServerConfigStorage.getInstance().getDataUpdateInterval())
					.setUseHttps(ServerConfigStorage.getInstance().isUseHttps())
					.setUrl(new URL(String.format("%s?appkey=%s", module.getAppParamsUrl(), module.getApplicationToken())))
					.setBody(body.getBytes("UTF-8"));

			HttpRequest request = new HttpRequest(builder);

			HttpResponse response = HttpHelper.send(request, module.getCertSn1(), module.getCertSn2());

			int status = response.getStatusCode();
			// Only a 200 reply updates stored configuration; any other status is logged and leaves
			// the saved config as it was.
			if (status == 200) {
				processResponse(response.getBody());
				Logger.verbose("AppOnlineConfigurationUpdateTask", "get app online configuration Success: " + response.getBody());
				Logger.info("get app online configuration success.");
			}
			else
			{
				Logger.warn("AppOnlineConfigurationUpdateTask", "get app online configuration fail, status code: " + status);
			}
		} catch (UnknownHostException e) {
			Logger.error("AppOnlineConfigurationUpdateTask", "Get app configuration fail. " + e.getMessage(), e);
		} catch (Exception e) {
			Logger.error("AppOnlineConfigurationUpdateTask", "Get app configuration fail. " + e.getMessage(), e);
		}
	}

	/**
	 * Gating on shouldUpdateApp keeps the request from being sent when storage does not report an
	 * update as due.
	 */
	@Override
	protected boolean isReady()
	{
		return ServerConfigStorage.getInstance().shouldUpdateApp();
	}


	/**
	 * If the body is not a JSON object, the constructor throws before saveAppConfig is reached, so
	 * a bad reply changes nothing. The error is logged and swallowed.
	 */
	private void processResponse(String body) {
		try
		{
			JSONObject obj = new JSONObject(body);
            ServerConfigStorage.getInstance().saveAppConfig(obj);
		}
		catch (Exception e)
		{
			Log.e("AppOnlineConfigurationUpdateTask", "process response fail. " + e.getMessage());
		}
	}
}
