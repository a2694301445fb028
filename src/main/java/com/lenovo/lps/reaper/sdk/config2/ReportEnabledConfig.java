/*
 * Holds the boolean set by the "AdditionLogItemConfig" key, which is true by default and after
 * reset.
 */
package com.lenovo.lps.reaper.sdk.config2;

import com.lenovo.lps.reaper.sdk.util.Logger;

class ReportEnabledConfig implements ConfigItem {
    private boolean reportEnabled = true;

    @Override
    public void reset() {
        reportEnabled = true;
    }

    public boolean isReportEnabled() {
        return reportEnabled;
    }

    @Override
    public void apply(String name, String value) {
        try {
            // Anything other than a case-insensitive "true" turns the flag off, and the value is
            // logged as it was received.
            boolean f = Boolean.parseBoolean(value);
            reportEnabled = f;
            Logger.verbose("", name + ":" + value);
        } catch (Exception ex) {
            Logger.error("", ex.getMessage(), ex);
        }
    }

    @Override
    public boolean accepts(String key) {
        return "AdditionLogItemConfig".equals(key);
    }
}
