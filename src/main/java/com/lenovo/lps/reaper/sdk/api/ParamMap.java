package com.lenovo.lps.reaper.sdk.api;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Parameters of one event: up to five numbered name/value slots (1 to 5) and any number of extra
 * key/value pairs.
 */
public class ParamMap {
    public static final int MAX_PARAMS = 5;

    private final String[] names = new String[MAX_PARAMS + 1];
    private final String[] values = new String[MAX_PARAMS + 1];
    private final Map<String, String> extraParams = new LinkedHashMap<>();

    /**
     * Sets slot index (1 to 5); returns false, and keeps nothing, for any other index or an empty
     * name.
     */
    public boolean put(int index, String name, String value) {
        if (index < 1 || index > MAX_PARAMS || name == null || name.length() == 0) {
            return false;
        }
        names[index] = name;
        values[index] = value;
        return true;
    }

    public String getName(int index) {
        return index < 1 || index > MAX_PARAMS ? null : names[index];
    }

    public String getValue(int index) {
        return index < 1 || index > MAX_PARAMS ? null : values[index];
    }

    public void putExtra(String key, String value) {
        if (key != null) {
            extraParams.put(key, value);
        }
    }

    public void putExtras(Map<?, ?> extras) {
        if (extras == null) {
            return;
        }
        for (Map.Entry<?, ?> entry : extras.entrySet()) {
            if (entry.getKey() != null) {
                extraParams.put(String.valueOf(entry.getKey()),
                        entry.getValue() == null ? null : String.valueOf(entry.getValue()));
            }
        }
    }

    public Map<String, String> getExtraParams() {
        return extraParams;
    }

    public ParamMap copy() {
        ParamMap copy = new ParamMap();
        System.arraycopy(names, 0, copy.names, 0, names.length);
        System.arraycopy(values, 0, copy.values, 0, values.length);
        copy.extraParams.putAll(extraParams);
        return copy;
    }

    public void clear() {
        for (int i = 0; i <= MAX_PARAMS; i++) {
            names[i] = null;
            values[i] = null;
        }
        extraParams.clear();
    }

    /**
     * The extra pairs as "key=value" joined by "&", keys and values percent-encoded.
     */
    public String extrasToString() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : extraParams.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(com.lenovo.lps.reaper.sdk.util.ByteUtils.encode(entry.getKey())).append('=')
                    .append(com.lenovo.lps.reaper.sdk.util.ByteUtils.encode(entry.getValue()));
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("{");
        for (int i = 1; i <= MAX_PARAMS; i++) {
            if (names[i] != null) {
                if (sb.length() > 1) {
                    sb.append(", ");
                }
                sb.append(i).append(':').append(names[i]).append('=').append(values[i]);
            }
        }
        if (!extraParams.isEmpty()) {
            if (sb.length() > 1) {
                sb.append(", ");
            }
            sb.append("extras=").append(extraParams);
        }
        return sb.append('}').toString();
    }
}
