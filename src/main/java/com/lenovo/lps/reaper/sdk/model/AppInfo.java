/*
 * Plain holder for app and SDK identity values, with getters and setters and no validation.
 * toString joins appKey, appToken, appVersion, versionCode, batchSize, deviceModel, sdkVersion,
 * debug and extra with underscores, in that fixed order.
 */
package com.lenovo.lps.reaper.sdk.model;

public class AppInfo {
	private String sdkVersion;
	private String appToken;
	private String appKey;
	private int versionCode;// app的版本号
	private String appVersion;// app的version name
	private String deviceModel;// 设备型号
	private String extra;
	private boolean debug;// debug mode
	private int batchSize;

	public String getSdkVersion() {
		return sdkVersion;
	}

	public String getAppToken() {
		return appToken;
	}

	public String getAppKey() {
		return appKey;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public String getDeviceModel() {
		return deviceModel;
	}

	public String getExtra() {
		return extra;
	}

	public int getBatchSize() {
		return batchSize;
	}

	public boolean isDebug() {
		return debug;
	}

	@Override
	public String toString() {

		// appKey must be non-null, because StringBuilder's String constructor throws on null,
		// while other null fields print as "null". Example: key k, token t, version 1.0, code 3
		// and batch 50 give a string starting "k_t_1.0_3_50_".
		return new StringBuilder(this.appKey).append("_").append(this.appToken)
				.append("_").append(this.appVersion).append("_")
				.append(this.versionCode).append("_")
				.append(this.batchSize).append("_")
				.append(this.deviceModel).append("_").append(this.sdkVersion)
				.append("_").append(this.debug).append("_").append(this.extra)
				.toString();
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public void setBatchSize(int batchSize) {
		this.batchSize = batchSize;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public void setDeviceModel(String deviceModel) {
		this.deviceModel = deviceModel;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public void setSdkVersion(String sdkVersion) {
		this.sdkVersion = sdkVersion;
	}

	public void setAppToken(String appToken) {
		this.appToken = appToken;
	}

	public void setDebug(boolean debug) {
		this.debug = debug;
	}

}
