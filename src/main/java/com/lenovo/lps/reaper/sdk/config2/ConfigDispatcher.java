package com.lenovo.lps.reaper.sdk.config2;

import com.lenovo.lps.reaper.sdk.config.ConfigManager;
import com.lenovo.lps.reaper.sdk.util.ConfigRecord;
import com.lenovo.lps.reaper.sdk.util.Constants;
import com.lenovo.lps.reaper.sdk.util.Logger;

import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

class ConfigDispatcher implements ConfigItem {

    private ConcurrentHashMap priorityMap;

    public ConfigDispatcher() {
        priorityMap = new ConcurrentHashMap();
    }

    @Override
    public void reset() {
        priorityMap.clear();
    }

    public ConfigRecord getDispatchType(String category, String action) {
        if (ConfigManager.getInstance().isFlagConfigEnabled())
            return ConfigRecord.LV0;

        int priority = Constants.DEFAULT_LEVEL;
        Integer pInteger = null;
        try {
            HashMap configs = (HashMap) priorityMap.get(category);
            if (configs != null) {
                pInteger = (Integer) configs.get("#Ignore#");
                if (pInteger == null)
                    pInteger = (Integer) configs.get(action);
            }
        } catch (Exception ex) {/* fall back to the default priority */
        }

        if (pInteger != null)
            priority = pInteger.intValue();

        return (priority == 0 ? ConfigRecord.LV0 : ConfigRecord.LV1);
    }

    @Override
    public void apply(String name, String value) {
        String[] mix = value.split("\u0001");
        try {
            int priority = Integer.parseInt(mix[0]);
            String category = mix[1];
            String action = mix[2];

            if (priorityMap.containsKey(category)) {
                ((HashMap) priorityMap.get(category)).put(action,
                        priority);
            } else {
                HashMap anotherRegion = new HashMap();
                anotherRegion.put(action, priority);
                priorityMap.put(category, anotherRegion);
            }
            Logger.verbose("", name + " Prio:" + priority + " "
                    + category + ":" + action);
        } catch (Exception ex) {
            Logger.error("", ex.getMessage(), ex);
        }
    }

    @Override
    public boolean accepts(String key) {
        return "EventPriority".equals(key);
    }
}
