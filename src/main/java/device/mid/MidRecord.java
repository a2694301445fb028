/*
 * Holds one device record and converts it to and from JSON text. MidStore saves the toString
 * output and reads it back through parse.
 */
package device.mid;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public final class MidRecord {

    String ui = null;
    String mc = null;
    String mid = null;
    long ts = 0;

    /**
     * Fields that are missing or null in the JSON keep these defaults. Text that is empty or not
     * JSON at all yields the whole default record.
     */
    public MidRecord() {
        super();
        this.mid = "0";
        this.ts = 0;
    }

    static MidRecord parse(String content) {
        MidRecord record = new MidRecord();
        if(MidUtils.isNotEmpty(content)) {
            JSONObject json;
            try {
                json = new JSONObject(content);

                if(!json.isNull("ui")) {
                    record.ui = json.getString("ui");
                }
                if(!json.isNull("mc")) {
                    record.mc = json.getString("mc");
                }
                if(!json.isNull("mid")) {
                    record.mid = json.getString("mid");
                }
                if(!json.isNull("ts")) {
                    record.ts = json.getLong("ts");
                }
            } catch(JSONException e) {
                Log.w("MID", e);
            }
        }
        return(record);
    }

    private JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            // Null fields are handed to MidUtils.putString; ts is written in every case.
            MidUtils.putString(json, "ui", this.ui);
            MidUtils.putString(json, "mc", this.mc);
            MidUtils.putString(json, "mid", this.mid);
            json.put("ts", this.ts);
        } catch(JSONException e) {
            Log.w("MID", e);
        }
        return(json);
    }

    public final String getMid() {
        return(this.mid);
    }

    @Override
    public final String toString() {
        return(this.toJson().toString());
    }
}
