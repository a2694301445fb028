/*
 * Turns app events into analytics reports. Each public track or report method packs its non-empty
 * arguments into a comma-separated "key=value" string, stores it as the "extra" entry of a
 * ParamMap, and passes it to sendEvent with a category and an action name. sendEvent drops the
 * event when background data is disabled; otherwise it queues the event on one lazily created
 * handler thread. On that thread reportAsync adds a "common" entry of session, account and device
 * identifiers and calls the analytics SDK. initTracker sets up the SDK and appId, SessionInfo
 * keeps the session id and leave time, and getCommonParams and buildTransferReport expose the
 * common fields as a map or as JSON.
 */
package com.syteza.filemanager.utils;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;

import com.lenovo.leos.cloud.lcp.common.util.ContextUtil;
import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.lenovo.leos.cloud.lcp.common.util.SettingTools;
import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.lps.reaper.sdk.api.ParamMap;
import com.syteza.filemanager.BackgroundDataTools;
import com.syteza.filemanager.resources.LsfWrapper;
import device.identity.DeviceInfoStore;
import com.syteza.filemanager.utils.sdac.DeviceDataImpl;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only static members. The extra string is built on the caller's thread, while the common fields
 * are gathered later on the report thread.
 */
public class Tracker {

    /**
     * SDK singleton. initTracker initialises and enables it, and reportAsync sends every event
     * through it.
     */
    private static final AnalyticsTracker analyticsTracker = AnalyticsTracker.getInstance();
    /**
     * Created on first use by ensureReportThread and then reused, so events run one after another
     * on one looper, in the order they were posted.
     */
    private static Handler handler = null;
    /**
     * Package name, set by initTracker only after the background-data check passes. Until then it
     * is null, and common strings carry the text app_id=null.
     */
    private static String appId;
    /**
     * Set through setDeRegId, which initTracker calls before its background-data check, so this is
     * filled even when reporting is off.
     */
    private static String deRegId;

    /**
     * These values are read once, when the class is first loaded, and attachCommonParams and
     * buildTransferReport reuse them; getCommonParams reads fresh copies instead.
     */
    private static final String zuiVersion = Devices.getZuiVersion();
    /**
     * Not final: buildTransferReport overwrites it with a fresh read, and later common strings
     * from attachCommonParams then carry that newer value.
     */
    private static String imei2 = DeviceDataImpl.getDeviceId(ContextUtil.getContext(), 1);
    private static final String appVersionName = DeviceInfoUtils.getVersionName();
    /**
     * Pad or Phone as decided by isPadDevice at class load; getCommonParams decides the same field
     * with isPadByResource instead.
     */
    private static final String product = DeviceInfoUtils.isPadDevice(ContextUtil.getContext()) ? "Pad" : "Phone";
    private static final String series = DeviceInfoUtils.getSeriesName();
    private static final String androidId = PhoneInfo.getAndroidId(ContextUtil.getContext());
    private static final String padSn = DeviceDataImpl.getPadSN();

    /**
     * Appended as its own #-separated segment of the deviceID chain; nothing in this class assigns
     * it.
     */
    private static String extraId = "";

    /**
     * Sends category "A" with status as the action and info under the key status. For example,
     * reportStatus("boot", "ok") sends action boot with extra status=ok, and an empty info leaves
     * the extra as an empty string.
     */
    public static void reportStatus(String status, String info) {
        ParamMap map = new ParamMap();
        StringBuilder sb = new StringBuilder();

        if (!TextUtils.isEmpty(info)) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append("status=").append(info);
        }

        // Index 1 holds the extra string, and attachCommonParams later adds index 2, so the two
        // entries do not overwrite each other.
        map.put(1, "extra", sb.toString());
        sendEvent("A", status, map);
    }

    /**
     * pn is the action name under the fixed category "Search", and source is sent under the key
     * time. Empty arguments are left out, and a comma goes in only before the second and later
     * entries, so trackSearch("home", "3", null, "on", "doc") gives
     * time=3,intellect_status=on,input_word=doc.
     */
    public static void trackSearch(String pn, String source, String login, String intellect_sta, String input_word) {
        com.lenovo.lps.reaper.sdk.api.ParamMap map = new com.lenovo.lps.reaper.sdk.api.ParamMap();
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(source)) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append("time=").append(source);
        }
        if (!TextUtils.isEmpty(login)) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append("login=").append(login);
        }
        if (!TextUtils.isEmpty(intellect_sta)) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append("intellect_status=").append(intellect_sta);
        }
        if (!TextUtils.isEmpty(input_word)) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append("input_word=").append(input_word);
        }
        map.put(1, "extra", sb.toString());
        sendEvent("Search", pn, map);
    }

    /**
     * flag picks the action, or "__CONTENT__" when it is empty. The extra keeps the fixed key
     * order pn, source, info, gid, gtype, position, QR, login, intellect_status, result, and mac
     * is sent under the key QR.
     */
    public static void trackContentPage(String pn, String source, String info, String gid, String gtype, String position, String flag, String mac, String login, String intellect_sta, String result) {
        ParamMap map = new ParamMap();
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(pn)) {
            sb.append("pn=").append(pn);
        }
        if (!TextUtils.isEmpty(source)) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append("source=").append(source);
        }
        if (!TextUtils.isEmpty(info)) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append("info=").append(info);
        }
        if (!TextUtils.isEmpty(gid)) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append("gid=").append(gid);
        }
        if (!TextUtils.isEmpty(gtype)) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append("gtype=").append(gtype);
        }
        if (!TextUtils.isEmpty(position)) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append("position=").append(position);
        }
        if (!TextUtils.isEmpty(mac)) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append("QR=").append(mac);
        }
        if (!TextUtils.isEmpty(login)) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append("login=").append(login);
        }
        if (!TextUtils.isEmpty(intellect_sta)) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append("intellect_status=").append(intellect_sta);
        }
        if (!TextUtils.isEmpty(result)) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append("result=").append(result);
        }
        map.put(1, "extra", sb.toString());
        sendEvent("P", TextUtils.isEmpty(flag) ? "__CONTENT__" : flag, map);
    }

    /**
     * Category "R", with flag choosing the action or else "__CONTENT__". The parameters become
     * keys in a fixed order, and stage and action_sta may carry a result, a code and a message
     * joined by bars, which are split out below.
     */
    public static void trackFileOperation(String pn, String source, String gid, String gtype, String size, String info, String msg, String stage, String flag,
                                          String add_device_type, String num, String file_type, String action_sta, String num2, String code, String item, String id, String type, String from, String containPerson){

        ParamMap map = new ParamMap();
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(pn)) {
            sb.append("pn=").append(pn);
        }
        if (!TextUtils.isEmpty(source)) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append("source=").append(source);
        }
        if (!TextUtils.isEmpty(gid)) {
            if (sb.length() > 0) {

                sb.append(",");
            }
            sb.append("gid=").append(gid);
        }
        if (!TextUtils.isEmpty(gtype)) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append("gtype=").append(gtype);
        }
        if (!TextUtils.isEmpty(size)) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append("size=").append(size);
        }
        if (!TextUtils.isEmpty(info)) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append("info=").append(info);
        }
        if (!TextUtils.isEmpty(msg)) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append("msg=").append(msg);
        }
        if (!TextUtils.isEmpty(stage)) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            // A one-character stage is taken as a bare result. Anything longer is split, so a
            // plain word such as "ok" still yields result=ok,code=,msg=.
            if(stage.length() == 1){
                sb.append("result=").append(stage);
            }else {
                // expected form: result|code|msg
                String[] strings = stage.split("\\|");
                // split takes a regular expression, hence the escaped bar, and it drops trailing
                // empty pieces. "0|404|timeout" gives result=0,code=404,msg=timeout, while "0||"
                // yields a single piece and so result=0,code=,msg=.
                sb.append("result=").append(strings[0]);

                if(sb.length() > 0){
                    sb.append(",");
                }
                // The length checks keep a missing code or message from indexing past the array;
                // the key is still written, with an empty value.
                sb.append("code=").append(strings.length > 1 ? strings[1] : "");
                if(sb.length() > 0){
                    sb.append(",");
                }
                sb.append("msg=").append(strings.length > 2 ? strings[2] : "");
            }
        }
        if (!TextUtils.isEmpty(add_device_type)) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append("add_device_type=").append(add_device_type);
        }
        if (!TextUtils.isEmpty(num)) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append("num=").append(num);
        }

        // file_type goes out under the key type.
        if(!TextUtils.isEmpty(file_type)){
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append("type=").append(file_type);
        }

        if (!TextUtils.isEmpty(action_sta)) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            // Parsed exactly like stage: one character is a bare result, and longer text is split
            // on bars into result, code and msg.
            if(action_sta.length() == 1){
                sb.append("result=").append(action_sta);
            }else {
                String[] strings = action_sta.split("\\|");
                sb.append("result=").append(strings[0]);

                if(sb.length() > 0){
                    sb.append(",");
                }
                sb.append("code=").append(strings.length > 1 ? strings[1] : "");
                if(sb.length() > 0){
                    sb.append(",");
                }
                sb.append("msg=").append(strings.length > 2 ? strings[2] : "");
            }
        }
        if (!TextUtils.isEmpty(code)) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append("code=").append(code);
        }
        if (!TextUtils.isEmpty(item)) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            // item is sent under the key time.
            sb.append("time=").append(item);
        }
        if(!TextUtils.isEmpty(id)){
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append("id=").append(id);
        }
        if(!TextUtils.isEmpty(num2)){
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append("num=").append(num2);
        }
        if (!TextUtils.isEmpty(type)) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append("type=").append(type);
        }

        if(!TextUtils.isEmpty(from)){
            if(sb.length() > 0){
                sb.append(",");
            }
            sb.append("from=").append(from);
        }
        if(!TextUtils.isEmpty(containPerson)){
            if(sb.length() > 0){
                sb.append(",");
            }
            sb.append("contain_person=").append(containPerson);
        }
        map.put(1, "extra", sb.toString());
        sendEvent("R", TextUtils.isEmpty(flag) ? "__CONTENT__" : flag, map);
    }

    /**
     * The map gets no extra entry at all, so only the common entry added on the report thread goes
     * out, under category "P" and action exstorage.
     */
    public static void trackExternalStorage() {
        ParamMap map = new ParamMap();

        sendEvent("P", "exstorage", map);
    }

    /**
     * pn picks the action, or else "__CONTENT__". With both login and vip given the extra reads
     * login=..,vip=.., and with only vip it is just vip=.. with no leading comma.
     */
    public static void trackVip(String pn, String login, String vip) {
        com.lenovo.lps.reaper.sdk.api.ParamMap map = new com.lenovo.lps.reaper.sdk.api.ParamMap();
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(login)) {
            sb.append("login=").append(login);
        }
        if (!TextUtils.isEmpty(vip)) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append("vip=").append(vip);
        }
        map.put(1, "extra", sb.toString());
        sendEvent("P", TextUtils.isEmpty(pn) ? "__CONTENT__" : pn, map);
    }

    /**
     * Unlike in trackContentPage, flag here is just another extra field, and event picks the
     * action, falling back to "__PAGEVIEW__". The other parameters become keys in declaration
     * order, with camelCase names written as the snake_case keys below.
     */
    public static void trackPageView(String pn, String source, String type, String info, String flag, String time, String proid, String mes, String tab, String event,
                                     String id, String pn1, String pn2, String isIntellect, String result, String inputWord, String isOcr, String intellectStatus,
                                     String isRemote, String intellectPicture, String intellectFile) {
        ParamMap map = new ParamMap();
        StringBuilder sb = new StringBuilder();

        if (!TextUtils.isEmpty(pn)) {
            sb.append("pn=").append(pn);
        }
        if (!TextUtils.isEmpty(source)) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append("source=").append(source);
        }
        if (!TextUtils.isEmpty(type)) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append("type=").append(type);
        }
        if (!TextUtils.isEmpty(info)) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append("info=").append(info);
        }
        if (!TextUtils.isEmpty(flag)) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append("flag=").append(flag);
        }
        if (!TextUtils.isEmpty(time)) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append("time=").append(time);
        }

        if (!TextUtils.isEmpty(proid)) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append("proid=").append(proid);
        }
        if (!TextUtils.isEmpty(mes)) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append("mes=").append(mes);
        }

        if(!TextUtils.isEmpty(tab)){
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append("tab=").append(tab);
        }

        if(!TextUtils.isEmpty(id)){
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append("id=").append(id);
        }

        if(!TextUtils.isEmpty(pn1)){
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append("pn1=").append(pn1);
        }

        if(!TextUtils.isEmpty(pn2)){
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append("pn2=").append(pn2);
        }

        if(!TextUtils.isEmpty(isIntellect)){
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append("is_intellect=").append(isIntellect);
        }

        if(!TextUtils.isEmpty(result)){
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append("result=").append(result);
        }
        if(!TextUtils.isEmpty(inputWord)){
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append("input_word=").append(inputWord);
        }
        if(!TextUtils.isEmpty(isOcr)){
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append("is_ocr=").append(isOcr);
        }
        if(!TextUtils.isEmpty(intellectStatus)){
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append("intellect_status=").append(intellectStatus);
        }
        if(!TextUtils.isEmpty(isRemote)){
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append("is_remote=").append(isRemote);
        }
        if(!TextUtils.isEmpty(intellectPicture)){
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append("intellect_picture=").append(intellectPicture);
        }
        if(!TextUtils.isEmpty(intellectFile)){
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append("intellect_file=").append(intellectFile);
        }

        map.put(1, "extra", sb.toString());
        sendEvent("P", TextUtils.isEmpty(event) ? "__PAGEVIEW__" : event, map);
    }

    /**
     * module is sent under the key type, and event picks the action, or else "__WINDOW__", under
     * the same category "P" as page views.
     */
    public static void trackWindow(String pn, String module, String info, String flag,String event) {
        ParamMap map = new ParamMap();
        StringBuilder sb = new StringBuilder();

        if (!TextUtils.isEmpty(pn)) {
            sb.append("pn=").append(pn);
        }
        if (!TextUtils.isEmpty(module)) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append("type=").append(module);
        }
        if (!TextUtils.isEmpty(info)) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append("info=").append(info);
        }
        if (!TextUtils.isEmpty(flag)) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append("flag=").append(flag );
        }

        map.put(1, "extra", sb.toString());
        sendEvent("P",  TextUtils.isEmpty(event)? "__WINDOW__":event, map);

    }

    /**
     * Always action "__PROPERTY__" under category "R". Several parameters leave under other keys:
     * item as cn, flag as proid, stage as mode, pro_mes as flag, mac as mes, resume as time,
     * account as info and path as size.
     */
    public static void trackProperty(String pn, String source, String item, String flag, String stage, String pro_mes, String mac, String resume, String account, String path) {

        ParamMap map = new ParamMap();
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(pn)) {
            sb.append("pn=").append(pn);
        }
        if (!TextUtils.isEmpty(source)) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append("source=").append(source);
        }
        if (!TextUtils.isEmpty(item)) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append("cn=").append(item);
        }
        if (!TextUtils.isEmpty(flag)) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append("proid=").append(flag);
        }
        if (!TextUtils.isEmpty(stage)) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append("mode=").append(stage);
        }
        if (!TextUtils.isEmpty(pro_mes)) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append("flag=").append(pro_mes);
        }
        if (!TextUtils.isEmpty(mac)) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append("mes=").append(mac);
        }
        if (!TextUtils.isEmpty(resume)) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append("time=").append(resume);
        }

        if (!TextUtils.isEmpty(account)) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append("info=").append(account);
        }

        if(!TextUtils.isEmpty(path)){
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append("size=").append(path);
        }
        map.put(1, "extra", sb.toString());
        sendEvent("R", "__PROPERTY__", map);
    }


    /**
     * Shared body of trackPicture, trackVideo, trackPackage, trackZip, trackMusic and
     * trackDocument, with category as the action under category "R". Keys: item as cn, flag as
     * proid, macaddress as id, stage as mode, pro_mes as flag, mac as mes, resume as time, account
     * as size. Changing the parameter order here changes the reports of all six callers.
     */
    private static void trackFileEvent(String category, String pn, String source, String item, String flag, String macaddress, String stage, String pro_mes, String mac, String resume, String account) {
        ParamMap map = new ParamMap();
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(pn)) {
            sb.append("pn=").append(pn);
        }
        if (!TextUtils.isEmpty(source)) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append("source=").append(source);
        }
        if (!TextUtils.isEmpty(item)) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append("cn=").append(item);
        }
        if (!TextUtils.isEmpty(flag)) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append("proid=").append(flag);
        }
        if (!TextUtils.isEmpty(macaddress)) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append("id=").append(macaddress);
        }
        if (!TextUtils.isEmpty(stage)) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append("mode=").append(stage);
        }
        if (!TextUtils.isEmpty(pro_mes)) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append("flag=").append(pro_mes);
        }
        if (!TextUtils.isEmpty(mac)) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append("mes=").append(mac);
        }
        if (!TextUtils.isEmpty(resume)) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append("time=").append(resume);
        }
        if (!TextUtils.isEmpty(account)) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append("size=").append(account);
        }
        map.put(1, "extra", sb.toString());
        sendEvent("R", category, map);
    }
    /**
     * Action "__PICTURE__"; the arguments pass through unchanged to trackFileEvent.
     */
    public static void trackPicture(String pn, String source, String item, String flag, String macaddress, String stage, String pro_mes, String mac, String resume, String account) {
        trackFileEvent("__PICTURE__", pn, source, item, flag, macaddress, stage, pro_mes, mac, resume, account);
    }

    /**
     * gid is reported under the key result, with action Put_In_Recycle_Bin; an empty gid leaves
     * the extra as an empty string.
     */
    public static void trackRecycleBinPut(String gid){
        ParamMap map = new ParamMap();
        StringBuilder sb = new StringBuilder();
        if(!TextUtils.isEmpty(gid)){
            if(sb.length() > 0){
                sb.append(",");
            }
            sb.append("result=").append(gid);
        }
        map.put(1, "extra", sb.toString());
        sendEvent("R", "Put_In_Recycle_Bin", map);

    }

    /**
     * Same shape as trackRecycleBinPut, but with action Put_Out_Recycle_Bin.
     */
    public static void trackRecycleBinRestore(String gid){
        ParamMap map = new ParamMap();
        StringBuilder sb = new StringBuilder();
        if(!TextUtils.isEmpty(gid)){
            if(sb.length() > 0){
                sb.append(",");
            }
            sb.append("result=").append(gid);
        }

        map.put(1, "extra", sb.toString());
        sendEvent("R", "Put_Out_Recycle_Bin", map);
    }

    /**
     * Goes through reportInfo, so the value arrives as info=<deviceID> under category "A".
     */
    public static void reportDeviceId(String deviceID) {
        reportInfo("__DEVICEID__", deviceID);
    }

    /**
     * Same path as reportDeviceId, with action __DriveSize__.
     */
    public static void reportDriveSize(String size) {
        reportInfo("__DriveSize__", size);
    }

    /**
     * pn is passed as the category itself, not the action, and module is the action, or else
     * "__Page__". Keys come out in the map's own iteration order, empty keys are skipped, and a
     * null value is appended as the text null. With a null map no extra entry is added, whereas
     * most other methods add an empty one.
     */
    public static void trackPageMap(String pn, String module, Map<String, String> args) {
        ParamMap map = new ParamMap();
        if (args != null) {
            StringBuilder sb = new StringBuilder();
            Set<String> set = args.keySet();
            for (String key : set) {
                if (!TextUtils.isEmpty(key)) {
                    if (sb.length() > 0) {
                        sb.append(",");
                    }
                    sb.append(key).append("=").append(args.get(key));
                }
            }
            map.put(1, "extra", sb.toString());
        }
        sendEvent(pn, TextUtils.isEmpty(module) ? "__Page__" : module, map);
    }

    public static void reportExStorage(String uri){
        reportInfo("__ExStorage__", uri);
    }

    /**
     * Passes null, so reportInfo adds no extra entry and only the common fields are sent under
     * action exstorage_in.
     */
    public static void reportExStorageIn(){
        reportInfo("exstorage_in", null);
    }

    /**
     * selectPostion is sent as info=<value> under action FlowSetting.
     */
    public static void reportFlowSetting(String selectPostion){
        reportInfo("FlowSetting", selectPostion);
    }

    public static void reportLocalFile(String pageTitle){
        reportInfo("__LOCALFILE__", pageTitle);
    }

    public static void reportLogin(String uri){
        reportInfo("__LOGIN__", uri);
    }

    public static void reportCoSetting(String uri){
        reportInfo("__COSETTING__", uri);
    }

    /**
     * initTracker also calls this. The value appears as de_reg_id in every later common string and
     * in getCommonParams and buildTransferReport.
     */
    public static void setDeRegId(String deRegId) {
        Tracker.deRegId = deRegId;
    }

    /**
     * Gate and hand-off for every report. When BackgroundDataTools.isEnable() is false, the event
     * is dropped with only a log line and nothing is kept for later. Otherwise the map is posted
     * to the report thread, where attachCommonParams writes into it, so a caller must not reuse or
     * change the map after this call.
     */
    static void sendEvent(final String pn, final String vn, final ParamMap map) {
        if (!BackgroundDataTools.isEnable()) {
            Log.w("Tracker", "trackEvent cancel ");
            return;
        }
        // Called on every send; the handler is created only on the first one.
        ensureReportThread();
        // The class lock matches the one in ensureReportThread, so the handler field read here is
        // the fully built one.
        synchronized (Tracker.class) {
            // Only the post happens here. Common-field reads and the SDK call run later on the
            // report thread, in post order.
            handler.post(() -> Tracker.reportAsync(map, pn, vn));
        }
    }

    /**
     * Unlike the other builders, nothing is skipped: every key is written, a null key or value
     * appears as the text null, and a comma follows each entry except the last. With {a=1, b=2}
     * the extra may read a=1,b=2 or b=2,a=1, since HashMap order is not defined, and a null map
     * still sends an empty extra.
     */
    public static void trackMapEvent(String category, String action, HashMap<String, String> args) {
        com.lenovo.lps.reaper.sdk.api.ParamMap map = new com.lenovo.lps.reaper.sdk.api.ParamMap();
        StringBuilder sb = new StringBuilder();
        if(args != null){
            Set<String> set = args.keySet();
            Iterator<String> iterator = set.iterator();
            while(iterator.hasNext()){
                String key = iterator.next();
                sb.append(String.format("%s=%s",key, args.get(key)));
                if(iterator.hasNext()){
                    sb.append(",");
                }
            }
        }

        map.put(1, "extra", sb.toString());
        sendEvent(category, action, map);
    }

    /**
     * Category "R" with category as the action. Keys differ from parameter names: model as type,
     * status as doze, power as batteryNoLimit, notify as noti, userId as id and push as
     * pushAvailable.
     */
    public static void trackDozeStatus(String category, String model, String status, String power,String notify,String userId,String network,String push) {
        ParamMap map = new ParamMap();
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(model)) {
            if(sb.length() > 0){
                sb.append(",");
            }
            sb.append("type=").append(model);
        }

        if(!TextUtils.isEmpty(status)){
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append("doze=").append(status);
        }

        if(!TextUtils.isEmpty(power)){
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append("batteryNoLimit=").append(power);
        }

        if(!TextUtils.isEmpty(notify)){
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append("noti=").append(notify);
        }

        if(!TextUtils.isEmpty(userId)){
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append("id=").append(userId);
        }

        if(!TextUtils.isEmpty(network)){
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append("network=").append(network);
        }
        if(!TextUtils.isEmpty(push)){
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append("pushAvailable=").append(push);
        }
        map.put(1, "extra", sb.toString());
        sendEvent("R", category, map);
    }

    /**
     * Action "__VIDEO__" through trackFileEvent.
     */
    public static void trackVideo(String pn, String source, String item, String flag, String macaddress, String stage, String pro_mes, String mac, String resume, String account) {
        trackFileEvent("__VIDEO__", pn, source, item, flag, macaddress, stage, pro_mes, mac, resume, account);
    }

    /**
     * Runs on the report thread just before the SDK call, so user, session and OAID values are
     * those at send time, not at the track call. It adds one "common" entry under index 2, next to
     * the extra at index 1.
     */
    private static void attachCommonParams(ParamMap map) {
        if (map == null) {
            return;
        }
        // These are read fresh on each report, while the version, product, series, Android id and
        // pad serial come from the fields cached at class load.
        String userId = LsfWrapper.getCachedUserId();
        String username = LsfWrapper.getCachedUsername();
        String imei1 = DeviceDataImpl.getDeviceId(ContextUtil.getContext(), 0);
        String sessionId = SessionInfo.getSessionId();
        String oaid = DeviceInfoStore.getLocalOaid(ContextUtil.getContext());

        // deviceID joins twelve values with eleven # separators. The first and third both come
        // from getDeviceId with index 0, and the second and fourth from index 1, though the fourth
        // is the cached imei2 field.
        StringBuilder deviceId = new StringBuilder();
		deviceId.append(DeviceDataImpl.getDeviceId(ContextUtil.getContext(), 0));
		deviceId.append("#").append(DeviceDataImpl.getDeviceId(ContextUtil.getContext(), 1));
		deviceId.append("#").append(imei1);
		deviceId.append("#").append(imei2);
		deviceId.append("#").append(sessionId);
		deviceId.append("#").append(androidId);
		deviceId.append("#").append(padSn);
		deviceId.append("#").append(extraId);
		deviceId.append("#").append(oaid);
		deviceId.append("#").append(DeviceInfoStore.getVaid(ContextUtil.getContext()));
		deviceId.append("#").append(DeviceInfoStore.getAaid(ContextUtil.getContext()));
		deviceId.append("#").append(DeviceInfoStore.getVirtualDeviceId(ContextUtil.getContext()));

        // Eighteen comma-separated key=value pairs. Values are concatenated as they are, so a null
        // appId or deRegId shows up as the text null.
        String info = "app_env=" + "https://filemanager-api.example" + ","
                + "app_id=" + appId + ","
                + "sessionid=" + sessionId + ","
                + "user_id=" + userId + ","
                + "lenovoid=" + username + ","
                + "zui_version=" + zuiVersion + ","
                + "origin=" + SessionInfo.origin.name() + ","
                + "OAID=" + oaid + ","
                + "imei1=" + imei1 + ","
                + "imei2=" + imei2 + ","
                + "app_channel=" + DeviceInfoUtils.getChannel() + ","
                + "device_model=" + Devices.getDeviceModel() + ","
                + "app_version_name=" + appVersionName + ","
                + "product=" + product + ","
                + "manufacturer=" + Build.MANUFACTURER + ","
                + "series=" + series + ","
                + "deviceID=" + deviceId.toString() + ","
                + "de_reg_id=" + deRegId;

        map.put(2, "common", info);
    }

    /**
     * Only invoke_from and video_from, under category "R" with category as the action.
     */
    public static void trackVideoSource(String category, String invoke_from, String video_from) {
        ParamMap map = new ParamMap();
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(invoke_from)) {
            sb.append("invoke_from=").append(invoke_from);
        }

        if (!TextUtils.isEmpty(video_from)) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append("video_from=").append(video_from);
        }

        map.put(1, "extra", sb.toString());
        sendEvent("R", category, map);
    }

    /**
     * Action "__PACKAGE__" through trackFileEvent.
     */
    public static void trackPackage(String pn, String source, String item, String flag, String macaddress, String stage, String pro_mes, String mac, String resume, String account) {
        trackFileEvent("__PACKAGE__", pn, source, item, flag, macaddress, stage, pro_mes, mac, resume, account);
    }

    /**
     * Action "__ZIP__" through trackFileEvent.
     */
    public static void trackZip(String pn, String source, String item, String flag, String macaddress, String stage, String pro_mes, String mac, String resume, String account) {
        trackFileEvent("__ZIP__", pn, source, item, flag, macaddress, stage, pro_mes, mac, resume, account);
    }

    /**
     * path and action fill the macaddress and stage slots of trackFileEvent, so they are reported
     * as id and mode under action "__MUSIC__".
     */
    public static void trackMusic(String pn, String source, String item, String flag, String path, String action, String pro_mes, String mac, String resume, String account) {
        trackFileEvent("__MUSIC__", pn, source, item, flag, path, action, pro_mes, mac, resume, account);
    }

    /**
     * error_code, error_mes and transName leave as code, msg and id, with category as the action
     * under "R".
     */
    public static void trackError(String category, String error_code, String error_mes, String transName){
        com.lenovo.lps.reaper.sdk.api.ParamMap map = new com.lenovo.lps.reaper.sdk.api.ParamMap();
        StringBuilder sb = new StringBuilder();

        if(!TextUtils.isEmpty(error_code)){
            if(sb.length() > 0){
                sb.append(",");
            }
            sb.append("code=").append(error_code);
        }

        if(!TextUtils.isEmpty(error_mes)){
            if(sb.length() > 0){
                sb.append(",");
            }
            sb.append("msg=").append(error_mes);
        }

        if(!TextUtils.isEmpty(transName)){
            if(sb.length() > 0){
                sb.append(",");
            }
            sb.append("id=").append(transName);
        }

        map.put(1, "extra", sb.toString());
        sendEvent("R", category, map);
    }

    /**
     * Category "C", with desc sent as page=. An empty category falls back to the action
     * "__Page__".
     */
    public static void trackPageInfo(String category, String desc){
        com.lenovo.lps.reaper.sdk.api.ParamMap map = new com.lenovo.lps.reaper.sdk.api.ParamMap();
        StringBuilder sb = new StringBuilder();

        if(!TextUtils.isEmpty(desc)){
            if(sb.length() > 0){
                sb.append(",");
            }
            sb.append("page=").append(desc);
        }

        map.put(1, "extra", sb.toString());
        sendEvent("C", TextUtils.isEmpty(category) ? "__Page__" : category, map);
    }

    /**
     * Same shape as trackPageInfo, with the key entry.
     */
    public static void trackEntry(String category, String entry){
        com.lenovo.lps.reaper.sdk.api.ParamMap map = new com.lenovo.lps.reaper.sdk.api.ParamMap();
        StringBuilder sb = new StringBuilder();

        if(!TextUtils.isEmpty(entry)){
            if(sb.length() > 0){
                sb.append(",");
            }
            sb.append("entry=").append(entry);
        }

        map.put(1, "extra", sb.toString());
        sendEvent("C", TextUtils.isEmpty(category) ? "__Page__" : category, map);
    }

    /**
     * Category "C", with event picking the action, or else "__Page__". Names and keys differ: item
     * as cn, flag as info, stage as flag, pro_mes as type, mode as source. account is handled
     * last, so its three pieces always close the string.
     */
    public static void trackFileDetail(String pn, String item, String flag, String stage, String pro_mes, String mode, String event, String fileType, String option, String id, String account, String detail, String intellectStatus, String login) {
        com.lenovo.lps.reaper.sdk.api.ParamMap map = new com.lenovo.lps.reaper.sdk.api.ParamMap();
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(pn)) {
            sb.append("pn=").append(pn);
        }
        if (!TextUtils.isEmpty(item)) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append("cn=").append(item);
        }
        if (!TextUtils.isEmpty(flag)) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append("info=").append(flag);
        }
        if (!TextUtils.isEmpty(stage)) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append("flag=").append(stage);
        }
        if (!TextUtils.isEmpty(pro_mes)) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append("type=").append(pro_mes);
        }

        if (!TextUtils.isEmpty(mode)) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append("source=").append(mode);
        }

        if (!TextUtils.isEmpty(fileType)) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append("fileType=").append(fileType);
        }

        if (!TextUtils.isEmpty(option)) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append("option=").append(option);
        }
        if (!TextUtils.isEmpty(id)) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append("id=").append(id);
        }
        if (!TextUtils.isEmpty(detail)) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append("detail=").append(detail);
        }

        if(!TextUtils.isEmpty(intellectStatus)){
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append("intellect_status=").append(intellectStatus);
        }
        if(!TextUtils.isEmpty(login)){
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append("login=").append(login);
        }

        if (!TextUtils.isEmpty(account)) {
            // expected form: info|device|page
            String[] result = account.split("\\|");
            // A value without bars still produces all three keys: "x" gives info=x,device=,page=,
            // while "x|pad|home" gives info=x,device=pad,page=home.
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append("info=").append(result[0]);

            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append("device=").append(result.length > 1 ? result[1] : "");

            if(sb.length() > 0){
                sb.append(",");
            }
            sb.append("page=").append(result.length > 2 ? result[2] : "");
        }

        map.put(1, "extra", sb.toString());
        sendEvent("C", TextUtils.isEmpty(event) ? "__Page__" : event, map);
    }

    /**
     * devices is sent under the key pn and app_name as app, and the action defaults to "__Page__"
     * under category "C".
     */
    public static void trackAppPage(String category, String app_name, String devices){
        ParamMap map = new ParamMap();
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(app_name)) {
            if(sb.length() > 0){
                sb.append(",");
            }
            sb.append("app=").append(app_name);
        }
        if (!TextUtils.isEmpty(devices)) {
            if(sb.length() > 0){
                sb.append(",");
            }
            sb.append("pn=").append(devices);
        }
        map.put(1, "extra", sb.toString());
        sendEvent("C", TextUtils.isEmpty(category) ? "__Page__" : category, map);

    }

    /**
     * Like trackWindow but under category "C", with info sent as cn and source as info.
     */
    public static void trackWindowAction(String pn, String module, String info,String source, String flag,String event) {
        ParamMap map = new ParamMap();
        StringBuilder sb = new StringBuilder();

        if (!TextUtils.isEmpty(pn)) {
            sb.append("pn=").append(pn);
        }
        if (!TextUtils.isEmpty(module)) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append("type=").append(module);
        }
        if (!TextUtils.isEmpty(info)) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append("cn=").append(info);
        }
        if (!TextUtils.isEmpty(source)) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append("info=").append(source );
        }
        if (!TextUtils.isEmpty(flag)) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append("flag=").append(flag );
        }

        map.put(1, "extra", sb.toString());
        sendEvent("C",  TextUtils.isEmpty(event)? "__WINDOW__":event, map);
    }

    /**
     * event is the action under "R", and resume is sent as msg, item as id and flag as device.
     */
    public static void trackResult(String event, String resume, String code, String result, String item, String flag){
        ParamMap map = new ParamMap();
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(resume)) {
            if(sb.length() > 0){
                sb.append(",");
            }
            sb.append("msg=").append(resume);
        }
        if (!TextUtils.isEmpty(code)) {
            if(sb.length() > 0){
                sb.append(",");
            }
            sb.append("code=").append(code);
        }
        if(!TextUtils.isEmpty(result)){
            if(sb.length() > 0){
                sb.append(",");
            }
            sb.append("result=").append(result);
        }
        if(!TextUtils.isEmpty(item)){
            if(sb.length() > 0){
                sb.append(",");
            }
            sb.append("id=").append(item);
        }
        if(!TextUtils.isEmpty(flag)){
            if(sb.length() > 0){
                sb.append(",");
            }
            sb.append("device=").append(flag);
        }
        map.put(1, "extra", sb.toString());
        sendEvent("R", event, map);

    }

    /**
     * path and action become id and mode through trackFileEvent, under action "__DOCUMENT__".
     */
    public static void trackDocument(String pn, String source, String item, String flag, String path, String action, String pro_mes, String mac, String resume, String account) {
        trackFileEvent("__DOCUMENT__", pn, source, item, flag, path, action, pro_mes, mac, resume, account);
    }

    /**
     * Only item, sent as pn=; action is passed straight through as the action name under "R".
     */
    public static void trackPn(String action, String item) {
        ParamMap map = new ParamMap();
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(item)) {
            sb.append("pn=").append(item);
        }
        map.put(1, "extra", sb.toString());
        sendEvent("R", action, map);
    }

    /**
     * action names the event under "R". The extra keeps a fixed key order that differs from the
     * parameter order: type, trans_type, breakpoint, to, ul_device, dl_device, file_type, size,
     * format, id.
     */
    public static void trackTransfer(String action, String type, String transType, String breakpoint, String size, String format, String fileType, String id, String dlDevice, String ulDevice, String to) {

        ParamMap map = new ParamMap();
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(type)) {
            if(sb.length() > 0){
                sb.append(",");
            }
            sb.append("type=").append(type);
        }
        if (!TextUtils.isEmpty(transType)) {
            if(sb.length() > 0){
                sb.append(",");
            }
            sb.append("trans_type=").append(transType);
        }
        if (!TextUtils.isEmpty(breakpoint)) {
            if(sb.length() > 0){
                sb.append(",");
            }
            sb.append("breakpoint=").append(breakpoint);
        }
        if(!TextUtils.isEmpty(to)){
            if(sb.length() > 0){
                sb.append(",");
            }
            sb.append("to=").append(to);
        }
        if (!TextUtils.isEmpty(ulDevice)) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append("ul_device=").append(ulDevice);
        }
        if (!TextUtils.isEmpty(dlDevice)) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append("dl_device=").append(dlDevice);
        }

        if(!TextUtils.isEmpty(fileType)){
            if(sb.length() > 0){
                sb.append(",");
            }
            sb.append("file_type=").append(fileType);
        }
        if (!TextUtils.isEmpty(size)) {
            if(sb.length() > 0){
                sb.append(",");
            }
            sb.append("size=").append(size);
        }

        if(!TextUtils.isEmpty(format)){
            if(sb.length() > 0){
                sb.append(",");
            }
            sb.append("format=").append(format);
        }

        if(!TextUtils.isEmpty(id)){
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append("id=").append(id);
        }
        map.put(1, "extra", sb.toString());
        sendEvent("R", action, map);

    }

    /**
     * category is the action under "R". Key order: to, from, dl_device, ul_device, msg, code,
     * result, speed, size, id, format, file_type, trans_type, each present only when non-empty.
     */
    public static void trackTransferResult(String category, String err_mes, String code, String result, String speed, String size, String format, String fileType, String id, String dlDevice, String ulDevice, String to, String from, String transType) {

        ParamMap map = new ParamMap();
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(to)) {
            if(sb.length() > 0){
                sb.append(",");
            }
            sb.append("to=").append(to);
        }
        if (!TextUtils.isEmpty(from)) {
            if(sb.length() > 0){
                sb.append(",");
            }
            sb.append("from=").append(from);
        }
        if (!TextUtils.isEmpty(dlDevice)) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append("dl_device=").append(dlDevice);
        }
        if (!TextUtils.isEmpty(ulDevice)) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append("ul_device=").append(ulDevice);
        }
        if(!TextUtils.isEmpty(err_mes)){
            if(sb.length() > 0){
                sb.append(",");
            }
            sb.append("msg=").append(err_mes);
        }
        if (!TextUtils.isEmpty(code)) {
            if(sb.length() > 0){
                sb.append(",");
            }
            sb.append("code=").append(code);
        }
        if (!TextUtils.isEmpty(result)) {
            if(sb.length() > 0){
                sb.append(",");
            }
            sb.append("result=").append(result);
        }
        if(!TextUtils.isEmpty(speed)){
            if(sb.length() > 0){
                sb.append(",");
            }
            sb.append("speed=").append(speed);
        }
        if(!TextUtils.isEmpty(size)){
            if(sb.length() > 0){
                sb.append(",");
            }
            sb.append("size=").append(size);
        }

        if(!TextUtils.isEmpty(id)){
            if(sb.length() > 0){
                sb.append(",");
            }
            sb.append("id=").append(id);
        }
        if(!TextUtils.isEmpty(format)){
            if(sb.length() > 0){
                sb.append(",");
            }
            sb.append("format=").append(format);
        }
        if(!TextUtils.isEmpty(fileType)){
            if(sb.length() > 0){
                sb.append(",");
            }
            sb.append("file_type=").append(fileType);
        }
        if(!TextUtils.isEmpty(transType)){
            if(sb.length() > 0){
                sb.append(",");
            }
            sb.append("trans_type=").append(transType);
        }

        map.put(1, "extra", sb.toString());
        sendEvent("R", category, map);

    }

    /**
     * Builds the common fields as a map of nineteen String keys. Unlike attachCommonParams, every
     * value is read fresh, product comes from isPadByResource, and a logDeviceID key is added.
     */
    public static Map getCommonParams(){
        String imei1 = DeviceDataImpl.getDeviceId(ContextUtil.getContext(), 0);
        // This local hides the static imei2, so the field is neither read nor changed here.
        String imei2 = DeviceDataImpl.getDeviceId(ContextUtil.getContext(), 1);
        String sessionId = SessionInfo.getSessionId();

        Map<String, String> two = new HashMap<String, String>();

        two.put("app_env", "https://filemanager-api.example");
        two.put("app_id", appId);
        two.put("sessionid", sessionId);
        two.put("user_id", LsfWrapper.getCachedUserId());
        two.put("lenovoid", LsfWrapper.getCachedUsername());
        two.put("zui_version", Devices.getZuiVersion());
        two.put("origin", SessionInfo.origin.name());
        two.put("OAID", DeviceInfoStore.getLocalOaid(ContextUtil.getContext()));
        two.put("imei1", imei1);
        two.put("imei2", imei2);
        two.put("app_channel", DeviceInfoUtils.getChannel());
        two.put("device_model", Devices.getDeviceModel());
        two.put("app_version_name", DeviceInfoUtils.getVersionName());
        boolean isPad = DeviceInfoUtils.isPadByResource(ContextUtil.getContext());
        two.put("product", isPad ? "Pad" : "Phone");
        two.put("manufacturer", Build.MANUFACTURER);
        two.put("series", DeviceInfoUtils.getSeriesName());

        // Same lookup order as initTracker: a cached two-element pair first, then
        // getDeviceIdAndType, then PhoneInfo.getDeviceIds. Only the first element goes into the
        // map.
        String[] deviceId = DeviceInfoStore.getInitializedDeviceKv();

        if(deviceId == null || deviceId.length != 2) {
            deviceId = DeviceDataImpl.getDeviceIdAndType(ContextUtil.getContext());

            if(deviceId == null) {
                deviceId = PhoneInfo.getDeviceIds(ContextUtil.getContext());
            }
        }

        two.put("logDeviceID", deviceId[0]);

		// Same twelve-part # chain as attachCommonParams, but each segment is read now instead of
		// from class-load caches.
		StringBuilder sb = new StringBuilder();
		sb.append(DeviceDataImpl.getDeviceId(ContextUtil.getContext(), 0));
		sb.append("#").append(DeviceDataImpl.getDeviceId(ContextUtil.getContext(), 1));
		sb.append("#").append(imei1);
		sb.append("#").append(imei2);
		sb.append("#").append(sessionId);
		sb.append("#").append(PhoneInfo.getAndroidId(ContextUtil.getContext()));
		sb.append("#").append(DeviceDataImpl.getPadSN());
		sb.append("#").append(extraId);
        sb.append("#").append(DeviceInfoStore.getLocalOaid(ContextUtil.getContext()));
        sb.append("#").append(DeviceInfoStore.getVaid(ContextUtil.getContext()));
        sb.append("#").append(DeviceInfoStore.getAaid(ContextUtil.getContext()));
        sb.append("#").append(DeviceInfoStore.getVirtualDeviceId(ContextUtil.getContext()));

        two.put("deviceID", sb.toString());
        two.put("de_reg_id", deRegId);
        
        return two;
    }

    /**
     * CPU time used by this process so far, in milliseconds, narrowed to int before it goes to the
     * SDK.
     */
    private static int getCpuTime() {
        return (int)android.os.Process.getElapsedCpuTime();
    }

    /**
     * Same transfer fields as trackTransferResult, plus action and task_id, but as JSON and
     * without sendEvent or its background-data check; empty event fields are left out. The common
     * block differs from attachCommonParams: it has no user name, manufacturer or deviceID, and
     * adds androidId, padSn and vimei.
     */
    public static JSONObject buildTransferReport(String action, String err_mes, String code, String result, String speed, String size, String format, String fileType, String taskId, String dlDevice, String ulDevice, String to, String from, String transType){

        JSONObject obj = new JSONObject();
        try{
            if(!TextUtils.isEmpty(action)){
                obj.put("action", action);
            }
            if(!TextUtils.isEmpty(to)){
                obj.put("to", to);
            }
            if(!TextUtils.isEmpty(from)){
                obj.put("from", from);
            }
            if(!TextUtils.isEmpty(dlDevice)){
                obj.put("dl_device", dlDevice);
            }
            if(!TextUtils.isEmpty(ulDevice)){
                obj.put("ul_device", ulDevice);
            }
            if(!TextUtils.isEmpty(err_mes)){
                obj.put("msg", err_mes);
            }
            if(!TextUtils.isEmpty(code)){
                obj.put("code", code);
            }
            if(!TextUtils.isEmpty(result)){
                obj.put("result", result);
            }
            if(!TextUtils.isEmpty(speed)){
                obj.put("speed", speed);
            }
            if(!TextUtils.isEmpty(size)){
                obj.put("size", size);
            }
            if(!TextUtils.isEmpty(taskId)){
                obj.put("task_id", taskId);
            }
            if (!TextUtils.isEmpty(format)) {
                obj.put("format", format);
            }
            if(!TextUtils.isEmpty(fileType)){
                obj.put("file_type", fileType);
            }
            if(!TextUtils.isEmpty(transType)){
                obj.put("trans_type", transType);
            }

            String userId = LsfWrapper.getCachedUserId();
            String imei1 = DeviceDataImpl.getDeviceId(ContextUtil.getContext(), 0);
            // Overwrites the static imei2, so the next attachCommonParams reports this fresh
            // value.
            imei2 = DeviceDataImpl.getDeviceId(ContextUtil.getContext(), 1);
            String sessionId = SessionInfo.getSessionId();
            String oaid = DeviceInfoStore.getLocalOaid(ContextUtil.getContext());
            // With Android's JSONObject, putting a null value removes the key, so a null appId or
            // deRegId yields no key rather than the text null.
            obj.put("app_env", "https://filemanager-api.example");
            obj.put("app_id", appId);
            obj.put("sessionid", sessionId);
            obj.put("user_id", userId);
            obj.put("zui_version", zuiVersion);
            obj.put("origin", SessionInfo.origin.name());
            obj.put("OAID", oaid);
            obj.put("imei1", imei1);
            obj.put("imei2", imei2);
            obj.put("app_channel", DeviceInfoUtils.getChannel());
            obj.put("device_model", Devices.getDeviceModel());
            obj.put("app_version_name", appVersionName);
            obj.put("product", product);
            obj.put("series", series);
            obj.put("androidId", androidId);
            obj.put("padSn", padSn);
            obj.put("vimei", DeviceInfoStore.getVirtualDeviceId(ContextUtil.getContext()));
            obj.put("de_reg_id", deRegId);

        }catch (JSONException e){
            // On a JSONException the object built so far is still returned, so a caller may get
            // only some of the fields.
            e.printStackTrace();
            AppLogger.error("Tracker", "getTransferReportData exception:" + e.getMessage());

        }
        return obj;
    }

    /**
     * Session state shared by all reports: an id cached in memory and in settings, the launch
     * origin, and the last leave time that decides when a new id starts.
     */
    public static class SessionInfo {

        /**
         * Empty means not loaded yet; getSessionId then tries settings before generating a new id.
         */
        private static String cachedSessionId = "";
        private static OriginEnter origin = OriginEnter.ICON;
        /**
         * Zero means not loaded; getLeaveTime reads settings while it stays zero.
         */
        private static long leavetime = 0;

        /**
         * Records the current clock in milliseconds as the leave time, in memory and in settings.
         */
        public static void saveLeaveNow() {
            saveLeaveTime(System.currentTimeMillis());
        }

        /**
         * Falls back to settings only while the cached value is 0, so a stored 0 is read again on
         * each call.
         */
        private static long getLeaveTime() {
            if (leavetime == 0) {
                leavetime = SettingTools.readLong("com.lenovo.sync.gui.leavetime", 0);
            }

            return leavetime;
        }

        /**
         * Memory first, then the stored id, then a new one. Once set, the same id is returned
         * until generateSessionId replaces it.
         */
        static String getSessionId() {
            if (TextUtils.isEmpty(cachedSessionId)) {
                cachedSessionId = SettingTools.readString("com.lenovo.sync.gui.sessionid", "");
                if (TextUtils.isEmpty(cachedSessionId)) {
                    cachedSessionId = generateSessionId();
                }
            }
            return cachedSessionId;
        }

        /**
         * A random UUID and the creation time in milliseconds, joined by @. The id is both cached
         * and saved, so it survives a restart.
         */
        private static String generateSessionId() {
            cachedSessionId = UUID.randomUUID().toString() + "@" + System.currentTimeMillis();
            SettingTools.saveString("com.lenovo.sync.gui.sessionid", cachedSessionId);
            return cachedSessionId;
        }

        public static String getSessionIdIfExpired() {     // 时间间隔大于6小时,sessionId会变化

            // 6 * 60 * 60 * 1000 is 21,600,000 ms. Leaving at t = 1,000,000 and calling at t =
            // 22,599,999 keeps the id, while calling at 22,600,000 makes a new one; with no stored
            // leave time the span equals the clock value, so a new id is made.
            long timeSpan = System.currentTimeMillis() - getLeaveTime();
            if (timeSpan >= 6 * 60 * 60 * 1000) {
                String sessionId = generateSessionId();
                return sessionId;
            }

            // Returns the field as it is, without the lazy load in getSessionId, so it is empty if
            // nothing has loaded or generated an id yet.
            return cachedSessionId;
        }

        /**
         * The enum name is sent as origin in each later common block; it stays ICON until this is
         * called.
         */
        public static void setOrigin(OriginEnter origin) {
            SessionInfo.origin = origin;
        }

        /**
         * Memory and settings are kept in step, so getLeaveTime needs no settings read after this.
         */
        private static void saveLeaveTime(long leaveTime) {
            SessionInfo.leavetime = leaveTime;
            SettingTools.applyLong("com.lenovo.sync.gui.leavetime", leaveTime);
        }
    }

    /**
     * Each constant's name() is the origin text that gets reported, so renaming one changes the
     * data sent.
     */
    public enum OriginEnter {
        ICON,
        NOTI,
        SWN,
        CHG,
        ZUI,
        CLOUD_SERVICE
    }

    /**
     * Category "R" with category as the action. pieceNum goes out as piece_num, and keys follow
     * the order from, dl_device, ul_device, piece_num, size, id, format, file_type.
     */
    public static void trackTransferStat(String category, String pieceNum, String format, String fileType, String size, String id, String dlDevice, String ulDevice, String from) {

        ParamMap map = new ParamMap();
        StringBuilder sb = new StringBuilder();
        if(!TextUtils.isEmpty(from)){
            if(sb.length() > 0){
                sb.append(",");
            }
            sb.append("from=").append(from);
        }
        if(!TextUtils.isEmpty(dlDevice)){
            if(sb.length() > 0){
                sb.append(",");
            }
            sb.append("dl_device=").append(dlDevice);
        }
        if (!TextUtils.isEmpty(ulDevice)) {
            if(sb.length() > 0){
                sb.append(",");
            }
            sb.append("ul_device=").append(ulDevice);
        }
        if (!TextUtils.isEmpty(pieceNum)) {
            if(sb.length() > 0){
                sb.append(",");
            }
            sb.append("piece_num=").append(pieceNum);
        }
        if (!TextUtils.isEmpty(size)) {
            if(sb.length() > 0){
                sb.append(",");
            }
            sb.append("size=").append(size);
        }
        if (!TextUtils.isEmpty(id)) {
            if(sb.length() > 0){
                sb.append(",");
            }
            sb.append("id=").append(id);
        }
        if (!TextUtils.isEmpty(format)) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append("format=").append(format);
        }
        if (!TextUtils.isEmpty(fileType)){
            if(sb.length() > 0){
                sb.append(",");
            }
            sb.append("file_type=").append(fileType);
        }
        map.put(1, "extra", sb.toString());
        sendEvent("R", category, map);
    }

    /**
     * path is sent as source and type as type, under the fixed action Move_To_Privacy_Space.
     */
    public static void trackPrivacyMove(String path, String type) {
        ParamMap map = new ParamMap();
        StringBuilder sb = new StringBuilder();
        if(!TextUtils.isEmpty(path)){
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append("source=").append(path);
        }
        if(!TextUtils.isEmpty(type)){
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append("type=").append(type);
        }
        map.put(1, "extra", sb.toString());
        sendEvent("R", "Move_To_Privacy_Space", map);
    }

    /**
     * regId is sent in the extra as de_reg_id, while the common block carries its own de_reg_id
     * from the deRegId field, so both appear in one event.
     */
    public static void trackVersionInfo(String category, String regId, String versionCode, String versionName) {
        ParamMap map = new ParamMap();
        StringBuilder sb = new StringBuilder();
        if(!TextUtils.isEmpty(regId)){
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append("de_reg_id=").append(regId);
        }
        if(!TextUtils.isEmpty(versionCode)){
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append("app_version_code=").append(versionCode);
        }
        if(!TextUtils.isEmpty(versionName)){
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append("app_version_name=").append(versionName);
        }
        map.put(1, "extra", sb.toString());
        sendEvent("R", category, map);
    }

    /**
     * Must run before events reach the SDK with a device id and an appId. deRegId is set first, so
     * it is kept even when background data is off and the rest is skipped.
     */
    public static void initTracker(Context context, String random_gid) {
        setDeRegId(random_gid);

        if(!BackgroundDataTools.isEnable()) {
            LogUtil.w("Tracker","initAnalyticsTracker cta false");
            return;
        }

        // Holding the class lock keeps two initTracker calls from setting up the SDK at the same
        // time.
        synchronized (Tracker.class) {
            String[] InitializedDeviceKV = DeviceInfoStore.getInitializedDeviceKv();
            // A cached pair must have exactly two elements, value then key, which
            // initializeWithDeviceID takes in that order.
            if(InitializedDeviceKV != null && InitializedDeviceKV.length == 2) {
                LogUtil.i("Tracker","Tracker InitializedDeviceKV from cache value="+InitializedDeviceKV[0]+",key="+InitializedDeviceKV[1]);
                analyticsTracker.initializeWithDeviceID(context,InitializedDeviceKV[0],InitializedDeviceKV[1]);
            } else {
                String[] deviceIdS = DeviceDataImpl.getDeviceIdAndType(context);
                if(deviceIdS == null) {
                    deviceIdS = PhoneInfo.getDeviceIds(context);
                }
                // A first element of "unknown" is not cached, so the next start resolves the id
                // again. Any other pair is stored both as value#key and in a file, so later starts
                // take the cached branch.
                if(!deviceIdS[0].equals("unknown")){
                    DeviceInfoStore.setInitializedDeviceKv(deviceIdS[0] + "#" +deviceIdS[1]);
                    DeviceInfoStore.saveInitializedDeviceKvToFile(deviceIdS[0],deviceIdS[1]);
                }
                analyticsTracker.initializeWithDeviceID(context, deviceIdS[0], deviceIdS[1]);
                LogUtil.i("Tracker", "Tracker InitializedDeviceKV regain value=" + deviceIdS[0]+",key="+deviceIdS[1]);
            }
            appId = context.getPackageName();
            // appId and reporting are set only after the SDK has a device id.
            analyticsTracker.enableReport();
        }
    }

    /**
     * Only installs CrashReporter with this context; no tracker state changes.
     */
    public static void initPush(Context context) {
        CrashReporter.Companion.install(context);
    }

    /**
     * Starts one HandlerThread named reportThread on the first call. The null check inside the
     * lock stops concurrent first sends from starting a second thread.
     */
    private static void ensureReportThread() {
        synchronized (Tracker.class) {
            if (handler == null) {
                HandlerThread handlerThread = new HandlerThread("reportThread");
                handlerThread.start();
                handler = new Handler(handlerThread.getLooper());
            }
        }
    }

    /**
     * Runs on the report thread. The common entry is added first, then the category, the action,
     * the fixed label "t" and the process CPU time go to the SDK with the map.
     */
    private static void reportAsync(com.lenovo.lps.reaper.sdk.api.ParamMap map, String pn, String vr) {
        attachCommonParams(map);
        // The map is logged after the common entry is added, so the log line includes the
        // identifiers as well.
        LogUtil.d("Tracker",String.format("category %s action %s params %s",pn,vr,map != null ? map.toString() : "" ));
        analyticsTracker.trackEvent(pn, vr, "t", getCpuTime(), map);
        LogUtil.d("Tracker","trackEvent end");
    }

    /**
     * Category "A" with actionName as the action. A null extra adds no extra entry, while an empty
     * string still adds info= with nothing after it.
     */
    private static void reportInfo(String actionName, String extra) {
        ParamMap map = new ParamMap();
        if(extra != null){
            map.put(1, "extra", "info="+extra);

        }
        sendEvent("A", actionName, map);
    }

    /**
     * Sends args as the one "extra" of the event, like trackMapEvent; any map kind is taken.
     */
    public static void trackEvent(String category, String action, Map<String, String> args) {
        // Copying into a HashMap drops the caller's order, for example a LinkedHashMap's insertion
        // order, so keys come out in HashMap order.
        trackMapEvent(category, action, args == null ? null : new HashMap<>(args));
    }

    /**
     * A file operation click (copy_file, create_folder ...) made on the page named tab.
     */
    public static void trackOperation(String action, String tab) {
        // The last three arguments are always null from this entry point.
        TrackerEx.INSTANCE.clickFileOperateEvent(action, tab, null, null, null);
    }

    /**
     * Files moved to the privacy space: type says from where ("local", "cloud", "local&cloud"),
     * from the page the move started on.
     */
    public static void trackSafeBoxMove(String type, String from) {
        // Argument order flips here: from becomes the path of trackPrivacyMove and is reported as
        // source, and type stays type.
        trackPrivacyMove(from, type);
    }
}
