/*
 * Wraps the JSON text of an update check reply, exposing its boolean "result" (false when absent)
 * and its "data" object (null when absent); text that is not valid JSON throws
 * IllegalStateException.
 */
package com.syteza.filemanager.upgrade;

import org.json.JSONException;
import org.json.JSONObject;

public class SelfUpgradeResponse {
    JSONObject root;
    public SelfUpgradeResponse(String json) {
        try {
            root = new JSONObject(json);
        } catch (JSONException e) {
            throw new IllegalStateException("Unexcepted JSONException occured", e);
        }
    }

    public boolean getResult() {
        return root != null && root.optBoolean("result", false);
    }

    public JSONObject getData() {
        return root != null ? root.optJSONObject("data") : null;
    }
}
