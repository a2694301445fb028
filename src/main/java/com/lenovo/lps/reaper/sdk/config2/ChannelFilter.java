package com.lenovo.lps.reaper.sdk.config2;

import com.lenovo.lps.reaper.sdk.util.Logger;

import java.util.HashMap;
import java.util.Map;

class ChannelFilter implements ConfigItem {

    private Map notSendRules;

    public ChannelFilter() {
        notSendRules = new HashMap();
    }

    @Override
    public void reset() {
        notSendRules.clear();
    }

    @Override
    public void apply(String name, String value) {
        try {
            String[] mix = value.split("\u0001");
            String category = mix[0];
            String action = mix[1];
            String controlVal = mix[2];

            if (notSendRules.get(category) == null) {
                HashMap anotherRegion = new HashMap();
                anotherRegion.put(action, controlVal);
                notSendRules.put(category, anotherRegion);
            } else {
                ((HashMap) notSendRules.get(category)).put(action, controlVal);
            }
            if (Logger.isDebugEnabled()) {
                Logger.verbose("", "No Report Event: "
                        + category + ":" + action + ":" + controlVal);
            }
        } catch (Exception ex) {
            Logger.error("", ex.getMessage(), ex);
        }
    }

    @Override
    public boolean accepts(String key) {
        return "EventNotSend".equals(key);
    }

    public boolean isReportable(String category, String action, double value) {
        HashMap events = (HashMap) notSendRules.get(category);
        boolean hasEvent = events != null;
        if (hasEvent
                && (events.containsKey("#Ignore#") || events.containsKey(action))) {
            boolean ignore = false;
            String controlStr = (String) events.get("#Ignore#");
            String valueStr = (String) events.get(action);
            try {
                ignore = controlStr != null
                        ? controlStr.equals("#Ignore#") ||
                        controlStr.equals(String.valueOf(value)) :
                        valueStr != null
                                && (valueStr.equals("#Ignore#") ||
                                valueStr.equals(String.valueOf(value)));
            } catch (Exception ex) {
                ignore = false;
            }

            if (ignore)
                return false;
        }

        return true;
    }
}
