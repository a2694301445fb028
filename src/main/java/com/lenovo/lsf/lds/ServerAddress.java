/*
 * Holds the result of one address lookup: a service id, an optional time-to-live and an ordered
 * list of endpoint URLs. It moves between the XML reply (parse), a SharedPreferences file (save
 * and restore) and the caller. In preferences the addresses are stored as one string joined with
 * "%%", so save and restore must keep the same separator.
 */
package com.lenovo.lsf.lds;

import android.content.Context;
import android.content.SharedPreferences;

import com.lenovo.lsf.common.TimeToLive;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

class ServerAddress {

	private static final String KEY_ADDRESS = "Address";

	private static final String KEY_TTL = "TTL";
	private static final String KEY_SID = "SID";
	private static final String KEY_SERVICES = "Services";

	private static final String SEPERATOR = "%%";

	private String sid = null;
	private TimeToLive ttl = null;
	private List<String> addresses = new ArrayList<String>();

	private ServerAddress() {
		super();
	}

	/**
	 * Only TTL, Address and SID elements inside a Services element are read, matched
	 * case-insensitively; everything else is skipped. XML errors are logged and whatever was read
	 * so far is kept, but the result is null whenever no Address was found. A non-numeric TTL
	 * makes Integer.parseInt throw NumberFormatException out of this method.
	 */
	public static ServerAddress parse(String xml) {
		ServerAddress saddress = new ServerAddress();
		XmlPullParserFactory factory;
		try {			
			StringReader input = new StringReader(xml);
			factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput(input);

			int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					if (xpp.getName().equalsIgnoreCase(KEY_SERVICES)) {
						while (!((eventType == XmlPullParser.END_TAG) && (xpp
								.getName().equalsIgnoreCase(KEY_SERVICES)))) {
							eventType = xpp.next();
							if (eventType == XmlPullParser.START_TAG) {
								if (xpp.getName().equalsIgnoreCase(KEY_TTL)) {
									saddress.setTtl(new TimeToLive(Integer
											.parseInt(xpp.nextText())));
								} else if (xpp.getName().equalsIgnoreCase(
										KEY_ADDRESS)) {
									saddress.addAddress(xpp.nextText());
								} else if (xpp.getName().equalsIgnoreCase(
										KEY_SID)) {
									saddress.setSid(xpp.nextText());
								}
							}
						}
					}
				}
				eventType = xpp.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		if (saddress.getAddresses().isEmpty()) {
			saddress = null;
		}
		
		return saddress;
	}

	public static ServerAddress restore(Context context, String name) {
		SharedPreferences settings = context.getSharedPreferences(name, 0);
		// A missing Address key means nothing was saved under this name, so no object is built.
		if (settings.getString(KEY_ADDRESS, null) == null) {
			return null;
		}

		ServerAddress saddress = new ServerAddress();
		// Saved text ends with "%%", and split drops the trailing empty piece, e.g. "a%%b%%" gives
		// ["a","b"].
		saddress.setAddresses(settings.getString(KEY_ADDRESS, "").split(
				SEPERATOR));

		saddress.setSid(settings.getString(KEY_SID, ""));
		saddress.setTtl(TimeToLive.restore(settings));

		return saddress;
	}

	public void addAddress(String addr) {
		addresses.add(addr);
	}

	public String[] getAddress() {
		return addresses.toArray(new String[addresses.size()]);
	}
	
	/**
	 * Returns the live list, so a caller's changes alter this object; getAddress gives a copied
	 * array instead.
	 */
	public List<String> getAddresses() {
		return addresses;
	}
	
	public String getSid() {
		return sid;
	}

	public TimeToLive getTTL() {
		return ttl;
	}

	/**
	 * Without a TTL the entry never expires.
	 */
	public boolean isExpired() {
		if (ttl != null) {
			return ttl.isExpired();
		}

		return false;
	}

	public void save(Context context, String name) {
		SharedPreferences settings = context.getSharedPreferences(name, 0);
		SharedPreferences.Editor editor = settings.edit();
		// Clearing first removes any keys left by an earlier save that this object would not
		// overwrite.
		editor.clear();
		editor.putString(KEY_SID, sid);

		StringBuilder sb = new StringBuilder();

		for (String str : addresses) {
			sb.append(str);
			sb.append(SEPERATOR);
		}
		editor.putString(KEY_ADDRESS, sb.toString());

		if (ttl != null) {
			ttl.save(editor);
		}
		editor.commit();
	}

	/**
	 * Appends to the existing list rather than replacing it.
	 */
	public void setAddresses(String[] addrs) {
		for (String add : addrs) {
			addresses.add(add);
		}
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public void setTtl(TimeToLive ttl) {
		this.ttl = ttl;
	}
}
