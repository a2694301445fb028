/*
 * Holds a boolean flag, false by default and after reset, set from the "AnalysisSend" key.
 */
package com.lenovo.lps.reaper.sdk.config2;

import com.lenovo.lps.reaper.sdk.util.Logger;

public class ReportingConfig implements ConfigItem {
    private boolean analysisSend = false;

    @Override
    public void reset() {
        analysisSend = false;
    }

    public boolean isAnalysisSend() {
        return analysisSend;
    }

    @Override
    public void apply(String key, String value) {
        try {
            // parseBoolean never throws, so parsing does not reach the catch, and any value other
            // than "true" in any case gives false.
            boolean enable = Boolean.parseBoolean(value);
            analysisSend = enable;
        } catch (Exception ex) {
            Logger.error("AnalysisStatusConfig", "", ex);
        }
    }

    @Override
    public boolean accepts(String key) {
        return "AnalysisSend".equals(key);
    }

}
