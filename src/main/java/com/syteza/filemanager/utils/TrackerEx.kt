/*
 * Stateless forwarding methods that turn UI, transfer and device events into calls on Tracker.
 * Most methods pass their named, null-defaulted parameters straight through in a fixed order. Some
 * fix the event name or a slot value themselves. A few build a comma-separated "key=value" string,
 * put it into a ParamMap under "extra" and call Tracker.sendEvent. fileTransferEvent can also send
 * the same fields to ReportHelper before Tracker, and no method depends on any other having been
 * called first.
 */
package com.syteza.filemanager.utils

import android.text.TextUtils
import com.lenovo.lps.reaper.sdk.api.ParamMap
import org.json.JSONObject

/**
 * A Kotlin object with no fields, so every call is independent and nothing is kept between events.
 */
object TrackerEx {

    @JvmOverloads
    fun pageViewEvent(pn: String? = null, source: String? = null, type: String? = null, info: String? = null, flag: String? = null, time: String? = null,
                      proid: String? = null, mes: String? = null, tab: String? = null, action: String? = null, id: String? = null,
                      pn1: String? = null, pn2: String? = null, is_intellect: String? = null, result: String? = null, input_word: String? = null,
                      is_ocr: String? = null, intellect_status: String? = null, is_remote: String? = null, intellect_picture: String? = null, intellect_file: String? = null) {
        // Arguments are passed by position, so reordering the parameter list changes which Tracker
        // field receives each value.
        Tracker.trackPageView(pn, source, type, info, flag, time, proid, mes, tab, action, id, pn1, pn2, is_intellect, result, input_word, is_ocr, intellect_status, is_remote, intellect_picture, intellect_file)
    }

    @JvmOverloads
    fun pageContentEvent(pn: String? = null, source: String? = null, info: String? = null, gid: String? = null,
                         gtype: String? = null, position: String? = null, action: String? = null, qr: String? = null,
                         login: String? = null, intellect_status: String? = null, result: String? = null) {
        Tracker.trackContentPage(pn, source, info, gid, gtype, position, action, qr, login, intellect_status, result)
    }

    @JvmOverloads
    fun pageUserContentEvent(action: String? = null, isLogin: String? = null, isVip: String? = null) {
        Tracker.trackVip(action, isLogin, isVip)
    }

    /**
     * Java callers can set only the leading parameters. Any parameter left out, and every one
     * after it, is passed to Tracker as null.
     */
    @JvmOverloads
    fun pageContentEventR(pn: String? = null, source: String? = null, gid: String? = null, gtype: String? = null,
                          size: String? = null, info: String? = null, msg: String? = null, result: String? = null,
                          action: String? = null, add_device_type: String? = null, num: String? = null,
                          scanType: String? = null, scanOfflineResult: String? = null, delNum: String? = null,
                          code: String? = null, time: String? = null, id: String? = null,
                          type: String? = null, from: String? = null) {
        // A twentieth argument is always null, so callers of this wrapper can never set that last
        // trackFileOperation field.
        Tracker.trackFileOperation(pn, source, gid, gtype, size, info, msg, result, action, add_device_type,
                num, scanType, scanOfflineResult, delNum, code, time, id, type, from, null)
    }

    @JvmOverloads
    fun pageWindowEvent(pn: String? = null, type: String? = null, info: String? = null, flag: String? = null, action: String? = null) {
        Tracker.trackWindow(pn, type, info, flag, action)
    }

    /**
     * Despite the click name, this forwards to trackFileDetail with all fourteen values unchanged.
     */
    @JvmOverloads
    fun clickEvent(pn: String? = null, cn: String? = null, info: String? = null, flag: String? = null, type: String? = null, source: String? = null,
                   action: String? = null, fileType: String? = null, option: String? = null, id: String? = null,
                   delInfo: String? = null, detail: String? = null, intellect_status: String? = null, login: String? = null) {
        Tracker.trackFileDetail(pn, cn, info, flag, type, source, action, fileType, option, id, delInfo, detail, intellect_status, login)
    }

    /**
     * This method, clickEntryEvent and clickSourceEvent each forward their two or three strings to
     * a different Tracker method.
     */
    @JvmOverloads
    fun clickDeviceEvent(action: String? = null, page: String? = null) {
        Tracker.trackPageInfo(action, page)
    }

    @JvmOverloads
    fun clickEntryEvent(action: String? = null, entry: String? = null) {
        Tracker.trackEntry(action, entry)
    }

    @JvmOverloads
    fun clickSourceEvent(action: String? = null, app: String? = null, pn: String? = null) {
        Tracker.trackAppPage(action, app, pn)
    }

    fun clickFileOperateEvent(action: String, tab: String? = null, num: String? = null, info: String? = null, format: String? = null) {
        val paramMap = ParamMap()
        val builder = StringBuilder()
        if (!TextUtils.isEmpty(tab)) {
            // A comma is added only when something is already written, so the string never starts
            // with a separator.
            if (builder.isNotEmpty()) { builder.append(",") }
            builder.append("tab=").append(tab)
        }
        if (!TextUtils.isEmpty(num)) {
            if (builder.isNotEmpty()) { builder.append(",") }
            builder.append("num=").append(num)
        }
        if (!TextUtils.isEmpty(info)) {
            if (builder.isNotEmpty()) { builder.append(",") }
            builder.append("info=").append(info)
        }
        if (!TextUtils.isEmpty(format)) {
            if (builder.isNotEmpty()) { builder.append(",") }
            builder.append("format=").append(format)
        }
        // The same string that becomes the "extra" parameter is logged under the method's name.
        AppLogger.d("clickFileOperateEvent", builder.toString())
        // If all four fields are null or empty, "extra" is still put, holding an empty string.
        paramMap.put(1, "extra", builder.toString())
        // The category is always "C". An empty action is replaced by "__Page__", so the event name
        // is never blank.
        Tracker.sendEvent("C", if (TextUtils.isEmpty(action)) "__Page__" else action, paramMap)
    }

    /**
     * The string is built in the order tab, type, info, whatever the parameter order. For example,
     * type="pdf", tab=null, info="x" gives "type=pdf,info=x". The event name is fixed to
     * "download_file".
     */
    fun clickDownloadFileEvent(type: String? = null, tab: String? = null, info: String? = null) {
        val paramMap = ParamMap()
        val builder = StringBuilder()
        if (!TextUtils.isEmpty(tab)) {
            if (builder.isNotEmpty()) { builder.append(",") }
            builder.append("tab=").append(tab)
        }
        if (!TextUtils.isEmpty(type)) {
            if (builder.isNotEmpty()) { builder.append(",") }
            builder.append("type=").append(type)
        }
        if (!TextUtils.isEmpty(info)) {
            if (builder.isNotEmpty()) { builder.append(",") }
            builder.append("info=").append(info)
        }
        AppLogger.d("clickDownloadFileEvent", builder.toString())
        paramMap.put(1, "extra", builder.toString())
        Tracker.sendEvent("C", "download_file", paramMap)
    }

    fun clickWindowEvent(pn: String? = null, type: String? = null, cn: String? = null, info: String? = null, flag: String? = null, action: String? = null) {
        Tracker.trackWindowAction(pn, type, cn, info, flag, action)
    }

    /**
     * Ten optional strings are forwarded to trackProperty in declared order.
     */
    @JvmOverloads
    fun performanceEvent(pn: String? = null, source: String? = null, cn: String? = null, proid: String? = null,
                         mode: String? = null, flag: String? = null, mes: String? = null, time: String? = null,
                         info: String? = null, size: String? = null) {
        Tracker.trackProperty(pn, source, cn, proid, mode, flag, mes, time, info, size)
    }

    fun otherEventSearch(action: String? = null, time: String? = null, login: String? = null,
                         intellect_status: String? = null, input_word: String? = null) {
        Tracker.trackSearch(action, time, login, intellect_status, input_word)
    }

    fun otherEventA(action: String? = null, status: String? = null) {
        Tracker.reportStatus(action, status)
    }

    /**
     * This method and the similar report methods below take one non-null string and pass it to its
     * Tracker method unchanged.
     */
    fun reportLoginEvent(info: String) {
        Tracker.reportLogin(info)
    }

    fun reportSettingsEvent(info: String) {
        Tracker.reportCoSetting(info)
    }

    fun reportFlowSettingsEvent(info: String) {
        Tracker.reportFlowSetting(info)
    }

    fun reportDeviceEvent(info: String) {
        Tracker.reportDeviceId(info)
    }

    fun reportDriveSizeEvent(info: String) {
        Tracker.reportDriveSize(info)
    }

    fun reportExStorageEvent(info: String) {
        Tracker.reportExStorage(info)
    }

    /**
     * This is the only report method with no argument.
     */
    fun reportExstorageInEvent() {
        Tracker.reportExStorageIn()
    }

    fun reportLocalFileEvent(info: String) {
        Tracker.reportLocalFile(info)
    }

    /**
     * The flag becomes "T" or "F" and goes in a one-entry map under "status". It is sent with
     * category "A" and action "device_connect".
     */
    fun reportConnectStatus(isOpenService: Boolean) {
        val status = if (isOpenService) "T" else "F"
        val map = hashMapOf<String, String>(Pair("status", status))
        Tracker.trackMapEvent("A", "device_connect", map)
    }

    /**
     * This method and the four after it have the same ten parameters and differ only in the
     * Tracker method called. Unlike performanceEvent, they carry id and have no info.
     */
    fun picPerformanceEvent(pn: String? = null, source: String? = null, cn: String? = null, proid: String? = null,
                            id: String? = null, mode: String? = null, flag: String? = null, mes: String? = null,
                            time: String? = null, size: String? = null) {
        Tracker.trackPicture(pn, source, cn, proid, id, mode, flag, mes, time, size)
    }

    fun audioPerformanceEvent(pn: String? = null, source: String? = null, cn: String? = null, proid: String? = null,
                              id: String? = null, mode: String? = null, flag: String? = null, mes: String? = null,
                              time: String? = null, size: String? = null) {
        Tracker.trackMusic(pn, source, cn, proid, id, mode, flag, mes, time, size)
    }

    fun videoPerformanceEvent(pn: String? = null, source: String? = null, cn: String? = null, proid: String? = null,
                              id: String? = null, mode: String? = null, flag: String? = null, mes: String? = null,
                              time: String? = null, size: String? = null) {
        Tracker.trackVideo(pn, source, cn, proid, id, mode, flag, mes, time, size)
    }

    fun docPerformanceEvent(pn: String? = null, source: String? = null, cn: String? = null, proid: String? = null,
                            id: String? = null, mode: String? = null, flag: String? = null, mes: String? = null,
                            time: String? = null, size: String? = null) {
        Tracker.trackDocument(pn, source, cn, proid, id, mode, flag, mes, time, size)
    }

    fun apkPerformanceEvent(pn: String? = null, source: String? = null, cn: String? = null, proid: String? = null,
                            id: String? = null, mode: String? = null, flag: String? = null, mes: String? = null,
                            time: String? = null, size: String? = null) {
        Tracker.trackPackage(pn, source, cn, proid, id, mode, flag, mes, time, size)
    }

    fun zipPerformanceEvent(pn: String? = null, source: String? = null, cn: String? = null, proid: String? = null,
                            id: String? = null, mode: String? = null, flag: String? = null, mes: String? = null,
                            time: String? = null, size: String? = null) {
        Tracker.trackZip(pn, source, cn, proid, id, mode, flag, mes, time, size)
    }

    /**
     * reportToOurServer 是否在这里上报我们自己的接口
     */
    fun fileTransferEvent(action: String? = null, msg: String? = null, code: String? = null, result: String? = null,
                          speed: String? = null, size: String? = null, format: String? = null, file_type: String? = null,
                          id: String? = null, dl_device: String? = null, ul_device: String? = null, to: String? = null,
                          from: String? = null, trans_type: String? = null, reportToOurServer: Boolean? = true) {
        // `true ==` treats a null reportToOurServer as false, so only an explicit or default true
        // allows the ReportHelper call. A null action skips ReportHelper but is still sent to
        // Tracker.
        if (true == reportToOurServer && null != action) {
            // All four listed actions make the same ReportHelper call, and any other action does
            // not reach ReportHelper. For example, "eUpload" with the default flag goes to
            // ReportHelper and then to Tracker, while "sUpload" goes only to Tracker.
            when (action) {
                "Download_Tasklist" ->
                    ReportHelper.getInstance().report(action, msg,
                            code, result, speed, size, format, file_type, id, dl_device, ul_device, to, from,
                            trans_type)
                "eDownload" ->
                    ReportHelper.getInstance().report(action,
                            msg, code, result, speed, size, format, file_type, id, dl_device, ul_device, to,
                            from, trans_type)
                "Upload_Tasklist" ->
                    ReportHelper.getInstance().report(action, msg,
                            code, result, speed, size, format, file_type, id, dl_device, ul_device, to, from,
                            trans_type)
                "eUpload" ->
                    ReportHelper.getInstance().report(action,
                            msg, code, result, speed, size, format, file_type, id, dl_device, ul_device, to,
                            from, trans_type)
            }
        }

        // This runs for every action and flag value, after ReportHelper when that call was made.
        Tracker.trackTransferResult(action,
                msg, code, result, speed, size, format, file_type, id, dl_device, ul_device, to, from, trans_type)
    }

    fun startUploadEvent(action:String? = null, size: String? = null, format: String? = null, file_type: String? = null,
                         id: String? = null, dl_device: String? = null, ul_device: String? = null,
                         to: String? = null, from: String? = null, trans_type: String? = null) {
        // msg, code, result and speed are sent as empty strings, not null, marking a transfer
        // start with no outcome yet.
        Tracker.trackTransferResult(action, "", "", "", "", size, format, file_type, id, dl_device, ul_device, to, from, trans_type)
    }

    /**
     * 传输设置
     */
    fun reportPermissionStatusEvent(doze: String? = null, batteryNoLimit: String? = null, noti: String? = null, id: String? = null, network: String? = null, pushAvailable: String? = null) {
        // The action is fixed to "permission_status" and the second argument is an empty string.
        // The two runtime-env methods below use "runtime_env_status" with "1" and "2".
        Tracker.trackDozeStatus("permission_status", "", doze, batteryNoLimit, noti, id, network, pushAvailable)
    }

    fun startUploadRuntimeEnvEvent(doze: String? = null, batteryNoLimit: String? = null, noti: String? = null, id: String? = null, network: String? = null, pushAvailable: String? = null) {
        Tracker.trackDozeStatus("runtime_env_status", "1", doze, batteryNoLimit, noti, id, network, pushAvailable)
    }

    fun startDownloadRuntimeEnvEvent(doze: String? = null, batteryNoLimit: String? = null, noti: String? = null, id: String? = null, network: String? = null, pushAvailable: String? = null) {
        Tracker.trackDozeStatus("runtime_env_status", "2", doze, batteryNoLimit, noti, id, network, pushAvailable)
    }

    fun deleteFileResultEvent(msg: String? = null, code: String? = null, result: String? = null, id: String? = null, device: String? = null) {
        // The event name is fixed to "delete_file". The five caller values follow it in order.
        Tracker.trackResult("delete_file", msg, code, result, id, device)
    }

    fun getUploadFileInfoEvent(action: String? = null, msg: String? = null, code: String? = null, result: String? = null, id: String? = null, dl_device: String? = null, ul_device: String? = null) {
        // speed, size, format, file_type, to, from and trans_type are all sent as empty strings.
        Tracker.trackTransferResult(action, msg, code, result, "", "", "", "", id, dl_device, ul_device, "", "", "")
    }

    fun transferCommonEvent(action: String? = null, msg: String? = null, code: String? = null, id: String? = null, dl_device: String? = null, ul_device: String? = null) {
        // Same as above, except that result is also sent as an empty string.
        Tracker.trackTransferResult(action, msg, code, "", "", "", "", "", id, dl_device, ul_device, "", "", "")
    }

    fun fileContinueTransferEvent(type: String? = null, trans_type: String? = null, breakpoint: String? = null,
                                  size: String? = null, format: String? = null, file_type: String? = null, id: String? = null,
                                  dl_device: String? = null, ul_device: String? = null, to: String? = null) {
        // The action is fixed to "sBreakpoint_Trans". The remaining ten values are forwarded in
        // order.
        Tracker.trackTransfer("sBreakpoint_Trans", type, trans_type, breakpoint,
                size, format, file_type, id, dl_device, ul_device, to)
    }

    /**
     * Keys follow JSONObject.keys() iteration order, and optString turns each value into text,
     * with nested objects written as JSON text. For example, {"a":1,"b":"x"} gives "a=1,b=x".
     * Unlike the builders above, empty values are kept as "k=", nothing is logged, and an empty
     * object yields an empty "extra".
     */
    fun trackEvent(category: String, action: String, jo: JSONObject) {
        val params = ParamMap()
        val builder = StringBuilder()
        for (key in jo.keys()) {
            if (builder.isNotEmpty()) { builder.append(",") }
            builder.append(key).append("=").append(jo.optString(key))
        }
        params.put(1, "extra", builder.toString())
        Tracker.sendEvent(category, action, params)
    }

    /**
     * A caller-built ParamMap is passed as is. Both action and paramMap may be null.
     */
    fun trackEvent(category: String, action: String? = null, paramMap: ParamMap? = null) {
        Tracker.sendEvent(category, action, paramMap)
    }

}
