/*
 * Asks the server for a device id and records it. execute() posts app and device fields as form
 * parameters to the device-id sync URL. On status 200 it reads "did" from the JSON reply and
 * passes it to ConfigManager.assignDeviceId. A per-instance flag then turns later executes of the
 * same object into no-ops. The run() gates, including the report-permission check, still decide
 * whether execute is reached.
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

import org.json.JSONObject;

/**
 * 同步设备id
 */

public final class DeviceIdSyncWithServerTask extends
		AbstractReaperHttpRequestTask {
	/**
	 * Held per instance, not statically, so a newly created task syncs again even after another
	 * instance has succeeded.
	 */
	private boolean synced;

	@Override
	public void execute() {
		if (synced) {
			return;
		}

		ConfigManager cm = ConfigManager.getInstance();
		Logger.debug("DeviceIdSyncWithServerTask", "add device id sync task.");
		Logger.debug("DeviceIdSyncWithServerTask", cm.getDidSyncUrl());
		try {
			// The fields are sent form-encoded, as the content type declares. String.valueOf turns
			// the numeric version code into text for its parameter.
			HttpRequestBuilder builder = new HttpRequestBuilder()
					.setRequestMethod(1)
					.setUrl(new URL(cm.getDidSyncUrl()))
                    .setTimeout(ServerConfigStorage.getInstance().getDataUpdateInterval())
                    .setUseHttps(ServerConfigStorage.getInstance().isUseHttps())
					.setContentType("application/x-www-form-urlencoded; charset=UTF-8")
					.addParam("", cm.getPackageName())
					.addParam("did", cm.getFirstHardwareId())
					.addParam("didt", cm.getSecondHardwareId())
					.addParam("appkey", cm.getApplicationToken())
					.addParam("vname", cm.getVersionName())
					.addParam("vcode", String.valueOf(cm.getVersionCode()))
					.addParam("channel", cm.getCustomId())
					.addParam("", cm.getOsVersion())
					.addParam("lang", cm.getLanguage())
					.addParam("country", cm.getCountry())
					.addParam("", cm.getModel())
					.addParam("manu", cm.getManufacturer())
					.addParam("reso", cm.getResolution());

			HttpRequest request = new HttpRequest(builder);

			HttpResponse response = HttpHelper.send(request, cm.getCertSn1(), cm.getCertSn2());

			int status = response.getStatusCode();
			// The flag is set only on status 200. Other statuses and any thrown exception leave it
			// false, so a later run of this instance tries again.
			if (status == 200) {
				processResponse(response.getBody());
				synced = true;
				Logger.verbose("DeviceIdSyncWithServerTask", "DeviceIdSyncWithServerTask Success: " + response.getBody());
			}
			else
			{
				Logger.warn("DeviceIdSyncWithServerTask", "DeviceIdSyncWithServerTask fail, status code: " + status);
			}
		} catch (Exception e) {
			Logger.error("DeviceIdSyncWithServerTask", "DeviceIdSyncWithServerTask fail.", e);
		}
	}

	/**
	 * getString throws when the reply has no "did" key. That error is caught and logged, and the
	 * assigned device id stays unchanged.
	 */
	private void processResponse(String body) {
		try
		{
			JSONObject obj = new JSONObject(body);
			String did = obj.getString("did");
			ConfigManager.getInstance().assignDeviceId(did);
		}
		catch (Exception e)
		{
			Log.e("DeviceIdSyncWithServerTask", "process response fail. " + e.getMessage());
		}
	}
}
