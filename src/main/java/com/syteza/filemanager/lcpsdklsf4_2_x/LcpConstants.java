/*
 * Shared string constants for the cloud calls: identifiers ending in RID, relative endpoint paths
 * grouped by service prefix and API version, HTTP header names, an auth header prefix and two
 * deregistration scopes.
 */
package com.syteza.filemanager.lcpsdklsf4_2_x;

public final class LcpConstants {

    /**
     * Private constructor, so the class serves only as a holder of static constants.
     */
    private LcpConstants() {}


    /**
     * Host-style identifiers rather than paths; they contain no scheme and no slash.
     */
    public static final String PHOTO_RID = "photo.cloud.lps.lenovo.com";
    public static final String CONTACT_RID = "contact.cloud.lps.lenovo.com";
    public static final String APP_RID = "contact.cloud.lps.lenovo.com";
    public static final String SMS_RID = "sms.cloud.lps.lenovo.com";
    public static final String CALLLOG_RID = "sms.cloud.lps.lenovo.com";
    /**
     * Endpoint paths start with a slash and carry no host, so they must be joined to a base
     * address kept elsewhere. Several versions of one call exist side by side, such as the v1, v3
     * and v4 file searches, and each is a separate endpoint.
     */
    public static final String QUERY_REMOTE_DEVICE_FILES_URL = "/superfileapi/v1/query";
    public static final String SEARCH_REMOTE_INFO = "/superfileapi/v1/search";
    public static final String GET_SEARCH_REMOTE_IMAGES = "/superfileapi/v1/thumbnail";
    public static final String UPDATE_REMOTE_DEVICE_NAME = "/userspaceapi/device/update";
    public static final String SYNC_URL = "/superfileapi/v3/upload";
    public static final String SYNC_DELETE_IMME_URL = "/superfileapi/v1/immediate/delete";
    public static final String CLEAN_ALL_URL = "/superfileapi/v4/clean";
    public static final String REMOVE_DEVICE_URL = "/userspaceapi/device/v1/removeDevice";
    public static final String BINDING_DEVICE_URL = "/userspaceapi/device/v1/bindingDevice";
    public static final String REPORT_URL = "/omsapi/superfm/v1/report";
    public static final String SUFFIX_URL = "/omsapi/superfm/v1/clientConfig";
    public static final String QUERY_BY_TYPE_URL = "/superfileapi/v1/type";
    public static final String QUERY_RECENT_URL = "/superfileapi/v1/recent";
    public static final String QUERY_DEVICE_LIST = "/userspaceapi/device/v3/queryBindingDeviceList";
    /**
     * Ends with an opening double quote, so a full value is this prefix, then the token, then a
     * closing quote.
     */
    public static final String LSF_AUTHORIZATION_HEADER_VALUE_PREFIX = "LenovoAuth LPSUST=\"";
    /**
     * Unlike the other paths, this one has no leading slash, so joining it needs care with
     * separators.
     */
    public static final String PUSH_ACTIVATE_CLIENT_CALLBACK = "api/activateClientCallback";
    public static final String CONN_URL =  "/websocketCenterService/api/queryWebsocketAddrAndConfig";
    public static final String QUERY_BINDING_STATUS = "/userspaceapi/device/v1/queryBindingStatus";
    public static final String UPDATE_PUSH_TOKEN = "/userspaceapi/device/v1/updatePushToken";

    public static final String VECTORIZATION_INTERFACE = "/superfileapi/v1/vectorSearch/getAddr";
    public static final String VECTOR_CONFIG = "/superfileapi/v1/vectorSearch/getConfig";

    /**
     * Ends with a slash, so an identifier is appended to complete the path.
     */
    public static final String GET_GEO_LOCATION = "/superfileapi/v1/query/geoLocation/";

    public static final String CONFIG_SEARCH_AI_V3 = "/superfileapi/v3/analysis/config";
    public static final String REGISTER_V3_URL = "/userspaceapi/device/v3/register";
    public static final String SEARCH_AUTO_REMOTE_INFO = "/superfileapi/v1/search/realtime";
    public static final String SEARCH_REMOTE_INFO_V3 = "/superfileapi/v3/search/file";
    public static final String SEARCH_REMOTE_INFO_V4 = "/superfileapi/v4/search/file";
    public static final String GET_VERIFY_CODE_V2_URL = "/userspaceapi/device/v2/getVerificationCode";
    public static final String BIND_DEVICE = "/userspaceapi/device/v3/identify";
    public static final String CONFIG_SEARCH_AI ="/superfileapi/v2/analysis/config";
    public static final String GET_REMOTE_INFO_DETAIL ="/superfileapi/v1/detail";
    public static final String POST_SESSION = "/userspaceapi/v1/pcQrScan";
    public static final String GET_OFFLINE_DEVICE_QR_CODE ="/userspaceapi/v1/sfQrSession";
    public static final String POST_AUTH_RESULT = "/userspaceapi/v1/pcQrScan/authorize";
    public static final String GET_INFO_BY_SESSION = "/userspaceapi/v1/public/sfQrSession/info";
    public static final String GET_OFFLINE_DEVICE_INFO_BY_SESSION = "/userspaceapi/v1/sfQrSession/check";

    public static final String LENOVO_TOKEN_ADDRESS="/verificationapi/v1/signIn";

    /**
     * HTTP header names used alongside the endpoint paths; they are bare names with no trailing
     * colon.
     */
    public static final String LSF_AUTHORIZATION_HEADER_NAME = "Authorization";

    public static final String LENOVO_AUTHORIZATION_HEADER_NAME = "X-Lenovows-Authorization";

    public static final String LENOVO_TOKEN = "X-Lesync-Token";

    public static final String DEVICE_TOKEN_HEADER= "X-Lesync-DeviceToken";

    /**
     * Two deregistration scope strings, sent as values rather than paths.
     */
    public static final String DEREGID_ALL= "ALL";

    public static final String DEREGID_CLOUD_DISK = "CLOUD_DISK";

}
