package helper;

import android.content.Context;

/**
 * Helper of a scan service: it holds the application context of the service for the scan run.
 */
public class ScanHelper {
    private final Context context;

    public ScanHelper(Context context) {
        this.context = context;
    }
}
