/*
 * Holds launch options for a web screen, built either from an extras Bundle or from a link's query
 * string, with defaults for anything absent. Both factories return null instead of throwing.
 * toString prints every field except needPrivacy.
 */
package app.web;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.syteza.filemanager.utils.DataFormatUtils;
import com.syteza.filemanager.utils.IntentUtil;

public class WebLaunchParams {

    public String lpsust = null;
    public String realmId = null;
    public String targetUrl = null;
    public boolean needLpsust = false;
    /**
     * Kept as a string; a non-empty "sh" value replaces the default "1" unchanged.
     */
    public String showHeader = "1";
    public boolean showDownload = true;

    public boolean showSearch = true;
    /**
     * Only parseUri sets this flag; fromBundle leaves it false.
     */
    public boolean needPrivacy = false;

    /**
     * Returns null for a null bundle or if reading throws. Missing keys leave targetUrl, lpsust
     * and realmId null and the flags at their defaults.
     */
    public static WebLaunchParams fromBundle(Bundle bundle) {
        if(bundle == null) {
            return null;
        }
        try {
            WebLaunchParams wlp = new WebLaunchParams();
            wlp.targetUrl = bundle.getString("web.uri.key");
            wlp.lpsust = bundle.getString("lpsust");
            wlp.realmId = bundle.getString("sid");
            wlp.needLpsust = bundle.getBoolean("get_lpsust",false);
            String sh = bundle.getString("sh");
            // An empty "sh" keeps the default instead of clearing it.
            if(!TextUtils.isEmpty(sh)) {
                wlp.showHeader = sh;
            }
            wlp.showDownload = bundle.getBoolean("show_download",true);
            wlp.showSearch = bundle.getBoolean("show_search",true);
            return wlp;
        }catch (Exception e){
            return null;
        }
    }

    public static WebLaunchParams parseUri(String uri) {
        if(TextUtils.isEmpty(uri)) {
            return null;
        }
        // Links rejected by IntentUtil.isFilemanagerLink yield null before any parsing.
        if(!IntentUtil.isFilemanagerLink(uri)) {
            return null;
        }
        try {
            WebLaunchParams wlp = new WebLaunchParams();
            Uri targetUri = Uri.parse(uri);
            if(targetUri != null){
                wlp.targetUrl = targetUri.getQueryParameter("targetUrl");
                wlp.lpsust = targetUri.getQueryParameter("lpsust");
                // The "sid" key maps to realmId in both factories.
                wlp.realmId = targetUri.getQueryParameter("sid");
                // Absent flags fall back to the given defaults through
                // DataFormatUtils.parseBoolean.
                wlp.needLpsust = DataFormatUtils.parseBoolean(targetUri.getQueryParameter("get_lpsust"),false);
                wlp.needPrivacy = DataFormatUtils.parseBoolean(targetUri.getQueryParameter("get_privacy"),false);
                String sh = targetUri.getQueryParameter("sh");
                if(!TextUtils.isEmpty(sh)) {
                    wlp.showHeader = sh;
                }
                String showDownload = targetUri.getQueryParameter("show_download");
                // Checking for an empty value first keeps the true default when the parameter is
                // absent or blank.
                if(!TextUtils.isEmpty(showDownload)) {
                    wlp.showDownload = DataFormatUtils.parseBoolean(showDownload,true);
                }
                String showSearch = targetUri.getQueryParameter("show_search");
                if(!TextUtils.isEmpty(showSearch)) {
                    wlp.showSearch = DataFormatUtils.parseBoolean(showSearch,true);
                }
            }
            return wlp;

        }catch (Exception e){
            return null;
        }
    }

    @Override
    public String toString() {
        // Null fields print as "null".
        return new StringBuffer("{")
                .append("lpsust:")
                .append(lpsust)
                .append(",")
                .append("realmId:")
                .append(realmId)
                .append(",")
                .append("targetUrl:")
                .append(targetUrl)
                .append(",")
                .append("needlpsust:")
                .append(needLpsust)
                .append(",")
                .append("showDownLoad:")
                .append(showDownload)
                .append(",")
                .append("showSearch:")
                .append(showSearch)
                .append(",")
                .append("showHeader:")
                .append(showHeader)
                .append("}")
                .toString();
    }
}
