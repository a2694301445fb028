/*
 * Builds request URIs for cloud module calls by joining a per-module base address with a relative
 * business path, and supplies the session token either as an lpsust query parameter or as
 * Authorization headers. make() resolves the base address from the sid through the static module
 * table (or from a rotating address list), fetches or reuses a token from LsfWrapper, and then
 * concatenates the parts. wrapHttpRequest applies queued headers and then the URI and token
 * headers to an Apache request, while addRequestHeaders does only the header part for an
 * HttpURLConnection. Queued headers are one-shot, because each apply call clears them. Instances
 * keep mutable cached state across calls with no synchronization.
 */
package com.syteza.filemanager.utils;

import android.content.Context;
import android.text.TextUtils;

import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.syteza.filemanager.lcpsdklsf4_2_x.LsfWrapper;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.http.client.methods.HttpRequestBase;

public class HttpURIMaker {
    private static final String TAG = "HttpURIMaker";
    /**
     * Maps a module sid to its base URL. Each value ends with "/", so an appended bizUrl forms a
     * path. The values are distinct and none contains another, so getRealmId matches at most one
     * entry.
     */
    private static final Map<String, String> MODULE_SERVER_URL_MAP = new HashMap<String, String>();
    /**
     * Path relative to the base address, possibly with a query string. The constructor and
     * resetBizUrl reject values that start with a scheme because the base address already carries
     * one.
     */
    private String bizUrl;
    /**
     * Cached token, kept until a forced refresh, so make() with no flags reuses it.
     */
    private String lpsust;
    /**
     * Base address last chosen. It stays null until makeServerAddress finds one, and in that case
     * make() throws IOException.
     */
    private String curAddress;
    /**
     * When non-empty, this list takes precedence over the module table and is walked from its last
     * entry toward its first, one step per forced refresh.
     */
    private String[] serverAddress;
    private String rid;
    private Map<String, String> headers = new HashMap<String, String>();
    /**
     * Counts rotations and is taken modulo the list length when an entry is picked.
     */
    private int addressIndex = 0;
    /**
     * When true, addresses from the rotating list are rewritten from http: to https:. Module-table
     * URLs are not affected because that branch never reads this flag.
     */
    private boolean ssl = false;
    /**
     * Controls whether makeURI puts the token in the query string. wrapHttpRequest sets it to
     * false for good on this instance.
     */
    private boolean addLpsust = true;
    private Context mContext;
    private String sid;
    /**
     * Values are in milliseconds, so 30 * 1000 gives 30 seconds.
     */
    private int connectionTimeout = 30 * 1000;
    private int soTimeout = 30 * 1000;

    public int getConnectionTimeout() {
        return connectionTimeout;
    }

    public void setConnectionTimeout(int connectionTimeout) {
        this.connectionTimeout = connectionTimeout;
    }

    public int getSoTimeout() {
        return soTimeout;
    }

    public void setSoTimeout(int soTimeout) {
        this.soTimeout = soTimeout;
    }


    static {
        MODULE_SERVER_URL_MAP.put("rpim001", "https://api.filemanager.example/pimapi/");
        MODULE_SERVER_URL_MAP.put("rpms001", "https://api.filemanager.example/smsapi/");
        MODULE_SERVER_URL_MAP.put("rmms001", "https://api.filemanager.example/mmsapi/");
        MODULE_SERVER_URL_MAP.put("rpms001", "https://api.filemanager.example/smsapi/");
        MODULE_SERVER_URL_MAP.put("rpca001", "https://api.filemanager.example/appapi/");
        MODULE_SERVER_URL_MAP.put("rpcp001", "https://api.filemanager.example/photoapi/");
        MODULE_SERVER_URL_MAP.put("rpdo001", "https://api.filemanager.example/docapi/");
        MODULE_SERVER_URL_MAP.put("rpat001", "https://api.filemanager.example/active/");
        MODULE_SERVER_URL_MAP.put("rpcx001", "https://api.filemanager.example/shareapi/");
        MODULE_SERVER_URL_MAP.put("rpng001", "https://api.filemanager.example/userspaceapi/");

    }

    public static String getRealmId(Context context, String contenUrl) {
        for (Map.Entry<String, String> stringStringEntry : MODULE_SERVER_URL_MAP.entrySet()) {
            if (contenUrl != null && contenUrl.contains(stringStringEntry.getValue())) {
                switch (stringStringEntry.getKey()) {
                    case "rpim001":
                    case "rpca001":
                    case "rmms001":
                    case "rpdo001":
                    case "rpat001":
                    case "rpng001":
                        return "contact.cloud.realm.example";
                    case "rpms001":
                        return "sms.cloud.realm.example";
                    case "rpcp001":
                        return "photo.cloud.realm.example";
                    case "rpcx001":
                        return "share.cloud.realm.example";
                }
                break;
            }

        }
        return "contact.cloud.realm.example";
    }

    public HttpURIMaker(Context context, String bizUrl, String sid, String rid) {
        this(context, bizUrl, sid, rid, true);
    }

    /**
     * Rejects a null context or sid and any bizUrl that carries its own scheme. A null bizUrl
     * fails with NullPointerException at startsWith, and rid is stored unchecked for token lookup.
     * Nothing is resolved here, because make() fetches the address and token lazily.
     */
    public HttpURIMaker(Context context, String bizUrl, String sid, String rid, boolean addLpsust) {
        if (context == null || sid == null) {
            throw new IllegalArgumentException("HttpUrIMaker params is null");
        }
        if (bizUrl.startsWith("http://") || bizUrl.startsWith("https://")) {
            throw new IllegalArgumentException("BizUrl should not start with https:// or http://");
        }

        this.mContext = context;
        this.bizUrl = bizUrl;
        this.sid = sid;
        this.rid = rid;
        this.addLpsust = addLpsust;
    }

    /**
     * Replaces only the path. The cached address and token are kept, so the next make() targets
     * the new path on the same server with the same token.
     */
    public HttpURIMaker resetBizUrl(String bizUrl) {
        if (bizUrl.startsWith("http://") || bizUrl.startsWith("https://")) {
            throw new IllegalArgumentException("BizUrl should not start with https:// or http://");
        }
        this.bizUrl = bizUrl;
        return this;
    }

    /**
     * Forces address selection now. With a rotating list this advances to the next entry, and with
     * the module table it simply looks up the sid again.
     */
    public HttpURIMaker resetAddress() {
        makeServerAddress(true);
        return this;
    }

    /**
     * Fetches a fresh token at once by passing forceUpdate true to LsfWrapper.getST.
     */
    public HttpURIMaker resetLpsust() {
        makeLpsust(true);
        return this;
    }

    /**
     * The steps run in order: address, then token, then assembly. forceUpdateAddress rotates to
     * the next listed address and forceUpdateLpsust refetches the token. An IOException means no
     * base address was found, for example when the sid is absent from the table and no address
     * list exists.
     */
    public URI make(boolean forceUpdateAddress, boolean forceUpdateLpsust) throws IOException {
        makeServerAddress(forceUpdateAddress);
        makeLpsust(forceUpdateLpsust);
        URI uri = makeURI();
        if (uri == null) {
            throw new IOException("Url is null");
        }
        return uri;
    }

    public URI make() throws IOException {
        return make(false, false);
    }

    /**
     * Concatenates base and path directly, so ".../photoapi/" plus "v1/list" gives
     * ".../photoapi/v1/list". URI.create throws IllegalArgumentException if the result contains
     * illegal characters such as unencoded spaces. In debug builds the URI is logged only after
     * Devices.replaceUST has processed it.
     */
    private URI makeURI() throws IOException {
        if (this.curAddress == null) {
            return null;
        }
        String url = this.curAddress;
        if (this.addLpsust) {
            url += appendBizUrlAndLpsust();
        } else {
            url += appendBizUrl();
        }
        URI uri = URI.create(url);
        if (Devices.debug) {
            String str = uri.toString();
            String replaceUST = Devices.replaceUST(str);
            LogUtil.i(TAG, "maked URI is " + replaceUST);
        }
        return uri;
    }

    /**
     * With no token the path is returned unchanged. A '?' past index 0 means a query string
     * already exists, so "v1/list?page=1" becomes "v1/list?page=1&lpsust=TOKEN", while "v1/list"
     * becomes "v1/list?lpsust=TOKEN".
     */
    private String appendBizUrlAndLpsust() {
        if (this.lpsust == null) {
            return this.bizUrl;
        }
        if (this.bizUrl.indexOf('?') > 0) {
            return this.bizUrl + "&lpsust=" + this.lpsust;
        }
        return this.bizUrl + "?lpsust=" + this.lpsust;
    }

    private String appendBizUrl() {
        return this.bizUrl;
    }

    /**
     * The token is fetched on first use or when forced. A null result leaves lpsust null, so the
     * next call asks again and this URI carries no token.
     */
    private void makeLpsust(boolean forceUpdate) {
        if (this.lpsust == null || forceUpdate) {
            this.lpsust = LsfWrapper.getST(this.mContext, this.rid, forceUpdate);
        }
    }

    private void makeServerAddress(boolean forceUpdate) {
        // Dynamic path. It runs on every call whatever forceUpdate is, and an unknown sid keeps
        // the previous curAddress.
        if (this.serverAddress == null || this.serverAddress.length == 0) {
            //no static address, use dynamic
            String dynamicAddress = MODULE_SERVER_URL_MAP.get(this.sid);
            if (!TextUtils.isEmpty(dynamicAddress)) {
                this.curAddress = dynamicAddress;
            }
        } else {
            if (this.curAddress == null || forceUpdate) {
                int i = this.addressIndex;
                // Walks the list backwards. With 3 entries and addressIndex 0, 1, 2, 3 the picked
                // index is 2, 1, 0, 2.
                this.curAddress = serverAddress[this.serverAddress.length - 1 - i % serverAddress.length];
                this.addressIndex++;
            }

            // This runs on every call, not only after a rotation. "https:" does not contain
            // "http:", so repeating the replacement leaves an upgraded address unchanged.
            if (this.ssl) {
                this.curAddress = this.curAddress.replace("http:", "https:");
            }
        }
    }

    public void setSSL(boolean ssl) {
        this.ssl = ssl;
    }

    /**
     * Headers are applied first so that the Authorization values set afterwards with setHeader
     * replace any header of the same name queued through addHeader.
     */
    public void wrapHttpRequest(HttpRequestBase request) throws IOException {
        wrapRequestHeaderParams(request);
        wrapRequestUriAndAuthorization(request);
    }

    /**
     * 为请求添加头部参数
     *
     * @param request 请求
     */
    private void wrapRequestHeaderParams(HttpRequestBase request) {
        // addHeader on the request appends rather than replaces, so a name already present on the
        // request ends up with both values.
        if (!isHeaderEmpty()) {
            Set<Map.Entry<String, String>> headerEntrySet = headers.entrySet();
            for (Map.Entry<String, String> entry : headerEntrySet) {
                request.addHeader(entry.getKey(), entry.getValue());
            }
            // 添加完毕便清空当前头部参数
            headers.clear();
        }
    }

    /**
     * 为请求添加URI和LSF的Authorization
     *
     * @param request 请求
     */
    private void wrapRequestUriAndAuthorization(HttpRequestBase request) throws IOException {
        // Moves the token out of the query string and into headers only. The flag stays false, so
        // later make() calls on this instance also leave lpsust out of the URI.
        this.addLpsust = false;
        request.setURI(this.make());
        // Headers are set only for a non-blank token. Both header names carry the same value, with
        // the token in double quotes after LPSUST=.
        if (StringUtils.isNotBlank(this.lpsust)) {
            StringBuilder sb = new StringBuilder();
            sb.append("LenovoAuth LPSUST=\"").append(lpsust).append("\"");
            request.setHeader("Authorization", sb.toString());
            request.setHeader("X-Lenovows-Authorization", sb.toString());
        }
    }

    /********************************HttpURIConnection 特出处理*********************************/

    /**
     * 添加http请求参数
     *
     * @param httpUrlConn 请求
     */
    public void addRequestHeaders(HttpURLConnection httpUrlConn) {
        // Unlike the Apache variant, setRequestProperty overwrites an existing value for the same
        // key. This must be called before the connection is opened, because HttpURLConnection
        // throws IllegalStateException for request properties once connected.
        if (!isHeaderEmpty()) {
            Set<Map.Entry<String, String>> headerEntrySet = headers.entrySet();
            for (Map.Entry<String, String> entry : headerEntrySet) {
                httpUrlConn.setRequestProperty(entry.getKey(), entry.getValue());
            }
            // 添加完毕便清空当前头部参数
            headers.clear();
        }
    }

    /**
     * 添加通用的header
     *
     * @param headerName  header字段名
     * @param headerValue header字段值
     */
    public void addHeader(String headerName, String headerValue) {
        // A later put with the same name overwrites the earlier one until the next apply call
        // clears the map.
        headers.put(headerName, headerValue);
    }

    public void clearHeader() {
        headers.clear();
    }

    public boolean isHeaderEmpty() {
        return headers.isEmpty();
    }
}
