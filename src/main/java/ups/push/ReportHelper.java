/*
 * Records push message events in the report content provider, writing each distinct event at most
 * once. A single shared instance is handed out, and every getInstance call replaces the context
 * that reportEvent later uses to reach the provider.
 */
package ups.push;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.util.Log;

@SuppressLint("NewApi")
public class ReportHelper {

    private static ReportHelper instance;
    private static Context appContext = null;
    public static ReportHelper getInstance(Context ctx) {
        appContext = ctx;
        if(instance == null) instance = new ReportHelper();
        return instance;
    }

    public static final class ReportColumns implements BaseColumns {

        public static final Uri CONTENT_URI = Uri.parse("content://my.upsreport/upsreport");
        public static final Uri CONTENT_ID_URI = Uri.parse("content://my.upsreport/upsreport/#");
    }

    /**
     * Rows are keyed by extraId, the message id joined by an underscore to the event name on
     * success or to the error type on failure: message m1 with event click and no error gives
     * m1_click, while error type timeout gives m1_timeout. If a row with that key already exists
     * the method returns without inserting, so repeats are dropped.
     */
    public void reportEvent(String messageId, String eventName, String errorType, String feedbackParams) {
        // Returns silently until getInstance has supplied a non-null context.
        if(appContext == null) return;
        Log.d("ReportUtil", "reportEvent: messageId:" + messageId + ", eventName:" + eventName);
        ContentValues values = new ContentValues();
        values.put("messageId", messageId);
        String extraId;
        if(TextUtils.isEmpty(errorType)) {
            extraId = messageId + "_" + eventName;
            values.put("success", true);
            values.put("eventName", eventName);
        } else {
            extraId = messageId + "_" + errorType;
            values.put("eventName", eventName);
            values.put("success", false);
            values.put("errorType", errorType);
        }
        values.put("extraId", extraId);
        values.put("feedbackParams", feedbackParams);
        try {
            ContentResolver cr = appContext.getContentResolver();
            Cursor cursor = cr.query(ReportColumns.CONTENT_URI, null, "extraId=?", new String[]{extraId}, null);
            if(cursor != null && cursor.getCount() > 0) {
                cursor.close();
                return;
            }
            if (cursor != null) {
                cursor.close();
            }
            appContext.getContentResolver().insert(ReportColumns.CONTENT_URI, values);
        } catch(Exception ex) {
            // Query or insert failures are logged and not rethrown.
            Log.e("ReportUtil", "Insert Error " + ex.getMessage());
        }
    }
}
