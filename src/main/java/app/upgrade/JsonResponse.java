/*
 * Wraps a JSON response string: construction parses it and rethrows parse errors as
 * IllegalStateException, while the accessors read the boolean result flag (false when absent) and
 * the data object (null when absent).
 */
package app.upgrade;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonResponse {

    JSONObject json;

    public JsonResponse(String content) {
        try {
            json = new JSONObject(content);
        } catch (JSONException e) {
            throw new IllegalStateException("Unexcepted JSONException occured", e);
        }
    }

    public boolean isSuccess() {
        return json != null && json.optBoolean("result", false);
    }

    public JSONObject getData() {
        return json != null ? json.optJSONObject("data") : null;
    }

}
