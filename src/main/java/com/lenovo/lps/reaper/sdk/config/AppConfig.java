/*
 * Holds an app's analytics settings, which init reads from the application's manifest meta-data
 * and the getters then expose. init stores the context, loads the application meta-data and fills
 * the fields in a fixed order: event limits, app token, channel, flags, traffic policy, intervals
 * converted from minutes to milliseconds, clamped limits, then certificate serials. An exception
 * anywhere in init stops it at that point, leaves every later field at its default and only logs a
 * warning. Version code and name are fetched lazily from the package manager on first request and
 * cached, so they need the context that init stores. The public setters can override token,
 * channel and version values, but they ignore null or blank input.
 */
package com.lenovo.lps.reaper.sdk.config;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.lenovo.lps.reaper.sdk.config2.ServerConfigStorage;
import com.lenovo.lps.reaper.sdk.util.ByteUtils;
import com.lenovo.lps.reaper.sdk.util.Logger;

/**
 * 应用的参数配置
 * 
 */
public class AppConfig {

	private Context      context;     // context引用
	private String       applicationToken;  // 应用的appId
	private String       channel;
	/**
	 * -1 means the version code has not been read yet; getVersionCode uses it to decide whether to
	 * query the package manager.
	 */
	private int          versionCode = -1;  // App Version Code
	private String       versionName;       // App Version Name
	private long         reportInterval;    // 数据发送间隔
	private long 		 flushInterval;     // 数据落地时间间隔

	private String sdkVersion;
	private boolean forceUpdate;
	private boolean autoDispatchData;
	private boolean testMode;
	private boolean permitTraffic = true;
	private boolean customDispatch;
	private boolean screenOffNoTraffic;// 屏幕关闭是否停止数据传输
	private boolean saveEvents = true;// 是否允许保存session中的事件
	private int eventCacheSize;// 缓存session中的事件的个数
    private boolean initialEvent = false; //是否记录初始化事件，默认为false
	private int sendType = 0;// 发送方式，取值0~2
	private boolean zukDevice = false;
	private long taskInterval;//短间隔检测定时任务的间隔时间
	private int  dbStorageNum;//数据库存储数据量
	/**
	 * Index 0 is the limit for reported events and index 1 for non-reported ones; each keeps 600
	 * unless loadEventNums reads its own meta-data key.
	 */
	private int[]         eventNums         = {600, 600};       // 落地事件上限	

	private String certSn1;
	private String certSn2;
	
	/**
	 * get 应用的AppId
	 * 
	 * @return 应用的AppId
	 */
	public String getApplicationToken() {
		return applicationToken;
	}

	public String getChannel() {
		return channel;
	}

	public int getDbStorageNum(){
		return dbStorageNum;
	}

	int getEventCacheSize() {
		return eventCacheSize;
	}

	/**
	 * get数据落地的时间间隔
	 * 
	 * @return 数据落地的时间间隔
	 */
	public long getFlushInterval() {
		return flushInterval;
	}

	/**
	 * get数据发送到服务器的时间间隔
	 * 
	 * @return 数据发送到服务器的时间间隔
	 */
	public long getReportInterval() {
		return reportInterval;
	}

	/**
	 * get内存里面落地事件数量,0位上报事件, 1位非上报事件
	 *
	 * @return 落地事件上限的副本
	 */
	public int[] getEventNums() {
		// Hands back a copy, so callers cannot change the stored limits through the returned
		// array.
		int[] tmp = new int[2];
		tmp[0] = eventNums[0];
		tmp[1] = eventNums[1];
		return tmp;
	}


	/**
	 * get SdkVersion的版本
	 * 
	 * @return SDK的版本号
	 */
	public String getSdkVersion() {
		return sdkVersion;
	}

	int getSendType() {
		return sendType;
	}

	public String getCertSn1() {
		return certSn1;
	}

	public String getCertSn2() {
		return certSn2;
	}

	public long getTaskInterval() {
		return this.taskInterval;
	}
	/**
	 * get App的应用版本号
	 * 
	 * @return App的应用版本号
	 */
	public int getVersionCode() {
		// If the lookup throws, versionCode stays -1, so the next call tries again.
		if (versionCode == -1) {
			try {
				versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
			} catch (Exception e) {
				Logger.error("AppConfig", e.getMessage(), e);
				Logger.warn("app: app version code error");
			}
		}
		return versionCode;
	}

	/**
	 * get App的应用版本名称
	 * 
	 * @return App的应用版本名称
	 */
	public String getVersionName() {
		// A failed lookup leaves versionName null and it is retried later; a null name from the
		// package becomes "" so it is not queried again.
		if (versionName == null) {
			try {
                versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
                if (versionName == null) {
                	versionName = "";
                } else {
                	versionName = ByteUtils.sanitize(versionName);
            	}
			} catch (Exception e) {
				Logger.error("AppConfig", e.getMessage(), e);
				Logger.warn("app: app version name error");
			}
		}
		return versionName;
	}

	public boolean isAutoDispatchData() {
		return autoDispatchData;
	}

	public boolean isCustomDispatch() {		
		return customDispatch;
	}
	
	boolean isSaveEvents() {
		return saveEvents;
	}

	boolean isInitialEvent() {
		return initialEvent;
	}

	/**
	 * 该应用是否允许使用网络进行数据传输
	 * 
	 * @return
	 */
	public boolean isPermitTraffic() {
		return permitTraffic;
	}
	
	boolean isScreenOffNoTraffic() {
		return screenOffNoTraffic;
	}

	boolean isZukDevice() {
		return zukDevice;
	}

	private void loadCertSn(ApplicationInfo ai) {
		// init returns before this point when metaData is null, so metaData is not null here; a
		// missing key gives "".
		this.certSn1 = ai.metaData.getString("lenovo:certsn1", "");
		if (!TextUtils.isEmpty(this.certSn1)) {
			Logger.info("config: certsn1 = " + this.certSn1);
		}
		this.certSn2 = ai.metaData.getString("lenovo:certsn2", "");
		if (!TextUtils.isEmpty(this.certSn2)){
			Logger.info("config: certsn2 = " + this.certSn2);
		}
	}

	private void loadEventNums(ApplicationInfo ai) {
		// Values are read as plain objects and parsed from their string form, so both an integer
		// entry and a text entry such as "800" give 800.
		Object config1 = ai.metaData.get("lenovo:level0EventNum");
		Object config2 = ai.metaData.get("lenovo:level1EventNum");

		// A bad level0 value throws before level1 is read, so level1 keeps its current value (600
		// by default).
		try {
			if (config1 != null) {
				this.eventNums[0] = Integer.parseInt(String.valueOf(config1));
				Logger.info("config: level0EventNum="	+ this.eventNums[0]);
			}
			if (config2 != null) {
				this.eventNums[1] = Integer.parseInt(String.valueOf(config2));
				Logger.info("config: level1EventNum=" + this.eventNums[1]);
			}
		} catch (Exception e) {
			Logger.warn("config: event num error");
			Logger.error("AppConfig", "event num error", e);
		}
	}

	void setSendType(int sendType) {
		// Values outside 0 to 2 fall back to 0, for example 5 becomes 0.
		if (sendType < 0 || sendType > 2) {
			sendType = 0;
		}
		this.sendType = sendType;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	private void loadTrafficPolicy(Context context, PackageManager pm, ApplicationInfo ai)
			throws PackageManager.NameNotFoundException {
		// A missing or non-positive day count leaves permitTraffic true.
		int daysOfNoTraffic = ai.metaData.getInt("lenovo:daysOfNoTraffic", 0);
		if (daysOfNoTraffic > 0) {
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(),
					PackageManager.GET_PERMISSIONS);
			Logger.debug("AppConfig","packageInfo.firstInstallTime: " + pi.firstInstallTime);
			long installedInterval = System.currentTimeMillis() - pi.firstInstallTime;
			// The long literal keeps the product from overflowing int; for example 3 days gives
			// 259,200,000 ms, and traffic is allowed only once more time than that has passed
			// since first install.
			long minInterval = daysOfNoTraffic * 86400000L;
			this.permitTraffic = installedInterval > minInterval;
			Logger.info("config: daysOfNoTraffic=" + daysOfNoTraffic + ", isPermitTraffic=" + this.permitTraffic);
		}
	}

	private void loadChannel(ApplicationInfo ai) {
		try {
			// Null meta-data or a missing channel key both give the default channel "All".
			if (ai.metaData == null) {
				this.channel = "All";
				return;
			}
			Object channelObj = ai.metaData.get("lenovo:channel");
			if (channelObj != null) {
				this.channel = ByteUtils.sanitize(String.valueOf(channelObj));
			}else{
				this.channel = "All";
			}
			Logger.info("config: channel=" + this.channel);
		} catch (Exception e) {
			Logger.error("AppConfig", e.getMessage(), e);
			// 获取渠道信息异常使用默认值：All
			this.channel = "All";
			Logger.warn("config: channel error. use default channel: "+ this.channel);
		}
	}

	public void setVersionName(String app_version_name) {
		// Null or whitespace-only input keeps the current name.
		if ((app_version_name == null)
				|| (app_version_name.trim().length() == 0))
			return;
		this.versionName = ByteUtils.sanitize(app_version_name);
	}

	private void loadAppToken(ApplicationInfo ai) throws Exception {
		try {
		    String rawApplicationToken = ai.metaData.getString("lenovo:applicationToken");
	        // The second key is tried only when the first is missing or empty.
	        if (rawApplicationToken == null || "".equals(rawApplicationToken)) {
	            rawApplicationToken = ai.metaData.getString("lenovo.open.appid");
	        }
	        // The fallback key can also yield "", which is treated as not configured.
	        if ("".equals(rawApplicationToken)) {
	            rawApplicationToken = null;
	        }

			if (rawApplicationToken != null) {
			    // For example "ab-12.c" becomes "ab12.c"; the cleaned token must be shorter than
			    // 50 characters, or an exception is thrown.
			    String tmpStr = rawApplicationToken.replaceAll("[^0-9a-zA-Z.]", "");//去除字母、数字和点号以外的字符
			    if(!(tmpStr.length()<50)){
			   	    throw new Exception("applicationToken is too long:" + tmpStr);
			    }else {
			        applicationToken = tmpStr;
					Logger.info("config: applicationToken=" + applicationToken);
			    }
			} else {
		        throw new Exception("lenovo:applicationToken is not config in AndroidManifest.xml");
			}
		} catch (Exception e) {
			Logger.error("AppConfig", e.getMessage(), e);
			// Rethrowing makes init skip the channel and every setting after it.
			throw e;
		}
	}

	public void setChannel(String app_channel) {
		// Null or whitespace-only input keeps the current channel.
		if ((app_channel == null) || (app_channel.trim().length() == 0))
			return;
		this.channel = ByteUtils.sanitize(app_channel);
	}

	public void setApplicationToken(String token) {
		// Null or whitespace-only input keeps the current token.
		if ((token == null) || (token.trim().length() == 0))
			return;
		this.applicationToken = ByteUtils.sanitize(token);
	}

	/**
	 * App配置初始化
	 * 
	 * @param context
	 */
	public void init(Context context) {
		this.context = context;
		try {
			PackageManager pm = context.getPackageManager();
			// GET_META_DATA is needed, or metaData is not filled in.
			ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			// Without meta-data every field keeps its default and the token stays null.
			if (appInfo.metaData == null) {
				return;
			}

			this.autoDispatchData = appInfo.metaData.getBoolean("lenovo:autoDispatchData");
			if (this.autoDispatchData) {
				Logger.info("config: autoDispatchData=true");
			}

			loadEventNums(appInfo);
			// A missing or oversized token jumps straight to the final catch, leaving everything
			// below at its defaults.
			loadAppToken(appInfo); // throw exception if failed.
			loadChannel(appInfo);
			
			this.sdkVersion = "3.3.16";
	        Logger.info("app: analytics sdk version= " + this.sdkVersion);

            this.forceUpdate = appInfo.metaData.getBoolean("lenovo:forceUpdateConfig");
            // The force flag is also handed to the shared server-config storage.
            ServerConfigStorage.getInstance().setForced(this.forceUpdate);
			if (this.forceUpdate) {
				Logger.info("config: isForceUpdate=true");
			}

			this.testMode = appInfo.metaData.getBoolean("lenovo:isTestMode");
			// The test-mode flag is also passed to the logger.
			Logger.setTestMode(this.testMode);
			if (this.testMode) {
				Logger.info("config: isTestMode=true");
			}

			this.customDispatch = appInfo.metaData.getBoolean("lenovo:isCustomDispatch");
			if (this.customDispatch) {
				Logger.info("config: isCustomDispatch=true");
			}
			
			this.screenOffNoTraffic = appInfo.metaData.getBoolean("lenovo:isScreenOffNoTraffic", false);
			if (this.screenOffNoTraffic) {
				Logger.info("config: isScreenOffNoTraffic=true");
			}
			// The meta-data key disables saving, so it is inverted; a missing key keeps saving on.
			this.saveEvents = !appInfo.metaData.getBoolean("lenovo:isDisabledSaveEvents", false);//saving is the default
			if (!this.saveEvents) {
				Logger.info("config: isDisabledSaveEvents=true");
			}

			// Defaults to 1; zero or negative values are stored as 0.
			this.eventCacheSize = appInfo.metaData.getInt("lenovo:eventCacheSize", 1);
			if (this.eventCacheSize > 0) {
				Logger.info("config: eventCacheSize=" + this.eventCacheSize);
			} else {
			    this.eventCacheSize = 0;
			}
            this.initialEvent = appInfo.metaData.getBoolean("lenovo:isInitialEvent", false);//false is default
            if(!this.initialEvent){
                Logger.info("config: isInitialEvent=false");
            }

			loadTrafficPolicy(context, pm, appInfo);

			// Meta-data gives minutes; for example the default 60 becomes 3,600,000 ms and a flush
			// value of 1 becomes 60,000 ms.
			this.reportInterval = appInfo.metaData.getInt("lenovo:reportInterval", 60) * 60L * 1000L;//默认是60分钟
			this.flushInterval  = appInfo.metaData.getInt("lenovo:flushInterval", 1)  * 60L * 1000L;
			
			// Minutes are clamped to the range 0 to 1440 before conversion; for example 10 gives
			// 600,000 ms and 2000 is capped to 1440, giving 86,400,000 ms.
			this.taskInterval   = appInfo.metaData.getInt("lenovo:taskInterval", 10);
			if (this.taskInterval >= 1440){
				this.taskInterval = 1440L;
			}
			if (this.taskInterval <= 0){
				this.taskInterval = 0L;
			}
			this.taskInterval = this.taskInterval * 60 * 1000L;
			
			// Read directly from meta-data, not through setSendType.
			this.sendType = appInfo.metaData.getInt("lenovo:sendType", 0);
			Logger.info("needSingleSend = " + this.sendType);
						
			// Clamped to the range 2000 to 100000; for example 500 becomes 2000 and the default
			// 10000 is kept.
			this.dbStorageNum = appInfo.metaData.getInt("lenovo:dbStorageNum", 10000);	
			if (this.dbStorageNum <= 2000 ){
			  this.dbStorageNum = 2000;
			}	
			if (this.dbStorageNum >= 100000) 
			{
			  this.dbStorageNum = 100000; 	
			}									  		    
			//evcryption
			appInfo.metaData.getBoolean("lenovo:evcryption", false);

            // The manufacturer string is sanitized before the exact match with "ZUK".
            this.zukDevice = "ZUK".equals(ByteUtils.sanitize(Build.MANUFACTURER));

            loadCertSn(appInfo);

		} catch (Exception e) {
			// Only the exception message is logged; fields already set before the failure keep
			// their new values.
			Logger.warn(e.getMessage());
		}
	}

}
