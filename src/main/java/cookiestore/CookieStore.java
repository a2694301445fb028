/*
 * Serves as an OkHttp CookieJar that keeps cookies in memory per request host, keyed by name and
 * domain, and mirrors each save and removal in the CookieDao table. The constructor hands the
 * context to CookieDao and then loads every stored row into memory. loadForRequest uses the
 * in-memory map only to check whether a host is known; it reads the cookies themselves from the
 * table and drops any that have expired.
 */
package cookiestore;

import android.content.Context;

import com.syteza.net.cookie.SerializableCookie;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

public class CookieStore implements CookieJar {

    /**
     * The outer HashMap is not thread-safe by itself. It is filled in the constructor and changed
     * only inside synchronized methods.
     */
    private final Map<String, ConcurrentHashMap<String, Cookie>> cookiesByHost;

    public CookieStore(Context context) {
        // This must come before CookieDao.getInstance, whose first call builds the database helper
        // from this context.
        CookieDao.setAppContext(context);
        this.cookiesByHost = new HashMap<>();
        List<SerializableCookie> cookieList = CookieDao.getInstance().queryAll();

        for (SerializableCookie cookie : cookieList) {
            if (!cookiesByHost.containsKey(cookie.host)) {
                cookiesByHost.put(cookie.host, new ConcurrentHashMap<>());
            }
            Cookie c = cookie.getCookie();
            cookiesByHost.get(cookie.host).put(cookieKey(c), c);
        }
    }

    // key is name & domain
    private String cookieKey(Cookie cookie) {
        return cookie.name() + "@" + cookie.domain();
    }

    private static boolean isExpired(Cookie cookie) {
        // expiresAt is compared in milliseconds against the current time, so a cookie whose expiry
        // equals the current time still counts as valid.
        return cookie.expiresAt() < System.currentTimeMillis();
    }

    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> cookies = new ArrayList<>();
        // A host never seen in memory returns an empty list without querying the table.
        if (!cookiesByHost.containsKey(url.host())) {
            return cookies;
        }

        List<SerializableCookie> cookieList = CookieDao.getInstance().query("host=?", new String[]{url.host()});
        for (SerializableCookie cookie : cookieList) {
            Cookie c = cookie.getCookie();
            // Expired rows are removed through removeCookie, which deletes from the table only
            // when the same key is also in the in-memory map.
            if (isExpired(c)) {
                //remove expired cookie
                removeCookie(url, c);
            } else {
                //add valid cookie
                cookies.add(c);
            }
        }
        return cookies;
    }

    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        for (Cookie item : cookies) {
            saveCookie(url, item);
        }
    }

    public synchronized boolean removeCookie(HttpUrl url, Cookie cookie) {
        if (!cookiesByHost.containsKey(url.host())) {
            return false;
        }
        String key = cookieKey(cookie);
        if (!cookiesByHost.get(url.host()).containsKey(key)) {
            return false;
        }
        cookiesByHost.get(url.host()).remove(key);
        // The delete matches host, name and domain, the same parts that make up the in-memory key.
        CookieDao.getInstance().delete("host=? and name=? and domain=?", new String[]{url.host(), cookie.name(), cookie.domain()});
        return true;
    }

    public synchronized void saveCookie(HttpUrl url, Cookie cookie) {
        // An empty host bucket is created even for an expired cookie, so later requests to that
        // host go on to query the table.
        if (!cookiesByHost.containsKey(url.host())) {
            cookiesByHost.put(url.host(), new ConcurrentHashMap<String, Cookie>());
        }
        if (isExpired(cookie)) {
            removeCookie(url, cookie);
        } else {
            cookiesByHost.get(url.host()).put(cookieKey(cookie), cookie);
            // The row stores the request host, which is the column that loadForRequest and
            // removeCookie filter on.
            SerializableCookie serializableCookie = new SerializableCookie(url.host(), cookie);
            CookieDao.getInstance().insert(serializableCookie);
        }
    }
}
