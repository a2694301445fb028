package webpage;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.syteza.filemanager.utils.IntentUtil;

/**
 * Options of a web page opened in the app (the pay page and other pages with the JS bridge): the
 * page address, a host whose cookies it needs, how it behaves, and the sign-in token for its
 * cookies once known. A token not known yet is marked stale, so it is fetched before loading.
 */
public class BatteryOptimizationUtil {

    public String url;
    public String host;
    public boolean customHost = false;
    public String realType = "0";
    public boolean navigationEnabled = true;
    public boolean reloadOnError = true;
    public String lpsust;
    public String token;
    public boolean stale = true;

    /**
     * Reads an app link (targetUrl, realType, nav, reload, lpsust, token in its query) or takes a
     * web address as it is; null for anything else.
     */
    public static BatteryOptimizationUtil fromUri(String uriString) {
        if (TextUtils.isEmpty(uriString)) {
            return null;
        }
        try {
            Uri uri = Uri.parse(uriString);
            BatteryOptimizationUtil params = new BatteryOptimizationUtil();
            if (IntentUtil.isFilemanagerLink(uriString)) {
                params.url = uri.getQueryParameter("targetUrl");
                String realType = uri.getQueryParameter("realType");
                if (!TextUtils.isEmpty(realType)) {
                    params.realType = realType;
                }
                params.navigationEnabled = !"0".equals(uri.getQueryParameter("nav"));
                params.reloadOnError = !"0".equals(uri.getQueryParameter("reload"));
                params.lpsust = uri.getQueryParameter("lpsust");
                params.token = uri.getQueryParameter("token");
            } else if ("https".equalsIgnoreCase(uri.getScheme()) || "http".equalsIgnoreCase(uri.getScheme())) {
                params.url = uriString;
            } else {
                return null;
            }
            params.stale = TextUtils.isEmpty(params.lpsust);
            return params;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * Reads the same options from launch extras ("web.uri.key" holds the address); null without
     * an address.
     */
    public static BatteryOptimizationUtil fromExtras(Bundle extras) {
        if (extras == null) {
            return null;
        }
        String url = extras.getString("web.uri.key");
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        BatteryOptimizationUtil params = new BatteryOptimizationUtil();
        params.url = url;
        String realType = extras.getString("realType");
        if (!TextUtils.isEmpty(realType)) {
            params.realType = realType;
        }
        params.navigationEnabled = extras.getBoolean("nav", true);
        params.reloadOnError = extras.getBoolean("reload", true);
        params.lpsust = extras.getString("lpsust");
        params.token = extras.getString("token");
        params.stale = TextUtils.isEmpty(params.lpsust);
        return params;
    }

    /**
     * Options for a plain address: its own host, and a token still to be fetched.
     */
    public static BatteryOptimizationUtil forUrl(String url) {
        BatteryOptimizationUtil params = new BatteryOptimizationUtil();
        params.url = url;
        if (!TextUtils.isEmpty(url)) {
            params.host = Uri.parse(url).getHost();
        }
        return params;
    }

    @Override
    public String toString() {
        return "{url:" + url + ",host:" + host + ",customHost:" + customHost + ",realType:" + realType
                + ",navigationEnabled:" + navigationEnabled + ",reloadOnError:" + reloadOnError
                + ",stale:" + stale + "}";
    }
}
