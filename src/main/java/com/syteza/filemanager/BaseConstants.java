/*
 * Collects string constants: deep links in the filemanager scheme that open a web page given by a
 * percent-encoded targetUrl, links for the out-of-space case during backup and restore, and the
 * default text encoding.
 */
package com.syteza.filemanager;

/***
 * Description:基本常量
 */
public final class BaseConstants {

    /**
     * The develop link targets a test host. The three PRODUCE-named constants below it hold
     * exactly the same string.
     */
    public static final String CLOUD_SERVICE_STORAGE_DETAILS_URL_DEVELOP = "filemanager://ptn/web.do?targetUrl=https%3A%2F%2Ffiles-test.example%2Flefileh5%2Fmembercenter&get_lpsust=true&sid=contact.cloud.lps.lenovo.com&get_privacy=true";
    public static final String CLOUD_SERVICE_STORAGE_DETAILS_URL_PRODUCE = "filemanager://ptn/web.do?targetUrl=https%3A%2F%2Ffiles.example%2Flefileh5%2Fmembercenter&get_lpsust=true&sid=contact.cloud.lps.lenovo.com&get_privacy=true";
    public static final String CLOUD_SERVICE_STORAGE_DETAILS_URL_PRODUCE2 = "filemanager://ptn/web.do?targetUrl=https%3A%2F%2Ffiles.example%2Flefileh5%2Fmembercenter&get_lpsust=true&sid=contact.cloud.lps.lenovo.com&get_privacy=true";
    public static final String LE_STORAGE_DETAILS_URL_PRODUCE = "filemanager://ptn/web.do?targetUrl=https%3A%2F%2Ffiles.example%2Flefileh5%2Fmembercenter&get_lpsust=true&sid=contact.cloud.lps.lenovo.com&get_privacy=true";

    //联系乐享云服务存储空间不足的intent
    public static final String CLOUD_SERVICE_STORAGE_SPACE_NOT_ENOUGH_URL_BACKUP = "lecloudsrv://ptn/backup_space_error.do";
    /**
     * Each "2" variant keeps the same path as its partner but uses the lesync scheme instead of
     * lecloudsrv.
     */
    public static final String CLOUD_SERVICE_STORAGE_SPACE_NOT_ENOUGH_URL_BACKUP2 = "lesync://ptn/backup_space_error.do";
    public static final String CLOUD_SERVICE_STORAGE_SPACE_NOT_ENOUGH_URL_RESTORE = "lecloudsrv://ptn/restore_space_error.do";
    public static final String CLOUD_SERVICE_STORAGE_SPACE_NOT_ENOUGH_URL_RESTORE2 = "lesync://ptn/restore_space_error.do";
    /**默认编码方式**/
    public static final String DEFAULT_ENCODEING = "UTF-8";
}
