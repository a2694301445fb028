/*
 * Holds four string tracking parameters and a retry flag. It is built either with chained setters
 * or by parsing a JSON object string. toString writes the four parameters in a JSON-like shape and
 * leaves out the retry flag.
 */
package com.lenovo.leos.cloud.lcp.track.vo;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class TrackEvent {


    /**
     * Keys read by the parsing constructor; toString writes the same names as literals.
     */
    private static final String PARAM_FORM = "paramForm";
    private static final String PARAM_SOURCE_PN = "paramSourcePN";
    private static final String PARAM_TAB = "paramTab";
    private static final String PARAM_STATUS = "paramStatus";

    private boolean isRetry;
    private String mParamForm;
    private String mParamSourcePN;
    private String mParamTab;
    private String mParamStatus;


    public TrackEvent() {
    }


    public String getParamForm() {
        return mParamForm;
    }

    public String getParamSourcePN() {
        return mParamSourcePN;
    }

    public String getParamStatus() {
        return mParamStatus;
    }

    public String getParamTab() {
        return mParamTab;
    }

    public boolean isRetry() {
        return isRetry;
    }

    /**
     * The four parameter setters return this so calls can chain, e.g. new
     * TrackEvent().setParamTab(t).setParamStatus(s); setRetry returns void and cannot take part in
     * a chain.
     */
    public TrackEvent setParamForm(String paramForm) {
        mParamForm = paramForm;
        return this;
    }

    public TrackEvent setParamSourcePN(String paramSourcePN) {
        mParamSourcePN = paramSourcePN;
        return this;
    }

    public TrackEvent setParamStatus(String paramStatus) {
        mParamStatus = paramStatus;
        return this;
    }

    public TrackEvent setParamTab(String paramTab) {
        mParamTab = paramTab;
        return this;
    }

    public void setRetry(boolean retry) {
        isRetry = retry;
    }

    @Override
    public String toString() {
        // Values are appended as they are, with no quoting, and a null field is written as the
        // text null.
        final StringBuilder sb = new StringBuilder("{");
        sb.append("\"paramSourcePN\":").append(
                mParamSourcePN);
        sb.append(",\"paramTab\":").append(
                mParamTab);
        sb.append(",\"paramStatus\":").append(
                mParamStatus);
        sb.append(",\"paramForm\":").append(
                mParamForm);
        sb.append("}");
        return sb.toString();
    }

    /**
     * Parses a JSON object string into a TrackEvent.
     * @param extras
     */
    public TrackEvent(String extras) {

        // Null or empty input leaves every field null and isRetry false, the same as the
        // no-argument constructor.
        if (extras == null) {
            return;
        }

        if (TextUtils.isEmpty(extras)) {
            return;
        }

        try {
            // optString yields an empty string for a missing key, so a successfully parsed event
            // has empty rather than null fields; a malformed string is only printed and leaves all
            // fields null.
            JSONObject jsonObject = new JSONObject(extras);
            mParamSourcePN = jsonObject.optString(PARAM_SOURCE_PN);
            mParamTab = jsonObject.optString(PARAM_TAB);
            mParamStatus = jsonObject.optString(PARAM_STATUS);
            mParamForm = jsonObject.optString(PARAM_FORM);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
