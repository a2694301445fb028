/*
 * Holds the relative request paths that the sync code appends to a server base address, grouped by
 * path prefix, plus the query parameter that marks a request as coming from the privacy space.
 * Every member is a public static final String initialised from literals, so each is a
 * compile-time constant that Java inlines into the classes using it; changing a value takes effect
 * there only after those classes are recompiled.
 */
package com.syteza.filemanager.sync.utils;

public class Constants {

    /**
     * MAKE_DIRECTORY and LIST_CHILDREN_FILE hold the same path, so anything keyed on the path
     * string alone cannot tell these two requests apart.
     */
    public static final String MAKE_DIRECTORY = "/clouddiskapi/v1/directory";
    public static final String LIST_CHILDREN_FILE = "/clouddiskapi/v1/directory";

    public static final String DELETE_FILES = "/clouddiskapi/v1/fileDelete";
    public static final String CREATE_SHARE_LINK = "/clouddiskapi/v1/fileShare";
    public static final String GET_UPLOAD_URL = "/superfileapi/v1/uploadUrl";
    public static final String CHILDREN_STAT_QUERY = "/clouddiskapi/v1/childrenStatQuery";
    public static final String BACKUP_PRECHECK = "/clouddiskapi/v1/backupCheck";
    public static final String FETCH_UPLOAD_URL = "/clouddiskapi/v3/backupInit";
    public static final String RENAME_FILE = "/clouddiskapi/v1/fileRename";
    public static final String SEARCH_FILE = "/clouddiskapi/v1/fileSearch";
    public static final String PASTE_FILE = "/clouddiskapi/v1/filePaste";
    public static final String PASTE_FILE_PRE_CHECK = "/clouddiskapi/v1/filePasteCheck";
    public static final String UPLOAD_VECTOR = "/superfileapi/v1/upload/vector";
    public static final String DOC_PREVIEW = "/clouddiskapi/v1/docPreview";
    public static final String DOC_PREVIEW_PRIVATE = "/clouddiskapi/v1/queryDocPreviewUrl";
    /**
     * Unlike its neighbours this is a prefix ending in a slash, so whatever is appended becomes
     * the next path segment, e.g. "/share/" + "abc" gives "/share/abc".
     */
    public static final String SHARE_LINK_PRE = "/share/";
    /**
     * FETCH_FILE and QUERY_CLOUD_DIR_INFO hold this same path as separate constants; editing one
     * leaves the other unchanged.
     */
    public static final String FETCH_FILE = "/clouddiskapi/v1/fileDetail";
    public static final String FETCH_FILE_BY_PATH = "/clouddiskapi/v1/fileQuery";
    public static final String DELETE_RECYCLE_FILES = "/clouddiskapi/v1/fileDeleteFromRecycle";
    public static final String RECOVERY_FILES = "/clouddiskapi/v1/fileRecovery";
    public static final String RECYCLE_FILES = "/clouddiskapi/v1/queryRecycleInfo";
    public static final String QUERY_VIDEO_PLAY_INFO = "/clouddiskapi/v1/queryVideoPlayInfo";
    public static final String QUERY_CLOUD_DIR_INFO = "/clouddiskapi/v1/fileDetail";
    public static final String QUERY_PRIVACY_SPACE_STATUS = "/clouddiskapi/privacy/v1/status";
    public static final String PRIVACY_SPACE_SET_PASSWORD = "/clouddiskapi/privacy/v1/setPassword";
    public static final String PRIVACY_SPACE_CHECK_PASSWORD = "/clouddiskapi/privacy/v1/checkPassword";
    /**
     * The two verification-code paths for resetting the privacy password sit under a different
     * prefix, at versions v2 and v4, from the other privacy paths.
     */
    public static final String PRIVACY_SPACE_GET_RESET_PASSWORD_CODE = "/userdeviceapi/device/v2/getVerificationCode";
    public static final String PRIVACY_SPACE_CHECK_RESET_PASSWORD_CODE = "/userdeviceapi/device/v4/checkVerificationCode";

    public static final String CLOUD_FILE_TO_PRIVACY = "/clouddiskapi/privacy/v1/move/cloudFileToPrivacy";
    public static final String PRIVACY_TO_CLOUD = "/clouddiskapi/privacy/v1/move/privacyFileToCloud";
    public static final String UNFOLD_FILES = "/clouddiskapi/v1/queryDownloadUrls";
    public static final String PRIVACY_BATCH_EMPTY_DIR_DELETE = "/clouddiskapi/privacy/v1/privacyBatchEmptyDirDelete";
    public static final String CLOUD_BATCH_EMPTY_DIR_DELETE = "/clouddiskapi/privacy/v1/cloudBatchEmptyDirDelete";
    public static final String PRIVACY_BATCH_FILES_DELETE = "/clouddiskapi/privacy/v1/fileDelete";
    public static final String QUERY_PRIVATE_DATA_DIR_URL = "/clouddiskapi/privacy/v1/device/root/dir";
    public static final String QUERY_REMOTE_DEVICE_FILES_URL = "/superfileapi/v1/query";
    public static final String QUERY_LASTEST_FILE_URL = "/superfileapi/v1/recent/query";
    public static final String GET_REMOTE_FILE_SOURCE = "/superfileapi/v1/source";

    public static final String QUERY_SPACE_URL = "/userspaceapi/storage/info";
    public static final String QUERY_UPDATE_URL = "/omsapi/v1/lefile/android/upgradecheck";
    /**
     * Already carries its own query string, so any further parameter must be joined with "&"
     * rather than another "?".
     */
    public static final String GET_APP_FILEPATH = "/omsapi/v1/uniconfig/client?path=/fileManager/commonPathConfig";
    public static final String QUERY_SURVEY = "/survey/mobileproduct/info";
    public static final String REPORT_SURVEY = "/survey/report";

    public static final String PRIVACY_SPACE_URL_PARAM_KEY = "x-app-from";
    public static final String PRIVACY_SPACE_URL_PARAM_VALUE = "clouddisk-privacy";
    /**
     * Concatenation runs left to right with a String on the left, so the char '=' is appended as
     * text, giving "?x-app-from=clouddisk-privacy"; since it opens with "?", it fits only a path
     * with no query string yet.
     */
    public static final String PRIVACY_SPACE_URL_PARAM = "?" + PRIVACY_SPACE_URL_PARAM_KEY + '=' + PRIVACY_SPACE_URL_PARAM_VALUE;
}
