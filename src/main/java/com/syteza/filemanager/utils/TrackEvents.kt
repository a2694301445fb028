/*
 * Gathers the app's analytics calls into one stateless object whose methods only reorder, pad or
 * combine their arguments and pass them to Tracker, TrackerEx or ReportSwitchUtils. Most methods
 * are short forms that fill the leading slots of a wider method (logMainTwenty, logWideTwentyOne,
 * logFourteenFields, logTen, logEleven), so any slot they don't fill reaches Tracker as null. A
 * few methods join their non-empty inputs into one comma-separated "key=value" string and send it
 * as the "extra" of a single ParamMap event. Others use mapEvent, which sends a map holding only
 * the named values that are set. trackEvent picks one of these paths at run time, based on which
 * of its arguments are given.
 */
package com.syteza.filemanager.utils

import android.text.TextUtils
import com.lenovo.lps.reaper.sdk.api.ParamMap
import org.json.JSONObject

/**
 * A Kotlin object, so every caller shares the one instance and needs no setup before the first
 * call.
 */
object TrackEvents {

    fun logPair(key: String?, value: String?) = Tracker.reportStatus(key, value)

    /**
     * All five default to null, so callers can name just the ones they have; Tracker.trackSearch
     * receives them in this order.
     */
    fun logFive(
        source: String? = null,
        info: String? = null,
        keyword: String? = null,
        filter: String? = null,
        userId: String? = null
    ) = Tracker.trackSearch(source, info, keyword, filter, userId)

    /**
     * Fills the first seven slots of logEleven; slots 8 to 11 take logEleven's null defaults.
     */
    fun logSeven(
        s1: String?, s2: String?, s3: String?, s4: String?,
        s5: String?, s6: String?, s7: String?
    ) = logEleven(s1, s2, s3, s4, s5, s6, s7)

    /**
     * Every slot defaults to null so shorter overloads and named-argument callers can leave
     * trailing slots out; order is kept when handed to Tracker.trackContentPage.
     */
    fun logEleven(
        s1: String? = null, s2: String? = null, s3: String? = null, s4: String? = null,
        s5: String? = null, s6: String? = null, s7: String? = null, s8: String? = null,
        s9: String? = null, s10: String? = null, s11: String? = null
    ) = Tracker.trackContentPage(s1, s2, s3, s4, s5, s6, s7, s8, s9, s10, s11)

    /**
     * The six values become slots 1 to 6 of logMainTwenty, and slots 7 to 20 stay null.
     */
    fun logMainSix(
        pageType: String?, paths: String?, fileType: String?,
        tms: String?, userId: String?, name: String?
    ) = logMainTwenty(pageType, paths, fileType, tms, userId, name)

    /**
     * logMainNine, Ten, Eleven, Thirteen and Seventeen differ only in how many leading slots they
     * fill. Each passes its arguments in order and leaves the rest of the twenty null, so
     * logMainTen sends p10 as slot 10 and nulls in slots 11 to 20.
     */
    fun logMainNine(
        pageType: String?, paths: String?, fileType: String?,
        tms: String?, userId: String?, name: String?,
        p7: String?, p8: String?, p9: String?
    ) = logMainTwenty(pageType, paths, fileType, tms, userId, name, p7, p8, p9)

    fun logMainTen(
        pageType: String?, paths: String?, fileType: String?,
        tms: String?, userId: String?, name: String?,
        p7: String?, p8: String?, p9: String?, p10: String?
    ) = logMainTwenty(pageType, paths, fileType, tms, userId, name, p7, p8, p9, p10)

    fun logMainEleven(
        pageType: String?, paths: String?, fileType: String?,
        tms: String?, userId: String?, name: String?,
        p7: String?, p8: String?, p9: String?,
        p10: String?, p11: String?
    ) = logMainTwenty(pageType, paths, fileType, tms, userId, name, p7, p8, p9, p10, p11)

    fun logMainThirteen(
        pageType: String?, paths: String?, fileType: String?,
        tms: String?, userId: String?, name: String?,
        p7: String?, p8: String?, p9: String?,
        p10: String?, p11: String?, p12: String?, p13: String?
    ) = logMainTwenty(pageType, paths, fileType, tms, userId, name, p7, p8, p9, p10, p11, p12, p13)

    fun logMainSeventeen(
        pageType: String?, paths: String?, fileType: String?,
        tms: String?, userId: String?, name: String?,
        p7: String?, p8: String?, p9: String?, p10: String?,
        p11: String?, p12: String?, p13: String?, p14: String?,
        p15: String?, p16: String?, p17: String?
    ) = logMainTwenty(
        pageType, paths, fileType, tms, userId, name,
        p7, p8, p9, p10, p11, p12, p13, p14, p15, p16, p17
    )

    /**
     * The widest method of its family: all twenty slots go unchanged and in order to
     * Tracker.trackFileOperation. reportLogin, reportScan and the other result helpers below also
     * end here.
     */
    fun logMainTwenty(
        p1: String? = null, p2: String? = null, p3: String? = null, p4: String? = null,
        p5: String? = null, p6: String? = null, p7: String? = null, p8: String? = null,
        p9: String? = null, p10: String? = null, p11: String? = null, p12: String? = null,
        p13: String? = null, p14: String? = null, p15: String? = null, p16: String? = null,
        p17: String? = null, p18: String? = null, p19: String? = null, p20: String? = null
    ) = Tracker.trackFileOperation(
        p1, p2, p3, p4, p5, p6, p7, p8, p9, p10,
        p11, p12, p13, p14, p15, p16, p17, p18, p19, p20
    )

    fun logThree(s1: String?, s2: String?, s3: String?) =
        Tracker.trackVip(s1, s2, s3)

    /**
     * logWideSix, Ten and Eleven fill the first 6, 10 or 11 slots of logWideTwentyOne, and every
     * later slot is null.
     */
    fun logWideSix(
        s1: String?, s2: String?, s3: String?, s4: String?, s5: String?, s6: String?
    ) = logWideTwentyOne(s1, s2, s3, s4, s5, s6)

    fun logWideTen(
        s1: String?, s2: String?, s3: String?, s4: String?, s5: String?,
        s6: String?, s7: String?, s8: String?, s9: String?, s10: String?
    ) = logWideTwentyOne(s1, s2, s3, s4, s5, s6, s7, s8, s9, s10)

    fun logWideEleven(
        s1: String?, s2: String?, s3: String?, s4: String?, s5: String?,
        s6: String?, s7: String?, s8: String?, s9: String?, s10: String?, s11: String?
    ) = logWideTwentyOne(s1, s2, s3, s4, s5, s6, s7, s8, s9, s10, s11)

    /**
     * Passes all twenty-one slots in order to Tracker.trackPageView. The page-style helpers
     * further down end here, and so does the page branch of trackEvent.
     */
    fun logWideTwentyOne(
        p1: String? = null, p2: String? = null, p3: String? = null, p4: String? = null,
        p5: String? = null, p6: String? = null, p7: String? = null, p8: String? = null,
        p9: String? = null, p10: String? = null, p11: String? = null, p12: String? = null,
        p13: String? = null, p14: String? = null, p15: String? = null, p16: String? = null,
        p17: String? = null, p18: String? = null, p19: String? = null, p20: String? = null,
        p21: String? = null
    ) = Tracker.trackPageView(
        p1, p2, p3, p4, p5, p6, p7, p8, p9, p10,
        p11, p12, p13, p14, p15, p16, p17, p18, p19, p20, p21
    )

    /**
     * The five values reach Tracker.trackWindow in this order; reportDialogShow calls this with
     * its positional arguments.
     */
    fun logFive2(
        name: String? = null, userId: String? = null, type: String? = null,
        operator: String? = null, flag: String? = null
    ) = Tracker.trackWindow(name, userId, type, operator, flag)

    /**
     * Only four slots are passed, so logTen sends p5 to p10 as null.
     */
    fun logFour(
        pageType: String?, paths: String?, fileType: String?, tms: String?
    ) = logTen(pageType, paths, fileType, tms)

    fun logNine(
        p1: String?, p2: String?, p3: String?, p4: String?, p5: String?,
        p6: String?, p7: String?, p8: String?, p9: String?
    ) = logTen(p1, p2, p3, p4, p5, p6, p7, p8, p9)

    /**
     * All ten slots default to null and go in order to Tracker.trackProperty.
     */
    fun logTen(
        p1: String? = null, p2: String? = null, p3: String? = null, p4: String? = null,
        p5: String? = null, p6: String? = null, p7: String? = null, p8: String? = null,
        p9: String? = null, p10: String? = null
    ) = Tracker.trackProperty(p1, p2, p3, p4, p5, p6, p7, p8, p9, p10)

    /**
     * logEventTen, logEventTenB and logEventTenC share one signature and differ only in the
     * Tracker method they call: trackPackage, trackPicture and trackMusic.
     */
    fun logEventTen(
        p1: String? = null, p2: String? = null, p3: String? = null, p4: String? = null,
        p5: String? = null, p6: String? = null, p7: String? = null, p8: String? = null,
        p9: String? = null, p10: String? = null
    ) = Tracker.trackPackage(p1, p2, p3, p4, p5, p6, p7, p8, p9, p10)

    fun logEventTenB(
        p1: String? = null, p2: String? = null, p3: String? = null, p4: String? = null,
        p5: String? = null, p6: String? = null, p7: String? = null, p8: String? = null,
        p9: String? = null, p10: String? = null
    ) = Tracker.trackPicture(p1, p2, p3, p4, p5, p6, p7, p8, p9, p10)

    fun logEventTenC(
        p1: String? = null, p2: String? = null, p3: String? = null, p4: String? = null,
        p5: String? = null, p6: String? = null, p7: String? = null, p8: String? = null,
        p9: String? = null, p10: String? = null
    ) = Tracker.trackMusic(p1, p2, p3, p4, p5, p6, p7, p8, p9, p10)

    /**
     * Sends a map event in category "A" with id "device_connect" and a single status pair, for
     * example isUsb = false gives {status=F}.
     */
    fun reportDeviceConnect(isUsb: Boolean) = Tracker.trackMapEvent(
        "A",
        "device_connect",
        hashMapOf("status" to if (isUsb) "T" else "F")
    )

    /**
     * reportInfoN, O, Q, S, T, U and V each hand one string unchanged to a different Tracker
     * report method.
     */
    fun reportInfoN(info: String) = Tracker.reportDeviceId(info)

    /**
     * Both values default to null, so a call with no arguments still reaches
     * Tracker.trackPageInfo.
     */
    fun logTwo(content: String? = null, subType: String? = null) = Tracker.trackPageInfo(content, subType)

    fun reportInfoO(info: String) = Tracker.reportDriveSize(info)

    fun reportInfoQ(info: String) = Tracker.reportExStorage(info)

    /**
     * Joins the non-empty inputs in the fixed order tab, type, info, with nums sent under "tab"
     * and format under "info". For type "doc", nums "" and format "pdf" the extra is
     * "type=doc,info=pdf".
     */
    fun reportDownloadFile(type: String?, nums: String?, format: String?) {
        val paramMap = ParamMap()
        val builder = StringBuilder()

        // TextUtils.isEmpty is true for both null and "", so either one leaves its key out
        // entirely rather than writing "tab=".
        if (!TextUtils.isEmpty(nums)) {
            // A comma is written only when something is already in the builder, so no leading or
            // doubled comma appears whichever fields are missing.
            if (builder.isNotEmpty()) builder.append(",")
            builder.append("tab=").append(nums)
        }

        if (!TextUtils.isEmpty(type)) {
            if (builder.isNotEmpty()) builder.append(",")
            builder.append("type=").append(type)
        }

        if (!TextUtils.isEmpty(format)) {
            if (builder.isNotEmpty()) builder.append(",")
            builder.append("info=").append(format)
        }
        // Logs the string before sending it. When all three inputs are empty the string is "" and
        // the event is still sent.
        AppLogger.debug("clickDownloadFileEvent", builder.toString())
        // The whole joined string is stored as a single ParamMap entry named "extra", with 1 as
        // the first argument.
        paramMap.put(1, "extra", builder.toString())
        // Category "C" and event id "download_file" are fixed; only the extra string changes
        // between calls.
        Tracker.sendEvent("C", "download_file", paramMap)
    }

    fun flushReports() = Tracker.reportExStorageIn()

    fun logHashTwo(p1: String?, p2: String?) = Tracker.trackEntry(p1, p2)

    fun reportInfoS(info: String) = Tracker.reportFlowSetting(info)

    /**
     * logTriple, logSixFields, logSevenFields and logTwelveFields fill the leading 3, 6, 7 or 12
     * slots of logFourteenFields and leave the rest null.
     */
    fun logTriple(pageType: String?, content: String?, extra: String?) =
        logFourteenFields(pageType, content, extra)

    fun reportInfoT(info: String) = Tracker.reportLocalFile(info)

    fun logSixFields(
        s1: String?, s2: String?, s3: String?, s4: String?, s5: String?, s6: String?
    ) = logFourteenFields(s1, s2, s3, s4, s5, s6)

    fun reportInfoU(info: String) = Tracker.reportLogin(info)

    fun logSevenFields(
        s1: String?, s2: String?, s3: String?, s4: String?, s5: String?, s6: String?, s7: String?
    ) = logFourteenFields(s1, s2, s3, s4, s5, s6, s7)

    /**
     * Adds two fixed leading arguments to the six values: event "permission_status" and an empty
     * string. The runtime-environment reports below pass "2" or "1" in that second position
     * instead.
     */
    fun reportPermissionStatus(
        s1: String?, s2: String?, s3: String?, s4: String?, s5: String?, s6: String?
    ) = Tracker.trackDozeStatus("permission_status", "", s1, s2, s3, s4, s5, s6)

    fun logTwelveFields(
        s1: String?, s2: String?, s3: String?, s4: String?, s5: String?, s6: String?,
        s7: String?, s8: String?, s9: String?, s10: String?, s11: String?, s12: String?
    ) = logFourteenFields(s1, s2, s3, s4, s5, s6, s7, s8, s9, s10, s11, s12)

    fun reportInfoV(info: String) = Tracker.reportCoSetting(info)

    /**
     * Passes fourteen slots in order to Tracker.trackFileDetail. Most click-style helpers below
     * end here, and so does trackEvent when no slot after the seventh is set.
     */
    fun logFourteenFields(
        s1: String? = null, s2: String? = null, s3: String? = null, s4: String? = null,
        s5: String? = null, s6: String? = null, s7: String? = null, s8: String? = null,
        s9: String? = null, s10: String? = null, s11: String? = null, s12: String? = null,
        s13: String? = null, s14: String? = null
    ) = Tracker.trackFileDetail(
        s1, s2, s3, s4, s5, s6, s7, s8, s9, s10, s11, s12, s13, s14
    )

    /**
     * Sends "runtime_env_status" with "2". reportRuntimeEnvStatusB sends the same id with "1"; its
     * parameters are named s2 to s7 but occupy the same six positions.
     */
    fun reportRuntimeEnvStatusA(
        s1: String?, s2: String?, s3: String?, s4: String?, s5: String?, s6: String?
    ) = Tracker.trackDozeStatus("runtime_env_status", "2", s1, s2, s3, s4, s5, s6)

    /**
     * s1 goes first, then four empty strings, then s2 to s10 into positions 6 to 14 of
     * Tracker.trackTransferResult. By reportTransferTask's order, s2 therefore lands where size
     * goes, and msg, code, result and speed are sent as "".
     */
    fun logEventWithExtras(
        s1: String? = null, s2: String? = null, s3: String? = null, s4: String? = null,
        s5: String? = null, s6: String? = null, s7: String? = null, s8: String? = null,
        s9: String? = null, s10: String? = null
    ) = Tracker.trackTransferResult(s1, "", "", "", "", s2, s3, s4, s5, s6, s7, s8, s9, s10)

    /**
     * Uses the same joining as reportDownloadFile with four optional keys in order tab, num, info,
     * format; contentInfo goes under "num" and errId under "info". With action "copy", nums "1"
     * and format "jpg", event "copy" gets the extra "tab=1,format=jpg".
     */
    fun reportFileOperateClick(
        action: String, nums: String? = null, contentInfo: String? = null,
        errId: String? = null, format: String? = null
    ) {
        val paramMap = ParamMap()
        val builder = StringBuilder()

        if (!TextUtils.isEmpty(nums)) {
            if (builder.isNotEmpty()) builder.append(",")
            builder.append("tab=").append(nums)
        }

        if (!TextUtils.isEmpty(contentInfo)) {
            if (builder.isNotEmpty()) builder.append(",")
            builder.append("num=").append(contentInfo)
        }

        if (!TextUtils.isEmpty(errId)) {
            if (builder.isNotEmpty()) builder.append(",")
            builder.append("info=").append(errId)
        }

        if (!TextUtils.isEmpty(format)) {
            if (builder.isNotEmpty()) builder.append(",")
            builder.append("format=").append(format)
        }
        AppLogger.debug("clickFileOperateEvent", builder.toString())
        paramMap.put(1, "extra", builder.toString())
        // An empty action cannot name the event, so "__Page__" is sent instead. Because the
        // parameter is non-null, only "" reaches this case.
        val sendEventId = if (TextUtils.isEmpty(action)) "__Page__" else action
        Tracker.sendEvent("C", sendEventId, paramMap)
    }

    fun reportRuntimeEnvStatusB(
        s2: String?, s3: String?, s4: String?, s5: String?, s6: String?, s7: String?
    ) = Tracker.trackDozeStatus("runtime_env_status", "1", s2, s3, s4, s5, s6, s7)

    fun logTripleB(p1: String?, p2: String?, p3: String?) = Tracker.trackAppPage(p1, p2, p3)

    /**
     * The caller's ParamMap, which may be null, is passed through as given; nothing here adds an
     * "extra" entry.
     */
    fun reportWithMap(category: String, eventId: String?, paramMap: ParamMap?) =
        Tracker.sendEvent(category, eventId, paramMap)

    fun logSixFieldsB(
        s1: String? = null, s2: String? = null, s3: String? = null, s4: String? = null,
        s5: String? = null, s6: String? = null
    ) = Tracker.trackWindowAction(s1, s2, s3, s4, s5, s6)

    /**
     * Writes each key of jo as key=value, joined by commas in the order jo.keys() returns them.
     * For example {"a":1,"b":"x"} gives "a=1,b=x" in that key order, and an empty jo sends an
     * empty extra.
     */
    fun reportJsonEvent(category: String, action: String, jo: JSONObject) {
        val paramMap = ParamMap()
        val builder = StringBuilder()
        val keys = jo.keys()

        while (keys.hasNext()) {
            val key = keys.next()
            if (builder.isNotEmpty()) builder.append(",")
            builder.append(key).append("=").append(jo.optString(key))
        }
        paramMap.put(1, "extra", builder.toString())
        Tracker.sendEvent(category, action, paramMap)
    }

    /**
     * s1 to s3 fill positions 1 to 3 and s4 to s6 fill positions 9 to 11; the other eight of the
     * fourteen positions are "". By reportTransferTask's order, s4 sits where id goes.
     */
    fun logEventWithExtrasB(
        s1: String?, s2: String?, s3: String?, s4: String?, s5: String?, s6: String?
    ) = Tracker.trackTransferResult(s1, s2, s3, "", "", "", "", "", s4, s5, s6, "", "", "")

    /**
     * The fixed id "delete_file" is added in front, so the five values occupy positions 2 to 6 of
     * Tracker.trackResult.
     */
    fun reportDeleteFile(p1: String?, p2: String?, p3: String?, p4: String?, p5: String?) =
        Tracker.trackResult("delete_file", p1, p2, p3, p4, p5)

    /**
     * logTenFieldsA, B and C share one shape and call Tracker.trackVideo, trackDocument and
     * trackZip.
     */
    fun logTenFieldsA(
        s1: String? = null, s2: String? = null, s3: String? = null, s4: String? = null,
        s5: String? = null, s6: String? = null, s7: String? = null, s8: String? = null,
        s9: String? = null, s10: String? = null
    ) = Tracker.trackVideo(s1, s2, s3, s4, s5, s6, s7, s8, s9, s10)

    fun logTenFieldsB(
        s1: String? = null, s2: String? = null, s3: String? = null, s4: String? = null,
        s5: String? = null, s6: String? = null, s7: String? = null, s8: String? = null,
        s9: String? = null, s10: String? = null
    ) = Tracker.trackDocument(s1, s2, s3, s4, s5, s6, s7, s8, s9, s10)

    fun logTenFieldsC(
        s1: String? = null, s2: String? = null, s3: String? = null, s4: String? = null,
        s5: String? = null, s6: String? = null, s7: String? = null, s8: String? = null,
        s9: String? = null, s10: String? = null
    ) = Tracker.trackZip(s1, s2, s3, s4, s5, s6, s7, s8, s9, s10)

    /**
     * The fixed id "sBreakpoint_Trans" goes first, so the ten values follow it in order.
     */
    fun reportBreakpointTrans(
        s1: String?, s2: String?, s3: String?, s4: String?, s5: String?,
        s6: String?, s7: String?, s8: String?, s9: String?, s10: String?
    ) = Tracker.trackTransfer("sBreakpoint_Trans", s1, s2, s3, s4, s5, s6, s7, s8, s9, s10)

    fun reportTransferTask(
        action: String? = null,
        msg: String? = null,
        code: String? = null,
        result: String? = null,
        speed: String? = null,
        size: String? = null,
        format: String? = null,
        file_type: String? = null,
        id: String? = null,
        dl_device: String? = null,
        ul_device: String? = null,
        to: String? = null,
        from: String? = null,
        trans_type: String? = null,
        reportToOurServer: Boolean? = true
    ) {
        // Download/upload task events are also sent to the app's own report channel when requested.
        if (reportToOurServer == true && action != null) {
            // Only these four ids take the extra ReportSwitchUtils step. Any other action, a null
            // action, or reportToOurServer of false or null skips it; the == true test makes null
            // behave like false. The when has no else branch, so unmatched ids do nothing here.
            when (action) {
                "Download_Tasklist",
                "eDownload",
                "Upload_Tasklist",
                "eUpload" -> {
                    ReportSwitchUtils.ins
                        .report(action, msg, code, result, speed, size, format, file_type, id, dl_device, ul_device, to, from, trans_type)
                }
            }
        }

        // This call runs on every path, so the four ids above are reported to both channels with
        // the same fourteen values in the same order.
        Tracker.trackTransferResult(
            action, msg, code, result, speed,
            size, format, file_type, id, dl_device,
            ul_device, to, from, trans_type
        )
    }

    /**
     * s1 to s4 fill positions 1 to 4, positions 5 to 8 are "", s5 to s7 fill positions 9 to 11,
     * and 12 to 14 are "".
     */
    fun reportEventBlank(
        s1: String?, s2: String?, s3: String?, s4: String?, s5: String?, s6: String?, s7: String?
    ) = Tracker.trackTransferResult(s1, s2, s3, s4, "", "", "", "", s5, s6, s7, "", "", "")

    /**
     * Sends the bare event name, like Tracker.trackPn(action, "") does for other one-off events.
     */
    fun logUpPdfReader(eventName: String) = Tracker.trackPn(eventName, "")

    // ---- The report names the pages use. Each one fills the slots of one of the families above:
    // clicks go to logFourteenFields (slot 7 is the event, slot 9 the option), pages to
    // logWideTwentyOne (slot 5 the flag "2"/"3", slot 6 the time, slot 9 the tab, slot 10 the
    // event), results to logMainTwenty (slot 7 the message, 8 the result, 9 the action). Reports
    // given only by name go out as one map event whose pairs are the named values. ----

    /**
     * Sends the non-empty pairs as the "extra" of one event; without an event id the event is
     * "__Page__", as in reportFileOperateClick.
     */
    private fun mapEvent(category: String, event: String?, vararg pairs: Pair<String, String?>) {
        // Null and empty values are dropped. If a key repeats, the last non-empty value for it
        // wins.
        val args = HashMap<String, String>()
        for ((key, value) in pairs) {
            if (!value.isNullOrEmpty()) args[key] = value
        }
        // For example mapEvent("C", null, "option" to "x") sends event "__Page__" with the map
        // {option=x}.
        Tracker.trackMapEvent(category, if (event.isNullOrEmpty()) "__Page__" else event, args)
    }

    /**
     * A page report fills a slot after the seventh; a click report never does.
     */
    private fun isPageReport(slots: Array<String?>): Boolean =
        slots.drop(7).any { !it.isNullOrEmpty() }

    @JvmOverloads
    fun trackEvent(
        p1: String? = null, p2: String? = null, p3: String? = null, p4: String? = null, p5: String? = null, p6: String? = null, p7: String? = null, p8: String? = null, p9: String? = null, p10: String? = null, p11: String? = null, p12: String? = null, p13: String? = null, p14: String? = null, p15: String? = null, p16: String? = null, p17: String? = null, p18: String? = null, p19: String? = null, p20: String? = null, p21: String? = null,
        category: String? = null, label: String? = null, type5: String? = null, item: String? = null,
        source: String? = null, page: String? = null, method: String? = null, action: String? = null,
        pageViewName: String? = null, value1: String? = null, value2: String? = null, value3: String? = null,
        direction: String? = null, storage: String? = null, eventName: String? = null, opType: String? = null
    ) {
        // A named value counts as given when it is non-null, so even "" sends the call down the
        // map path.
        val named = listOf(category, label, type5, item, source, page, method, action, pageViewName,
            value1, value2, value3, direction, storage, eventName, opType)
        if (named.any { it != null }) {
            // The event id is the first non-null value in this chain. With only action = "share"
            // and p1 = "home" it is "share". When no id-type value is set it falls back to p1, and
            // if p1 is also null, mapEvent sends "__Page__".
            val event = eventName ?: category ?: type5 ?: opType ?: pageViewName ?: page ?: action ?: method ?: p1
            // Category is "P" when pageViewName or page is set, otherwise "C". p1 and action are
            // sent as pairs only if they were not used as the event id, so the id is not repeated.
            // label falls back to item. category, type5, opType, pageViewName, page and eventName
            // never get a pair of their own; in the example above the map is {pn=home}.
            mapEvent(
                if (pageViewName != null || page != null) "P" else "C", event,
                "pn" to (if (event == p1) null else p1), "label" to (label ?: item), "source" to source,
                "method" to method, "action" to (if (event == action) null else action),
                "value1" to value1, "value2" to value2, "value3" to value3,
                "direction" to direction, "storage" to storage
            )
            // Returning here keeps a call with named values from also sending a slot event.
            return
        }
        val slots = arrayOf(p1, p2, p3, p4, p5, p6, p7, p8, p9, p10, p11, p12, p13, p14, p15, p16, p17, p18, p19, p20, p21)
        // Any non-empty slot from p8 onward makes this a page report with all 21 slots, so p9 =
        // "tab" alone goes to logWideTwentyOne. Otherwise only p1 to p7 go to the click family,
        // since the later slots are empty anyway.
        if (isPageReport(slots)) {
            logWideTwentyOne(p1, p2, p3, p4, p5, p6, p7, p8, p9, p10, p11, p12, p13, p14, p15, p16, p17, p18, p19, p20, p21)
        } else {
            logFourteenFields(p1, p2, p3, p4, p5, p6, p7)
        }
    }

    /**
     * Each positional slot wins over its named alias: p2 over entrance, p5 over type, p6 over
     * extra and p7 over event. For example reportClick(event = "open") sends "open" in slot 7.
     */
    @JvmOverloads
    fun reportClick(
        p1: String? = null, p2: String? = null, p3: String? = null, p4: String? = null, p5: String? = null, p6: String? = null, p7: String? = null,
        entrance: String? = null, event: String? = null, extra: String? = null, type: String? = null
    ) = logFourteenFields(p1, p2 ?: entrance, p3, p4, p5 ?: type, p6 ?: extra, p7 ?: event)

    /**
     * p1 wins over pageName and p7 over eventName. action always goes to slot 9, with slot 8 null.
     */
    @JvmOverloads
    fun reportEvent(
        p1: String? = null, p2: String? = null, p3: String? = null, p4: String? = null, p5: String? = null, p6: String? = null, p7: String? = null,
        eventName: String? = null, action: String? = null, pageName: String? = null
    ) = logFourteenFields(p1 ?: pageName, p2, p3, p4, p5, p6, p7 ?: eventName, null, action)

    /**
     * pageId is the event, funcElement the option and baseId the file's id.
     */
    fun track(
        p1: String? = null, pageId: String? = null, funcElement: String? = null, baseId: String? = null,
        direction: String? = null, source: String? = null
    ) = logFourteenFields(p1, null, null, null, direction, source, pageId, null, funcElement, baseId)

    /**
     * In the page family, page fills slot 1, from slot 2, status slot 3, keyword slot 4 and action
     * slot 5, each unless the positional slot is set. tab goes to slot 9 with no positional
     * override, and slots 7 and 8 are null.
     */
    @JvmOverloads
    fun reportPage(
        p1: String? = null, p2: String? = null, p3: String? = null, p4: String? = null, p5: String? = null, p6: String? = null,
        page: String? = null, keyword: String? = null, status: String? = null, action: String? = null,
        from: String? = null, tab: String? = null
    ) = logWideTwentyOne(p1 ?: page, p2 ?: from, p3 ?: status, p4 ?: keyword, p5 ?: action, p6, null, null, tab)

    /**
     * operation fills slot 7; p1 to p6 go through unchanged.
     */
    @JvmOverloads
    fun reportOperation(p1: String? = null, p2: String? = null, p3: String? = null, p4: String? = null, p5: String? = null, p6: String? = null, operation: String? = null) =
        logFourteenFields(p1, p2, p3, p4, p5, p6, operation)

    @JvmOverloads
    fun trackPageEvent(p1: String? = null, p2: String? = null, p3: String? = null, p4: String? = null, p5: String? = null, p6: String? = null, pageName: String? = null) =
        logWideTwentyOne(p1, p2, p3, p4, p5, p6, null, null, null, pageName)

    fun trackPage(p1: String? = null, p2: String? = null, p3: String? = null, p4: String? = null, p5: String? = null, p6: String? = null, trackPageName: String? = null) =
        logWideTwentyOne(p1, p2, p3, p4, p5, p6, null, null, null, trackPageName)

    /**
     * p7 wins over trackPageName; the other thirteen slots go through in place.
     */
    fun trackClick(p1: String? = null, p2: String? = null, p3: String? = null, p4: String? = null, p5: String? = null, p6: String? = null, p7: String? = null, p8: String? = null, p9: String? = null, p10: String? = null, p11: String? = null, p12: String? = null, p13: String? = null, p14: String? = null, trackPageName: String? = null) =
        logFourteenFields(p1, p2, p3, p4, p5, p6, p7 ?: trackPageName, p8, p9, p10, p11, p12, p13, p14)

    /**
     * trackOperation, trackCountEvent and reportFileAction all call
     * TrackerEx.clickFileOperateEvent with five values. trackOperation puts null fourth and
     * trackCountEvent puts null fifth.
     */
    fun trackOperation(action: String, tab: String? = null, num: String? = null, suffix: String? = null) =
        TrackerEx.clickFileOperateEvent(action, tab, num, null, suffix)

    fun trackCountEvent(action: String, from: String?, count: String?, type: String?) =
        TrackerEx.clickFileOperateEvent(action, from, count, type, null)

    fun reportFileAction(action: String, tab: String?, num: String?, info: String?, format: String?) =
        TrackerEx.clickFileOperateEvent(action, tab, num, info, format)

    /**
     * trackDownload and reportDownload make the same call with the same argument order.
     */
    fun trackDownload(type: String?, tab: String?, info: String?) = TrackerEx.clickDownloadFileEvent(type, tab, info)

    fun reportDownload(type: String?, tab: String?, info: String?) = TrackerEx.clickDownloadFileEvent(type, tab, info)

    /**
     * reportShareEvent, reportTaskDuration and reportCollectionEvent pass all twenty-one values
     * through unchanged and differ only in name.
     */
    fun reportShareEvent(p1: String?, p2: String?, p3: String?, p4: String?, p5: String?, p6: String?, p7: String?, p8: String?, p9: String?, p10: String?, p11: String?, p12: String?, p13: String?, p14: String?, p15: String?, p16: String?, p17: String?, p18: String?, p19: String?, p20: String?, p21: String?) = logWideTwentyOne(p1, p2, p3, p4, p5, p6, p7, p8, p9, p10, p11, p12, p13, p14, p15, p16, p17, p18, p19, p20, p21)

    fun reportTaskDuration(p1: String?, p2: String?, p3: String?, p4: String?, p5: String?, p6: String?, p7: String?, p8: String?, p9: String?, p10: String?, p11: String?, p12: String?, p13: String?, p14: String?, p15: String?, p16: String?, p17: String?, p18: String?, p19: String?, p20: String?, p21: String?) = logWideTwentyOne(p1, p2, p3, p4, p5, p6, p7, p8, p9, p10, p11, p12, p13, p14, p15, p16, p17, p18, p19, p20, p21)

    fun reportCollectionEvent(p1: String?, p2: String?, p3: String?, p4: String?, p5: String?, p6: String?, p7: String?, p8: String?, p9: String?, p10: String?, p11: String?, p12: String?, p13: String?, p14: String?, p15: String?, p16: String?, p17: String?, p18: String?, p19: String?, p20: String?, p21: String?) = logWideTwentyOne(p1, p2, p3, p4, p5, p6, p7, p8, p9, p10, p11, p12, p13, p14, p15, p16, p17, p18, p19, p20, p21)

    /**
     * Fills ten slots with null defaults; slots 11 to 21 are always null.
     */
    fun reportPageEvent(p1: String? = null, p2: String? = null, p3: String? = null, p4: String? = null, p5: String? = null, p6: String? = null, p7: String? = null, p8: String? = null, p9: String? = null, p10: String? = null) = logWideTwentyOne(p1, p2, p3, p4, p5, p6, p7, p8, p9, p10)

    /**
     * reportPageDuration and reportPageState send the same six slots; only reportPageState lets
     * its arguments default to null.
     */
    fun reportPageDuration(p1: String?, p2: String?, p3: String?, p4: String?, p5: String?, p6: String?) = logWideTwentyOne(p1, p2, p3, p4, p5, p6)

    fun reportPageState(p1: String? = null, p2: String? = null, p3: String? = null, p4: String? = null, p5: String? = null, p6: String? = null) = logWideTwentyOne(p1, p2, p3, p4, p5, p6)

    fun reportNpsShow(p1: String?, p2: String?, p3: String?, p4: String?, p5: String?, p6: String?, p7: String?, p8: String?, p9: String?, p10: String?, p11: String?) = logWideTwentyOne(p1, p2, p3, p4, p5, p6, p7, p8, p9, p10, p11)

    /**
     * Only slot 1 is filled; the other twenty slots are null.
     */
    fun logPageView(pageName: String?) = logWideTwentyOne(pageName)

    /**
     * reportFileOperation, reportNetdiskEvent, logUploadCount and logEventWithDefaults are the
     * same six-slot call with different names.
     */
    fun reportFileOperation(p1: String?, p2: String?, p3: String?, p4: String?, p5: String?, p6: String?) = logFourteenFields(p1, p2, p3, p4, p5, p6)

    fun reportNetdiskEvent(p1: String?, p2: String?, p3: String?, p4: String?, p5: String?, p6: String?) = logFourteenFields(p1, p2, p3, p4, p5, p6)

    fun logUploadCount(p1: String?, p2: String?, p3: String?, p4: String?, p5: String?, p6: String?) = logFourteenFields(p1, p2, p3, p4, p5, p6)

    fun logEventWithDefaults(p1: String?, p2: String?, p3: String?, p4: String?, p5: String?, p6: String?) = logFourteenFields(p1, p2, p3, p4, p5, p6)

    /**
     * selectCount lands in slot 6, and slots 4 and 5 are sent as null.
     */
    fun reportUploadEvent(p1: String?, p2: String?, p3: String?, selectCount: String? = null) =
        logFourteenFields(p1, p2, p3, null, null, selectCount)

    /**
     * Nine slots with null defaults; slots 10 to 14 stay null.
     */
    fun reportFileEvent(p1: String? = null, p2: String? = null, p3: String? = null, p4: String? = null, p5: String? = null, p6: String? = null, p7: String? = null, p8: String? = null, p9: String? = null) = logFourteenFields(p1, p2, p3, p4, p5, p6, p7, p8, p9)

    fun reportEventFields(p1: String?, p2: String?, p3: String?, p4: String?, p5: String?, p6: String?, p7: String?, p8: String?, p9: String?, p10: String?, p11: String?, p12: String?, p13: String?, p14: String?) = logFourteenFields(p1, p2, p3, p4, p5, p6, p7, p8, p9, p10, p11, p12, p13, p14)

    fun reportShareCreate(p1: String?, p2: String?, p3: String?, p4: String?, p5: String?, p6: String?, p7: String?, p8: String?, p9: String?, p10: String?, p11: String?, p12: String?, p13: String?, p14: String?) = logFourteenFields(p1, p2, p3, p4, p5, p6, p7, p8, p9, p10, p11, p12, p13, p14)

    /**
     * reportInfoShareOutFlow, logFeedbackEvent and reportPageShow fill slots 1 to 7, which in the
     * click family include the event slot.
     */
    fun reportInfoShareOutFlow(p1: String?, p2: String?, p3: String?, p4: String?, p5: String?, p6: String?, p7: String?) = logFourteenFields(p1, p2, p3, p4, p5, p6, p7)

    fun logFeedbackEvent(p1: String?, p2: String?, p3: String?, p4: String?, p5: String?, p6: String?, p7: String?) = logFourteenFields(p1, p2, p3, p4, p5, p6, p7)

    fun reportPageShow(p1: String?, p2: String?, p3: String?, p4: String?, p5: String?, p6: String?, p7: String?) = logFourteenFields(p1, p2, p3, p4, p5, p6, p7)

    /**
     * Goes through logSixFieldsB, so the values reach Tracker.trackWindowAction unchanged.
     */
    fun reportNpsClose(p1: String?, p2: String?, p3: String?, p4: String?, p5: String?, p6: String?) = logSixFieldsB(p1, p2, p3, p4, p5, p6)

    fun reportDialogShow(p1: String?, p2: String?, p3: String?, p4: String?, p5: String?) = logFive2(p1, p2, p3, p4, p5)

    /**
     * reportLogin, reportResultEvent and logFeedbackResult fill the first nine slots of
     * logMainTwenty. Only reportLogin has defaults and Java overloads.
     */
    @JvmOverloads
    fun reportLogin(p1: String? = null, p2: String? = null, p3: String? = null, p4: String? = null, p5: String? = null, p6: String? = null, p7: String? = null, p8: String? = null, p9: String? = null) = logMainTwenty(p1, p2, p3, p4, p5, p6, p7, p8, p9)

    fun reportResultEvent(p1: String?, p2: String?, p3: String?, p4: String?, p5: String?, p6: String?, p7: String?, p8: String?, p9: String?) = logMainTwenty(p1, p2, p3, p4, p5, p6, p7, p8, p9)

    fun logFeedbackResult(p1: String?, p2: String?, p3: String?, p4: String?, p5: String?, p6: String?, p7: String?, p8: String?, p9: String?) = logMainTwenty(p1, p2, p3, p4, p5, p6, p7, p8, p9)

    /**
     * reportScan, reportDevice and reportScanResult fill 10, 11 and 13 leading slots; the rest up
     * to 20 are null.
     */
    fun reportScan(p1: String?, p2: String?, p3: String?, p4: String?, p5: String?, p6: String?, p7: String?, p8: String?, p9: String?, p10: String?) = logMainTwenty(p1, p2, p3, p4, p5, p6, p7, p8, p9, p10)

    fun reportDevice(p1: String?, p2: String?, p3: String?, p4: String?, p5: String?, p6: String?, p7: String?, p8: String?, p9: String?, p10: String?, p11: String?) = logMainTwenty(p1, p2, p3, p4, p5, p6, p7, p8, p9, p10, p11)

    fun reportScanResult(p1: String?, p2: String?, p3: String?, p4: String?, p5: String?, p6: String?, p7: String?, p8: String?, p9: String?, p10: String?, p11: String?, p12: String?, p13: String?) = logMainTwenty(p1, p2, p3, p4, p5, p6, p7, p8, p9, p10, p11, p12, p13)

    /**
     * trackUploadResult and trackResult pass the same six values in the same order, one to the
     * upload method of TrackerEx and the other to the download method.
     */
    fun trackUploadResult(network: String?, wifi: String?, screenOn: String?, id: String?, charging: String?, powerSave: String?) =
        TrackerEx.startUploadRuntimeEnvEvent(network, wifi, screenOn, id, charging, powerSave)

    fun trackResult(network: String?, wifi: String?, screenOn: String?, id: String?, charging: String?, powerSave: String?) =
        TrackerEx.startDownloadRuntimeEnvEvent(network, wifi, screenOn, id, charging, powerSave)

    /**
     * The same call as reportInfoS, with the same single string.
     */
    fun reportMobileNetworkLimit(value: String) = Tracker.reportFlowSetting(value)

    fun reportConnectState(isOpenService: Boolean) = TrackerEx.reportConnectStatus(isOpenService)

    /**
     * The event id is fixed as "Option_Search_Result", and the map holds at most the two values
     * that are set.
     */
    fun logMainFourteen(option_search_result: String? = null, option_search_result_type: String? = null) =
        mapEvent("C", "Option_Search_Result", "option_search_result" to option_search_result,
            "option_search_result_type" to option_search_result_type)

    /**
     * logPrivacyFileOption and logFileOption share one shape: the first argument is the event id
     * and the second is sent as "option". A null or empty id is sent as "__Page__".
     */
    fun logPrivacyFileOption(category: String?, action: String?) = mapEvent("C", category, "option" to action)

    fun logFileOption(attrType: String?, attrValue: String?) = mapEvent("C", attrType, "option" to attrValue)

    /**
     * storage can be any type and is sent as its toString(), for example 2 becomes "2". pageId
     * wins over eventName as the id, and the category is always "P".
     */
    fun trackPageView(storage: Any? = null, pageId: String? = null, baseId: String? = null, eventName: String? = null, value: String? = null) =
        mapEvent("P", pageId ?: eventName, "storage" to storage?.toString(), "id" to baseId, "value" to value)

    fun reportSettingEvent(secondAuthState: String?, eventName: String?) = mapEvent("C", eventName, "result" to secondAuthState)

    /**
     * page is the event id, so reportAction("menu") with no page is sent as "__Page__" with
     * {entrance=menu}.
     */
    fun reportAction(entrance: String?, page: String? = null, aiEnabled: String? = null) =
        mapEvent("C", page, "entrance" to entrance, "ai" to aiEnabled)

    fun logSearchStatus(status: String?, option: String?) = mapEvent("C", option, "status" to status)

    /**
     * option is the event id; the other four values become pairs when set.
     */
    fun logSearchEvent(keyword: String? = null, extra_type: String? = null, option: String? = null, is_signed: String? = null, model_sm: String? = null) =
        mapEvent("C", option, "keyword" to keyword, "extra_type" to extra_type, "is_signed" to is_signed, "model_sm" to model_sm)

    /**
     * Category "R"; both values are optional pairs.
     */
    fun trackPrivacyEvent(eventName: String?, fileTypes: String? = null, fileSize: String? = null) =
        mapEvent("R", eventName, "types" to fileTypes, "size" to fileSize)

    /**
     * The id is eventName, or action when eventName is null. action is sent as a pair only when
     * eventName was given, so trackClickEvent(action = "open") sends event "open" with no action
     * pair.
     */
    fun trackClickEvent(fileType: String? = null, action: String? = null, eventName: String? = null, content: String? = null) =
        mapEvent("C", eventName ?: action, "type" to fileType, "action" to (if (eventName == null) null else action), "info" to content)

    /**
     * logEvent and trackResultEvent both use category "R", with the first argument as the event
     * id.
     */
    fun logEvent(expand: String?, value: String?) = mapEvent("R", expand, "result" to value)

    fun trackResultEvent(eventId: String?, value1: String? = null, value2: String? = null, value3: String? = null) =
        mapEvent("R", eventId, "value1" to value1, "value2" to value2, "value3" to value3)

    /**
     * pageName is the id and pageTitle is sent as "title"; with no pageName the event is
     * "__Page__".
     */
    fun trackRemotePageShow(pageTitle: String?, pageName: String? = null) = mapEvent("P", pageName, "title" to pageTitle)

    fun trackRemoteOption(pageName: String?, details: String?) = mapEvent("C", pageName, "option" to details)

    /**
     * Sends a page event with an empty map. A null or empty page is sent as "__Page__".
     */
    fun reportShow(page: String?) = mapEvent("P", page)
}
