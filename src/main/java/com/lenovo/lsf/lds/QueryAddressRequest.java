/*
 * Builds and interprets the GET that asks the address lookup service for the endpoints of one
 * service id. getRequest assembles the query against ldsDefault from the sid, scrambled device
 * fields, the SIM country and the locales; callers may replace ldsDefault before execute.
 * handleSuccess parses the XML reply into a ServerAddress, which getServerAddress then exposes.
 * handleError decides which non-200 codes are only logged.
 */
package com.lenovo.lsf.lds;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.lenovo.lsf.common.Device;
import com.lenovo.lsf.http.AbstractHttpRequest;
import com.lenovo.lsf.http.RequestFailedException;

import java.io.IOException;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.util.EntityUtils;

public class QueryAddressRequest extends AbstractHttpRequest {

	private final static String TAG = "QueryAddressRequest";
	
	private final static String URL_LDS_PATH_21 = "addr/2.1/query?";
	/**
	 * The query path is appended directly to this value, so a replacement needs a trailing '/'.
	 */
	private String ldsDefault = "http://lds.service.example/";

	private Context context;
	private String sid;
	private String mLocStr;	
	private ServerAddress serverAddr = null;
	private long serverDate = 0;

	public QueryAddressRequest(final HttpClient httpClient, final Context context, final String sid, String locStr) {
		super(httpClient);
		this.context = context;
		this.sid = sid;
		this.mLocStr = locStr;
	}

	public String getLdsDefault() {
		return ldsDefault;
	}
	
	@Override
	public HttpUriRequest getRequest(){

		StringBuilder url = new StringBuilder();
		url.append(ldsDefault);
        url.append(URL_LDS_PATH_21);
		url.append("sid=").append(sid);
		
		
		//*该段代码抓出的异常是静默处理*
		try {
			// 设备参数全部生成成功后才追加到url
			StringBuilder deviceParams = new StringBuilder();
			// Each value passes through LDSCodecV1.encode, whose output is only letters and
			// digits, so it needs no further URL encoding.
			deviceParams.append("&didt=");
			deviceParams.append(LDSCodecV1.encode(Device.getDeviceidType(context)));
			deviceParams.append("&did=");
			deviceParams.append(LDSCodecV1.encode(Device.getDeviceId(context)));
			deviceParams.append("&dm=");
			deviceParams.append(LDSCodecV1.encode(Device.getModel(context)));
			deviceParams.append("&dv=");
			deviceParams.append(LDSCodecV1.encode(Device.getManufacture(context)));
			url.append(deviceParams);
        } catch (Exception e) {
            Log.e("QueryAddressRequest.getRequest", e.toString());
        }
		
		TelephonyManager telManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String simCountry = telManager.getSimCountryIso();
		if (simCountry!=null && simCountry.length() > 0){
			url.append("&simcountry=");
			// Upper-cased, e.g. "cn" becomes "CN"; the parameter is left out when the SIM reports
			// no country.
			url.append(simCountry.toUpperCase());
		}		
		
        Locale osLocale = Locale.getDefault();
        // Always sent, in Locale.toString form such as "en_US".
        url.append("&oslocale=");
        url.append(osLocale);
		
		
		if (mLocStr!=null && mLocStr.length()>0){
			url.append("&locale=").append(mLocStr);
		}
		Log.d(TAG + ".getRequest", "url=" + url.toString());
		
		return generateGetRequest(url.toString());		
	}


	public ServerAddress getServerAddress() {
		return serverAddr;
	}

	public long getServerDate() {
		return serverDate;
	}

	@Override
	protected void handleError(HttpResponse response) throws RequestFailedException {		
		int code = response.getStatusLine().getStatusCode();
		
		// Masking with 0x190 (400) keeps bits 0x100, 0x80 and 0x10, and only codes with all three
		// set are logged without throwing; execute then returns false. Example: 404 (0x194) and
		// 500 (0x1F4) are logged, while 302 (0x12E, masked to 0x100) throws.
		switch(code & 0x190) {
		case 0x190:
			Log.e(TAG, "Bad request. Response=" + response);
			break;
		default:
			throw new RequestFailedException("Unknow Exception:" + response.getStatusLine().toString());
		}
		
	}

	@Override
	protected void handleSuccess(HttpResponse response) throws RequestFailedException {
		HttpEntity httpEntity = response.getEntity();
		try {
			// serverAddr becomes null when the body has no Address elements, so execute can return
			// true while getServerAddress returns null.
			String content = EntityUtils.toString(httpEntity);
			serverAddr = ServerAddress.parse(content);
		} catch (ParseException e) {
			throw new RequestFailedException("ParseException", e);
		} catch (IOException e) {
			throw new RequestFailedException("IOException", e);
		}

	}

	public void setLdsDefault(String ldsDefault) {
		this.ldsDefault = ldsDefault;
	}

	public void setServerAddress(ServerAddress serverAddress) {
		this.serverAddr = serverAddress;
	}

}
