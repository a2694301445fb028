/*
 * Resolves the endpoint URLs for a service id. It tries, in order, a preferences cache per sid
 * (and per locale), a live query to the address lookup service, and a fixed built-in URL. The
 * lookup server itself comes from the "lds.cache" preferences, else from a config file in another
 * installed package, else the request's own default. getSid maps aliases to canonical ids before
 * querying or picking a default, while the cache name uses the sid exactly as passed.
 */
package com.lenovo.lsf.lds;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.lenovo.lsf.http.HttpClientManager;
import com.lenovo.lsf.http.RequestFailedException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Locale;

import org.apache.http.client.HttpClient;

public class ServerAddressManager {

	private static final String KEY_LDS = "lds";
	private static final String NAME_LDS_CACHE = "lds.cache";
	private static final String KEY_REQUEST_ADDRESS = "RequestServerAddress";
	private static final String TAG	= "ServerAddressManager";
	
	/**
	 * Returns null when no server was stored or when access to the preferences fails.
	 */
	public static String getCachedLds(Context context) {
		String result = null;
		try {
			SharedPreferences sp = context.getSharedPreferences(NAME_LDS_CACHE, 0);			 
			if (!sp.contains(KEY_LDS)){
				return result;
			} 
			result = sp.getString(KEY_LDS, null);
			if (null != result) {
			    Log.d(TAG, "Cached LDS server:" + result);
			}
			
		} catch (Exception e) {
			result = null;
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * Reads only the first line of files/lds.cfg in another installed package's data directory.
	 * Returns null if that package is not installed, the file is absent or empty, or reading
	 * fails.
	 */
	private static String getChangeServerAddress(Context context) {
		BufferedReader bufReader = null;
		try {
			PackageManager mgr = context.getPackageManager();
			ApplicationInfo appInfo= mgr.getApplicationInfo("com.lenovo.ChangeServerAddress", PackageManager.GET_META_DATA);
			String filePath = appInfo.dataDir+"/files/lds.cfg";
			File f = new File(filePath);
			if (!f.exists()) {
				return null; 
			}
			
			bufReader = new BufferedReader(new FileReader(f));
			String line = bufReader.readLine();
            if (null != line) {
                Log.d(TAG, "Changed to LDS server:" + line);
            }
			
			return line;
			
		} catch (Exception e) {			
			return null;
		} finally {
            if (null != bufReader) {
                try {
                    bufReader.close();
                } catch (Exception e2) {
                }
            }
		}
	}
	
	/**
	 * Built-in fallback for each canonical sid; any other sid, including an alias not first passed
	 * through getSid, yields null.
	 */
	private static String getDefalutUrl(String sid) {
        String address = null;
        if ("rpbs001".equals(sid)) {
            address = "http://pbs.service.example/";
        } else if ("rfus001".equals(sid)) {
            address = "http://fus.service.example/";
        } else if ("rpay001".equals(sid)) {
            address = "https://pay.service.example/";
        } else if ("rpsb001".equals(sid)) {
            address = "http://psb.service.example/";
        } else if ("rpsbrow".equals(sid)) {
            address = "http://prw.service.example/";
        } else if ("russ001".equals(sid)) {
            address = "https://uss.service.example/";
        } else if ("rwthr01".equals(sid)) {
            address = "http://wth.service.example/";
        } else if ("rapp001".equals(sid)) {
            address = "http://ams.service.example/";
        } else if ("russpid".equals(sid)) {
            address = "http://uss-pid.service.example/";
        }		
		return address;
	}
	
	/**
	 * Returns only the first address, or null when no cached, queried or built-in address exists.
	 */
	public static String getServerAddress(Context context, String sid) {
		String[] addrs = getServerAddresses(context, sid, null);
		if (addrs != null) {
		    return addrs[0];
		}
		
		return null;
	}

	public static String[] getServerAddresses(Context context, String sid) {
		return getServerAddresses(context, sid, null);
	}

	/**
	 * Maps short aliases to canonical ids, e.g. "uss" to "russ001"; unknown or already canonical
	 * ids come back unchanged.
	 */
	private static String getSid(String sid) {
	    if ("rwebdsk".equals(sid)) {
            sid = "rpbs001";
        } else if ("rfw0001".equals(sid)) {
            sid = "rfus001";
        } else if ("pay".equals(sid)) {
            sid = "rpay001";
        } else if ("psb".equals(sid)) {
            sid = "rpsb001";
        } else if ("prw".equals(sid)) {
            sid = "rpsbrow";
        } else if ("uss".equals(sid)) {
            sid = "russ001";
        } else if ("wth".equals(sid)) {
            sid = "rwthr01";
        }
		return sid;
	}

	/**
	 * Returns the commit result, or false when access to the preferences fails.
	 */
	public static boolean setCachedLds(Context context, String lds) {
		try {
			SharedPreferences sp = context.getSharedPreferences(NAME_LDS_CACHE, 0);
			SharedPreferences.Editor spEditor = sp.edit();
			spEditor.putString(KEY_LDS, lds);
			return spEditor.commit();			
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

    public static String getServerAddress(Context context, String sid, Locale locale) {
        String[] addrs = getServerAddresses(context, sid, locale);
        if (addrs != null) {
            return addrs[0];
        }
        
        return null;
    }
	
	public static String[] getServerAddresses(Context context, String sid,  Locale lang) {
	    Log.d(TAG + ".getServerAddresses", "sid=" + sid + ", locale=" + lang);
	    String langStr = "";
		// Example: sid "uss" with Locale.US uses the preference file "uss-address.cache.en_US";
		// without a locale it is "uss-address.cache".
		String cacheName = sid + "-address.cache";
		if (lang != null){
			langStr = lang.toString();
			cacheName = cacheName + "." + langStr;
		}
		ServerAddress serverAddr = ServerAddress.restore(context, cacheName);
		Log.d(TAG + ".getServerAddresses", "restore serverAddr=" + serverAddr);
		// An expired entry stays in serverAddr, so if the query throws or execute returns false it
		// is still returned below as the result.
		if (serverAddr == null || serverAddr.isExpired()){
		    // 云端获取服务器地址
			QueryAddressRequest stRequest = null;

			try {
				// The client is keyed to this thread, and the finally block shuts it down on the
				// same thread, so every lookup gets a fresh client.
				HttpClient httpClient = HttpClientManager.getHttpClient(KEY_REQUEST_ADDRESS);
				stRequest = new QueryAddressRequest(httpClient, context, getSid(sid), langStr);

				String ldsServer = getCachedLds(context);
				Log.d(TAG + ".getServerAddresses", "getCachedLds=" + ldsServer);
				if (null == ldsServer) {
					ldsServer = getChangeServerAddress(context);
					Log.d(TAG + ".getServerAddresses", "getChangeServerAddress=" + ldsServer);
					if (null != ldsServer) {
						// A value found in the config file is copied into the cache, so later
						// lookups no longer read the file even if it changes.
						setCachedLds(context, ldsServer);
					}
				}

				if (null != ldsServer) {
					stRequest.setLdsDefault(ldsServer);
				}

				Log.d(TAG + ".getServerAddresses", "stRequest.execute : ldsServer=" + ldsServer);
				// Passing false keeps the Keep-Alive header off this request.
				if (stRequest.execute(false)) {
					serverAddr = stRequest.getServerAddress();

					// Only a reply with addresses is saved; a successful reply with none leaves
					// serverAddr null, which leads to the built-in default below.
					if (serverAddr != null && serverAddr.getAddresses().size() > 0) {
						serverAddr.save(context, cacheName);
					}
				}

			} catch (RequestFailedException e) {
				Log.e(TAG + ".getServerAddresses", e.getMessage());
			} finally {
				HttpClientManager.shutdown(KEY_REQUEST_ADDRESS);
			}
		}			

		// Falls back to the built-in URL for the canonical sid; null comes back only when that has
		// nothing either.
		if (serverAddr == null || serverAddr.getAddresses().size() == 0) {
			String defaultUrl = getDefalutUrl(getSid(sid));
			Log.d(TAG + ".getServerAddresses", "getDefalutUrl=" + defaultUrl);
			if (null != defaultUrl) {
				return new String[]{defaultUrl};
			}
		} else {
			Log.d(TAG + ".getServerAddresses", "return server address=" + serverAddr);
			return serverAddr.getAddress();
		}			
				
		return null;
	}
}
